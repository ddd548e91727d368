/*
 * Draws karaoke lyrics centred in the play area, either onto a given Canvas or through an
 * offscreen bitmap drawn as an OpenGL texture. Each Canvas call rebuilds up to ten lines from the
 * lyric blocks, wrapping by measured width and colouring text already started in yellow. If any
 * block begins with "@", it draws a labelled song-information list instead. Line texts and sizes
 * live in fixed ten-slot arrays shared by both drawing paths.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.obvirix.cocos2d.Texture2D;
import com.obvirix.funfunmidioption.Option;
import com.obvirix.funfunmidiplayer.NoteProcessor.LyricsBlock;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class DisplayLyrics
{
	private Paint m_paintFont = null;
	private Paint m_paintFontInfo = null;
	private Rect m_rectText = new Rect();
	private String[] m_StrLine = new String[10];
	private String m_StrTemp = new String();
	private String m_StrNew = new String();	
	
	/**
	 * Line index and character count up to which text counts as already sung; both are set while
	 * lines are built.
	 */
	private int m_nPassedLine = 0;
	private int m_nPassedText = 0;
	private int m_nLineCount = 0;
	private int[] m_arrLineWidth = new int[10];
	private int[] m_arrLineHeight = new int[10];
	private int m_nTotalWidth = 0;
	private int m_nTotalHeight = 0;

	
	private CanvasToOpenGL m_CanvasToOpenGL;
	

	DisplayLyrics()
	{
		m_CanvasToOpenGL = new CanvasToOpenGL();
		
		m_paintFont = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paintFont.setTypeface(Typeface.SANS_SERIF);
		m_paintFontInfo = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paintFontInfo.setTypeface(Typeface.MONOSPACE);
		
		for(int i=0;i<10;i++) {
			m_StrLine[i] = new String();
		}
	}
	
	public void drawLyrics(Canvas canvasDraw, int nPlayAreaWidth, int nPlayAreaHeight
								, LinkedList<LyricsBlock> linkedListLyricsArray, int nCurrentTime)
	{
		m_paintFont.setTextSize(Option.getInstance().getLyricsSize());
		
		if(linkedListLyricsArray.size() > 0)
		{
			for(LyricsBlock lyricsBlock : linkedListLyricsArray) {
				// A single "@" block anywhere switches the whole call to song information, so no
				// lyrics are drawn, even when that display is turned off in the options.
				if(lyricsBlock.StrLyrics.startsWith("@")) {		// song information
					drawInformation(canvasDraw, nPlayAreaWidth, nPlayAreaHeight, linkedListLyricsArray);
					return;
				}
			}
			
			for(int i=0;i<10;i++) {
				m_StrLine[i] = "";
			}
			
			m_nPassedLine = 0;
			m_nPassedText = 0;
			m_nLineCount = 0;
			
			for(LyricsBlock lyricsBlock : linkedListLyricsArray)
			{
				if(lyricsBlock.StrLyrics.startsWith("/")) {
					if(m_nLineCount < 9) {
						m_nLineCount++;
					}
					m_StrNew = lyricsBlock.StrLyrics.substring(1);
				} else if(lyricsBlock.StrLyrics.startsWith("\\")) {
					m_StrNew = lyricsBlock.StrLyrics.substring(1);
				} else {
					m_StrNew = lyricsBlock.StrLyrics;
				}
				
				m_StrTemp = m_StrLine[m_nLineCount] + m_StrNew;
				m_paintFont.getTextBounds(m_StrTemp, 0, m_StrTemp.length(), m_rectText);
				if(m_rectText.width() > nPlayAreaWidth && m_nLineCount < 9) {
					m_nLineCount++;
					m_StrLine[m_nLineCount] = m_StrNew;
				} else {
					m_StrLine[m_nLineCount] = m_StrTemp;		
				}
				
				if(lyricsBlock.nStartTime < nCurrentTime) {
					m_nPassedLine = m_nLineCount;
					m_nPassedText = m_StrLine[m_nLineCount].length();
				}
			}
						
			if(m_nLineCount > 0 || m_StrLine[0].length() > 0)
			{				
				m_nTotalWidth = 0;
				m_nTotalHeight = 0;
				int nLineHeighestHeight = 0;
				
				for(int nLine=0;nLine<=m_nLineCount;nLine++)
				{
					m_paintFont.getTextBounds(m_StrLine[nLine], 0, m_StrLine[nLine].length(), m_rectText);
					m_arrLineWidth[nLine] = m_rectText.width();
					m_arrLineHeight[nLine] = m_rectText.height();
					nLineHeighestHeight = Math.max(m_rectText.height(), nLineHeighestHeight);
					m_nTotalHeight += m_rectText.height() + 2;
				}
				
				// Centring uses the sum of each line's height plus 2, but the step between lines
				// uses the tallest line plus 2. drawText takes nY as the text baseline.
				int nY = (nPlayAreaHeight - m_nTotalHeight) / 2;
				
				for(int nLine=0;nLine<=m_nLineCount;nLine++)
				{
					int nX1 = (nPlayAreaWidth - m_arrLineWidth[nLine]) / 2;
					
					m_paintFont.setColor(Color.GRAY);
					// A gray copy one pixel down and right acts as a shadow.
					canvasDraw.drawText(m_StrLine[nLine], nX1 + 1, nY + 1, m_paintFont);
					
					if(nLine < m_nPassedLine) {
						m_paintFont.setColor(Color.YELLOW);
					} else {
						m_paintFont.setColor(Color.WHITE);
					}
					
					canvasDraw.drawText(m_StrLine[nLine], nX1, nY, m_paintFont);
					
					// The current line is first drawn whole in white, then its sung prefix is
					// redrawn on top in yellow.
					if(nLine == m_nPassedLine && m_nPassedText > 0) {
						m_paintFont.setColor(Color.YELLOW);
						m_StrTemp = m_StrLine[nLine].substring(0, m_nPassedText);
						canvasDraw.drawText(m_StrTemp, nX1, nY, m_paintFont);
					}
					
					nY += nLineHeighestHeight + 2;
				}
			}
		}
	}
	
	private void drawInformation(Canvas canvasDraw, int nPlayAreaWidth, int nPlayAreaHeight
			, LinkedList<LyricsBlock> linkedListLyricsArray)
	{
		if(!Option.getInstance().showInfoInLyrics()) {	// do not show song information
			return;
		}
		
		// Starts at 30 and drops once to 20 if the widest line exceeds the play area; no smaller
		// size is tried.
		int fontsize = 30;
		m_paintFontInfo.setTextSize(fontsize);
		
		m_nLineCount = 0;
		for(LyricsBlock lyricsBlock : linkedListLyricsArray)
		{
			if(lyricsBlock.StrLyrics.startsWith("@I")) {
				m_StrLine[m_nLineCount] = "Info     : " + lyricsBlock.StrLyrics.substring(2);
				m_nLineCount++;
			} else if(lyricsBlock.StrLyrics.startsWith("@K")) {
				m_StrLine[m_nLineCount] = "Karaoke  : " + lyricsBlock.StrLyrics.substring(2);
				m_nLineCount++;
			} else if(lyricsBlock.StrLyrics.startsWith("@L")) {
				m_StrLine[m_nLineCount] = "Language : " + lyricsBlock.StrLyrics.substring(2);
				m_nLineCount++;
			} else if(lyricsBlock.StrLyrics.startsWith("@P")) {
				m_StrLine[m_nLineCount] = "Producer : " + lyricsBlock.StrLyrics.substring(2);
				m_nLineCount++;
			} else if(lyricsBlock.StrLyrics.startsWith("@T")) {
				m_StrLine[m_nLineCount] = "Title    : " + lyricsBlock.StrLyrics.substring(2);
				m_nLineCount++;
			} else if(lyricsBlock.StrLyrics.startsWith("@V")) {
				m_StrLine[m_nLineCount] = "Version  : " + lyricsBlock.StrLyrics.substring(2);
				m_nLineCount++;
			} else if(lyricsBlock.StrLyrics.startsWith("@W")) {
				m_StrLine[m_nLineCount] = "WARNING  : " + lyricsBlock.StrLyrics.substring(2);
				m_nLineCount++;
			} else if(lyricsBlock.StrLyrics.startsWith("@")) {
				// Limiting the start index keeps a bare "@" from throwing: it gives "unknown  : "
				// with nothing after it.
				m_StrLine[m_nLineCount] = "unknown  : " + lyricsBlock.StrLyrics.substring(Math.min(2, lyricsBlock.StrLyrics.length()));
				m_nLineCount++;
			}
			
			if(m_nLineCount >= 9) break;		// to prevent index over
		}
		
		if(m_nLineCount > 0)
		{
			m_nTotalWidth = 0;
			m_nTotalHeight = 0;
			for(int nLine=0;nLine<m_nLineCount;nLine++)
			{
				m_paintFontInfo.getTextBounds(m_StrLine[nLine], 0, m_StrLine[nLine].length(), m_rectText);
				m_nTotalWidth = Math.max(m_rectText.width(), m_nTotalWidth);
				m_arrLineHeight[nLine] = m_rectText.height();
				m_nTotalHeight += m_rectText.height() + 2;
			}
			
			// check is it out of bounds
			if(m_nTotalWidth > nPlayAreaWidth)
			{
				fontsize = 20;
				m_paintFontInfo.setTextSize(fontsize);
				
				m_nTotalWidth = 0;
				m_nTotalHeight = 0;
				for(int nLine=0;nLine<m_nLineCount;nLine++)
				{
					m_paintFontInfo.getTextBounds(m_StrLine[nLine], 0, m_StrLine[nLine].length(), m_rectText);
					m_nTotalWidth = Math.max(m_rectText.width(), m_nTotalWidth);
					m_arrLineHeight[nLine] = m_rectText.height();
					m_nTotalHeight += m_rectText.height();
				}
			}
			
			// The block is centred as a whole and every line starts at the same x, so the padded
			// labels line up in the monospace font.
			int nX = (nPlayAreaWidth - m_nTotalWidth) / 2;
			int nY = (nPlayAreaHeight - m_nTotalHeight) / 2;

			m_paintFont.setColor(Color.WHITE);
			
			for(int nLine=0;nLine<m_nLineCount;nLine++)
			{						
				m_paintFontInfo.setColor(Color.GRAY);
				canvasDraw.drawText(m_StrLine[nLine], nX + 1, nY + 1, m_paintFontInfo);
				
				m_paintFontInfo.setColor(Color.WHITE);
				canvasDraw.drawText(m_StrLine[nLine], nX, nY, m_paintFontInfo);
												
				nY += m_arrLineHeight[nLine] + 2;
			}
		}
	}
		
	public void drawLyrics(GL10 gl, int nPlayWidth, int nPlayHeight
			, LinkedList<LyricsBlock> linkedListLyricsArray, int nCurrentTime)
	{
		// The bitmap is recreated whenever the sizes reported by CanvasToOpenGL differ from the
		// play area; creation also clears it to transparent.
		if(m_CanvasToOpenGL.getWidth() != nPlayWidth || m_CanvasToOpenGL.getHeight() != nPlayHeight)
		{
			m_CanvasToOpenGL.createCanvas(nPlayWidth, nPlayHeight);
		}
		
		drawLyrics(m_CanvasToOpenGL.getCanvas(), nPlayWidth, nPlayHeight, linkedListLyricsArray, nCurrentTime);
		
		// A new texture is made from the bitmap on every call and freed right after drawing.
		Texture2D texture2d = new Texture2D(m_CanvasToOpenGL.getBitmap());
		
		texture2d.drawAtPoint(gl, 0, 0);
		
		texture2d.free(gl);
	}	
}
