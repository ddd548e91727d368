/*
 * Draws a bar graph of note values for a range of note indexes. Each bar's height comes from the
 * largest value the player reports for that index across 16 channels, and its color comes from a
 * channel that has sound. The fill comes from the emotion style read from the Option singleton.
 * Styles 0, 2, 3 and 4 build gradients from VisualOption channel colors; any other style uses its
 * prebuilt per-channel paints. Muted drawing lowers opacity.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.obvirix.funfunmidioption.Option;

public class ViewEmotion {
	private InkiMidiPlayer m_InkiMidiPlayer = null;
	private VisualOption m_VisualOption = null;
	
	ViewEmotion( InkiMidiPlayer player, VisualOption visualOption ){
		m_InkiMidiPlayer = player;
		m_VisualOption = visualOption;
	}
	
	public void draw( Canvas canvas, int width, int height, int nNote, int nLeft, int nRight, boolean bMute ) {
		int _height;
		int _left;
		
		for( int nIndex = nLeft; nIndex <= nRight; ++nIndex ) {
			int nHeight = 0;
			int nChannel = 0;
			
			for( int channel = 0; channel < 16; ++channel ) {
				// Keeps the largest value over all 16 channels. nChannel ends as the
				// highest-numbered channel with a positive value and stays 0 when none is
				// positive.
				nHeight = Math.max( nHeight, m_InkiMidiPlayer.getNoteValue( nIndex, channel ) );
				
				if( m_InkiMidiPlayer.getNoteValue( nIndex, channel ) > 0 ) {
					nChannel = channel;
				}
			}
			
			// Values are scaled out of 128; for example, 64 with height 200 gives a 100-pixel bar
			// drawn up from the bottom edge.
			_height = (nHeight * height) / 128;
			// Each edge comes from integer division, and the width is the next edge minus this
			// one, so bars tile without gaps: width 100 over 3 notes gives edges 0, 33, 66 and
			// 100. nNote must be non-zero.
			_left = ( ( nIndex - nLeft ) * width ) / nNote;
			
			drawBarNote( canvas, _left, height - _height, (((( nIndex + 1 ) - nLeft ) * width ) / nNote) - _left , _height, nChannel, bMute );
		}
	}
	
	private void drawBarNote( Canvas canvas, int left, int top, int width, int height, int channel, boolean bMute ) {
		
		float fLeft;
		float fTop;
		float fRight;
		float fBottom;
		int nEmotionStyle;
		
		// The style is read for every bar, so a change shows on the next draw.
		nEmotionStyle = Option.getInstance().getEmotionStyle();
		
		switch( nEmotionStyle ) {
		case 0:
			int nColor = m_VisualOption.getChannelColor( channel );

			Paint grad2 = new Paint();
			grad2.setStyle(Paint.Style.FILL);

			fLeft = left;
            fTop = top;
            fRight = left + width;
            fBottom = top + height;
			
			grad2.setShader(new LinearGradient(fLeft, fTop, fRight, fBottom, nColor,
					Color.WHITE, Shader.TileMode.MIRROR));

			// Alpha 85 of 255 draws muted bars at about one third opacity.
			if ( bMute )
				grad2.setAlpha( 85 );
			
			canvas.drawRect( fLeft, fTop, fRight, fBottom, grad2);
			
			break;
		case 3:
			nColor = m_VisualOption.getChannelColor( channel );

			grad2 = new Paint();
			grad2.setStyle(Paint.Style.FILL);

			fLeft = left;
            fBottom = 0;
			
			// The gradient spans half the bar, and MIRROR reflects it, so black sits at both edges
			// and the channel color in the middle.
			grad2.setShader(new LinearGradient(fLeft, fBottom, width / 2 + left, fBottom, Color.BLACK,
					nColor, Shader.TileMode.MIRROR));

			if ( bMute )
				grad2.setAlpha( 85 );
			
			canvas.drawRect( fLeft, top, width + left, top + height, grad2 );
			
			break;
		case 4:
			nColor = m_VisualOption.getChannelColor( channel );

			grad2 = new Paint();
			grad2.setStyle(Paint.Style.FILL);

			fLeft = left;
            fBottom = 0;
			
			// Same mirrored half-width gradient as style 3, with the channel color at the edges
			// and white in the middle.
			grad2.setShader(new LinearGradient(fLeft, fBottom, width / 2 + left, fBottom, nColor,
					Color.WHITE, Shader.TileMode.MIRROR));

			if ( bMute )
				grad2.setAlpha( 85 );
			
			canvas.drawRect( fLeft, top, width + left, top + height, grad2 );
		
			break;
		case 2:
			nColor = m_VisualOption.getChannelColor( channel );

			grad2 = new Paint();
			grad2.setStyle(Paint.Style.FILL);

			fLeft = left;
            fTop = top;
            fRight = left + width;
            fBottom = top + height;
			
			grad2.setShader(new LinearGradient(fLeft, fTop, fRight, fBottom, Color.WHITE,
					nColor, Shader.TileMode.MIRROR));

			if ( bMute )
				grad2.setAlpha( 85 );
			
			canvas.drawRect( fLeft, fTop, fRight, fBottom, grad2 );
			
			break;
		default:
			// Other styles index VisualOption's per-channel paint arrays by channel, using the
			// half set when muted.
			if( bMute) {
				canvas.drawRect(left, top, left + width, top
						+ height, m_VisualOption.getPaintForNoteHalf()[channel]);
			}
			else {
				canvas.drawRect(left, top, left + width, top
						+ height, m_VisualOption.getPaintForNote()[channel]);
			}
			break;
		}
	}
}
