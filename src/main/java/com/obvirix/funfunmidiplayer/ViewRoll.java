/*
 * Draws a keyboard strip along the bottom of the GL view, with the choice made by Option's roll
 * mode. Modes 1 and 2 tile the roll.jpg texture once per octave. Modes above 2 paint piano keys
 * onto an offscreen Canvas, colour each key that is sounding by its channel, and upload the result
 * as a texture every frame. getHeight sets the strip height, and EI mode 4 suppresses the strip
 * entirely.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obvirix.cocos2d.Texture2D;
import com.obvirix.funfunmidioption.Option;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class ViewRoll
{	
	private InkiMidiPlayer m_InkiMidiPlayer = null;
	private VisualOption m_VisualOption = null;
	
	private Paint m_PaintForRoll = new Paint();
	private Paint m_PaintForRollWhite = new Paint(),
				  m_PaintForRollBlack = new Paint(),
				  m_PaintForRollGray = new Paint();
	/**
	 * One fill Paint per MIDI channel, coloured by VisualOption.getChannelColor.
	 */
	private Paint[] m_PaintForRollPress = new Paint[16];					// for each channel
	/**
	 * Refilled on every Canvas draw; when several active notes share a key, the last one in the
	 * list sets its channel.
	 */
	private int[] m_arrNotePressing = new int[128];							// channel pressing each note, -1 if none
	
	/**
	 * Offscreen canvas that is reused across frames and recreated only when the strip size
	 * changes.
	 */
	private CanvasToOpenGL m_CanvasToOpenGL = new CanvasToOpenGL();
	private Texture2D m_ImgRoll	= null;
	
	ViewRoll(InkiMidiPlayer InkiMidiPlayer, VisualOption visualOption)
	{
		m_InkiMidiPlayer = InkiMidiPlayer;
		m_VisualOption = visualOption;
		
		m_ImgRoll = Utility.getInstance().loadTextureFromAssets("roll.jpg");
		
		m_PaintForRollWhite = new Paint();
		m_PaintForRollBlack = new Paint();

		m_PaintForRollWhite.setStyle(Paint.Style.FILL);
		m_PaintForRollWhite.setColor(Color.WHITE);
		m_PaintForRollWhite.setAlpha(255);
		m_PaintForRollBlack.setStyle(Paint.Style.FILL);
		m_PaintForRollBlack.setColor(Color.BLACK);
		m_PaintForRollBlack.setAlpha(255);
		
		m_PaintForRollGray.setStyle(Paint.Style.FILL);
		m_PaintForRollGray.setColor(Color.GRAY);
		m_PaintForRollGray.setAlpha(255);
		m_PaintForRollGray.setStrokeWidth(1);
		
		for(int i=0; i<16; i++)
		{
			m_PaintForRollPress[i] = new Paint();
			m_PaintForRollPress[i].setStyle(Paint.Style.FILL);
			m_PaintForRollPress[i].setColor(m_VisualOption.getChannelColor(i));
			m_PaintForRollPress[i].setAlpha(255);
		}
	}
	
	private void drawRoll(GL10 gl, int w, int h, int nStartNote, int nDirection)
    {
    	int nNoteCount = m_InkiMidiPlayer.getNoteLength(nStartNote, nDirection);
    	int nHeightRoll = getHeight(h);
    	for(int nNote=0; nNote<128; nNote+=12)
    	{
    		// Each note is a column of w/nNoteCount. For example, with w=880, 88 notes and
    		// nStartNote=21, the octave at note 12 spans -90..30 and is drawn partly off screen.
    		// Octaves with right <= 0 or left >= w are skipped.
    		int nLeft = (nNote-nStartNote)*w/nNoteCount;
    		int nRight = (nNote+12-nStartNote)*w/nNoteCount;
    		if(nRight > 0 && nLeft < w)
    		{
    			m_ImgRoll.drawWithSize(gl, nLeft, h-nHeightRoll, nRight-nLeft, nHeightRoll);
    		}
    	}
    }
	
	public int getHeight(int h)
	{
		// Modes 2 and 4 use a ninth of the height, modes 1 and 3 a seventeenth, and any other mode
		// gives 0.
		if(Option.getInstance().getRollMode() == 2 ||
				   Option.getInstance().getRollMode() == 4)
		{
			return h/9;
		}
		else if(Option.getInstance().getRollMode() == 1 ||
				   Option.getInstance().getRollMode() == 3)
		{
				return h/17;
		}
		return 0;
	}
	
	private void drawRollPressing(Canvas c, int w, int h, int nNoteCount, int nStartNote, int nDirection)
    {
		// get who is pressing with channel number
		Arrays.fill(m_arrNotePressing, -1);
		int nLengthPass = m_InkiMidiPlayer.getCurrentPlayTimeForImpact();
		
		for(NoteProcessor.NoteBlock nb : m_InkiMidiPlayer.getActiveNoteList())
		{
			int x1 = nb.nStartTime-nLengthPass;
			int x2 = nb.nEndTime-nLengthPass;
			// A note counts as pressed while the current play time lies within [start, end],
			// inclusive; the %128 keeps the index inside the array.
			if(x1 <= 0 && x2 >= 0)
				m_arrNotePressing[nb.nNote%128] = nb.nChannel;
		}
		
		// draw keys with color of covered channel
		int h2 = h*2/3;
		// right edge of the lower part drawn for the previous white key
		int nPrevRight = 0;
		Paint[] paintForNote = m_VisualOption.getPaintForNote();
		// nStartNote must be 0..127 because it indexes m_arrNotePressing; keys past the right edge
		// are still drawn and clipped by the canvas.
		for(int nNote=nStartNote; nNote<128; nNote++)
		{
			Paint p = null;
			if(m_arrNotePressing[nNote] != -1)
				p = paintForNote[m_arrNotePressing[nNote]];
			else
			{
				// Pitch classes 1, 3, 6, 8 and 10 are the black keys when note%12 == 0 is C.
				switch(nNote%12)
				{
				case 1:
				case 3:
				case 6:
				case 8:
				case 10:
					p = m_PaintForRollBlack;
					break;
				default:
					p = m_PaintForRollWhite;
					break;
				}
			}
			
			int nleft = (nNote-nStartNote)*w/nNoteCount;
			int nright = (nNote-nStartNote+1)*w/nNoteCount;
				
			int nK = nright-nleft;
			
			// Each white key's lower part reaches right into the next black key's column (C and F
			// by 2/3, D and G by 1/2, A by 1/3) and records that edge in nPrevRight. The next
			// white key then fills from nPrevRight+1 to its own column. For example, C at 0..10
			// widens to 16, and D at 20..30 fills 17..20 below C#.
			switch(nNote%12)
			{
			case 0:
				c.drawLine(nleft, 1, nleft, h, m_PaintForRollGray);
				c.drawRect(nleft+1, 1, nright, h, p);
				
				int x = nright+nK*2/3;
				c.drawRect(nright, h2, x, h, p);
				c.drawLine(x, h2, x, h, m_PaintForRollGray);
				nPrevRight = x;
				break;
			case 1:
			case 3:
			case 6:
			case 8:
			case 10:
				c.drawRect(nleft, 1, nright, h2, p);
				break;
			case 2:
				c.drawLine(nPrevRight, h2, nPrevRight, h, m_PaintForRollGray);
				c.drawRect(nPrevRight+1, h2, nleft, h, p);
				c.drawRect(nleft, 1, nright, h, p);
				
				x = nright+nK*1/2;
				c.drawRect(nright, h2, x, h, p);
				c.drawLine(x, h2, x, h, m_PaintForRollGray);
				nPrevRight = x;
				break;
			case 4:
				c.drawRect(nleft, 1, nright, h, p);
				c.drawRect(nPrevRight+1, h2, nleft, h, p);
				c.drawLine(nPrevRight, h2, nPrevRight, h, m_PaintForRollGray);
				// E (and B below) has no black key to its right, so a full-height border closes
				// it.
				c.drawLine(nright, 1, nright, h, m_PaintForRollGray);
				break;
			case 5:
				c.drawRect(nleft, 1, nright, h, p);
				c.drawLine(nleft, 1, nleft, h, m_PaintForRollGray);
				
				int x5 = nright+nK*2/3;
				c.drawRect(nright, h2, x5, h, p);
				c.drawLine(x5, h2, x5, h, m_PaintForRollGray);
				nPrevRight = x5;
				break;
			case 7:
				c.drawRect(nleft, 1, nright, h, p);
				c.drawRect(nPrevRight+1, h2, nleft, h, p);
				c.drawLine(nPrevRight, h2, nPrevRight, h, m_PaintForRollGray);

				int x7 = nright+nK*1/2;
				c.drawRect(nright, h2, x7, h, p);
				c.drawLine(x7, h2, x7, h, m_PaintForRollGray);
				nPrevRight = x7;
				
				break;
			case 9:
				c.drawRect(nleft, 1, nright, h, p);
				c.drawRect(nPrevRight+1, h2, nleft, h, p);
				c.drawLine(nPrevRight, h2, nPrevRight, h, m_PaintForRollGray);

				x7 = nright+nK*1/3;
				c.drawRect(nright, h2, x7, h, p);
				c.drawLine(x7, h2, x7, h, m_PaintForRollGray);
				nPrevRight = x7;
				
				break;
			case 11:
				c.drawRect(nleft, 1, nright, h, p);
				c.drawLine(nright, 1, nright, h, m_PaintForRollGray);
				
				c.drawRect(nPrevRight+1, h2, nleft, h, p);
				c.drawLine(nPrevRight, h2, nPrevRight, h, m_PaintForRollGray);
				
				break;
			}
			
		}
    }
	
	public void draw(GL10 gl, int w, int h, int nNoteCount, int nStartNote, int nDirection)
    {
    	// EI mode 4 draws no strip at all.
    	if(Option.getInstance().getEIMode() == 4)
    		return;

    	if(Option.getInstance().getRollMode() > 2)
    	{
    		int nHeightRoll = getHeight(h);
    		if(m_CanvasToOpenGL.getWidth() != w ||
    				m_CanvasToOpenGL.getHeight() != nHeightRoll)
    		{
    			m_CanvasToOpenGL.createCanvas(w, nHeightRoll);
    		}
    		drawRollPressing(m_CanvasToOpenGL.getCanvas(), w, nHeightRoll, nNoteCount, nStartNote, nDirection);
    		// The texture is rebuilt from the bitmap every frame and freed right after drawing.
    		Texture2D t2D = new Texture2D(m_CanvasToOpenGL.getBitmap());
    		t2D.drawAtPoint(gl, 0, h-nHeightRoll);
    		t2D.free(gl);
    	}
    	else if(Option.getInstance().getRollMode() > 0)
    	{
    		drawRoll(gl, w, h, nStartNote, nDirection);
    	}

    }
	
}
