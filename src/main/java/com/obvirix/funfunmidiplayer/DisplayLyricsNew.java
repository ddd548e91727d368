/*
 * Renders karaoke lyrics as centered OpenGL text textures, one call per frame. drawLyrics
 * assembles the current lyric blocks into up to ten lines, breaking at '/' markers and at the
 * screen width, and tints the part already sung yellow by comparing each block's start time with
 * the timer. If any block starts with '@', the whole list is instead shown as a labeled
 * information panel by drawInformation. Both methods refill the same line buffers and line count,
 * so these fields carry no meaning between calls. Each line is rasterized to a bitmap, uploaded as
 * a texture, drawn and freed within the same call.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.obvirix.cocos2d.Texture2D;
import com.obvirix.cocos2d.textCache;
import com.obvirix.funfunmidioption.Option;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class DisplayLyricsNew
{
	private Paint						m_paintFont		= null;
	private Paint						m_paintFontInfo	= null;
	private Rect						m_rectText		= new Rect();
	private Rect						m_rectTextTemp	= new Rect();
	/**
	 * Ten line slots; drawLyrics never moves its line index past 9, so it stays inside these
	 * arrays.
	 */
	private String						m_StrLine[]		= new String[10];
	private String						m_StrTemp	= new String();
	private String						m_StrNew			= new String();

	private textCache					m_tcLine[]		= new textCache[10];
	private textCache					m_tcPlaying		= new textCache();
	/**
	 * Index of the last line that received a block whose start time is before the timer.
	 */
	private int							m_nPassedLine	= 0;
	/**
	 * Length of that line just after such a block was added, which is how far the yellow overlay
	 * extends.
	 */
	private int							m_nPassedText	= 0;

	private int							m_nLineCount	= 0;
	private int							m_arrLineWidth[]= new int[10];
	private int							m_arrLineHeight[]= new int[10];
	private int							m_nTotalWidth	= 0;
	private int							m_nTotalHeight	= 0;
	
	DisplayLyricsNew()
	{
		m_paintFont = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paintFont.setTypeface(Typeface.SANS_SERIF);
		
		m_paintFontInfo = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paintFontInfo.setTypeface(Typeface.MONOSPACE);
		for (int i = 0; i < 10; i++)
		{
			m_StrLine[i] = new String();
			m_tcLine[i] = new textCache();
		}
	}

	/**
	 * Draw lyrics
	 * 
	 * @param gl
	 * @param nScrWidth
	 * @param nScrHeight
	 * @param llLyrics
	 *            [in] lyrics blocks
	 * @param timer
	 */
	public void drawLyrics(GL10 gl, int nScrWidth, int nScrHeight , LinkedList<NoteProcessor.LyricsBlock> llLyrics, int timer)
	{
		// Alpha blending for the text textures; every path through this method restores GL_ONE,
		// GL_ONE_MINUS_SRC_ALPHA before returning.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		int nSize = Option.getInstance().getSizeByQulity(
				Option.getInstance().getLyricsSize());
		m_paintFont.setTextSize(nSize);
		
		if(llLyrics.size() > 0)
		{
			
			// check information mode
			boolean check = false;
			for(NoteProcessor.LyricsBlock block : llLyrics)
			{
				if(block.StrLyrics.startsWith("@"))
				{
					check = true;
					break;
				}
			}
			
			// One '@' block anywhere switches the whole frame to the information panel, and normal
			// lyrics are skipped.
			if(check)
			{
				drawInformation(gl, nScrWidth, nScrHeight, llLyrics);
				gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
				return;
			}
			
			// 버퍼초기화
			for (int i = 0; i < 10; i++)
			{
				m_StrLine[i]		= "";
			}

			// 가사작업
			m_nPassedLine		= 0;
			m_nPassedText		= 0;
			m_nLineCount		= 0;
			for (NoteProcessor.LyricsBlock lyr : llLyrics)
			{
				// Line 변경점 확인('/', '\')
				if(lyr.StrLyrics.startsWith("/"))
				{
					if(m_nLineCount < 9)
						++m_nLineCount;
					m_StrNew = lyr.StrLyrics.substring(1);
				}
				else if(lyr.StrLyrics.startsWith("\\"))
				{
					// A '\' prefix is only stripped, so the block joins the current line.
					m_StrNew = lyr.StrLyrics.substring(1);
				}
				else
				{
					m_StrNew = lyr.StrLyrics;
				}

				// 화면 폭을 넘으면 다음 줄로
				m_StrTemp				= m_StrLine[m_nLineCount] + m_StrNew;
				
				m_paintFont.getTextBounds(m_StrTemp, 0, m_StrTemp.length(), m_rectText);
				if(m_rectText.width() > nScrWidth && m_nLineCount < 9)
				{
					++m_nLineCount;
					m_StrLine[m_nLineCount] = m_StrNew;
				}
				else
				{
					m_StrLine[m_nLineCount] = m_StrTemp;
				}

				if(lyr.nStartTime < timer)
				{
					m_nPassedLine		= m_nLineCount;
					m_nPassedText		= m_StrLine[m_nPassedLine].length();
				}
			}

			// Nothing is drawn when all blocks produced empty text on a single line.
			if(m_nLineCount > 0 || m_StrLine[0].length() > 0)
			{
				// 위치찾기
				m_nTotalWidth = 0;
				m_nTotalHeight = 0;
				int nMaxHeight = 0;
				for (int j = 0; j <= m_nLineCount; j++)
				{
					m_paintFont.getTextBounds(m_StrLine[j], 0, m_StrLine[j].length(), m_rectText);
					m_arrLineWidth[j] = m_rectText.width();
					m_arrLineHeight[j] = m_rectText.height();
					
					nMaxHeight = Math.max(m_rectText.height(), nMaxHeight);
					m_nTotalHeight += m_rectText.height() + 2;
				}
				
				// 줄들을 출력
				Bitmap bm = null;
				int nTop = (nScrHeight - m_nTotalHeight) / 2;
				for (int j = 0; j <= m_nLineCount; j++)
				{
					int nLeft = (nScrWidth - m_arrLineWidth[j]) / 2;
						
					// Lines before the passed line are fully yellow; the passed line is first
					// drawn white and then overlaid.
					if(j < m_nPassedLine)
						bm = Utility.getTextImage(m_StrLine[j], m_StrLine[j], m_paintFont, nSize, Color.YELLOW, true);
					else
						bm = Utility.getTextImage(m_StrLine[j], m_StrLine[j], m_paintFont, nSize, Color.WHITE, true);
					
					Texture2D texture = new Texture2D(bm);
					texture.drawAtPoint(gl, nLeft, nTop);
					texture.free(gl);
					
					if(j == m_nPassedLine)
					{
						if(m_nPassedText > 0)
						{
							// The yellow prefix is drawn at the same left and top as the white
							// line, so it covers the sung characters.
							m_StrTemp = m_StrLine[j].substring(0,	m_nPassedText);
							bm = Utility.getTextImage(m_StrTemp, m_StrLine[j], m_paintFont, nSize, Color.YELLOW, true);
							texture = new Texture2D(bm);
							texture.drawAtPoint(gl, nLeft, nTop);
							texture.free(gl);
						}
					}
					nTop += nMaxHeight + 2;
				}
			}
		}
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Draw information
	 * 
	 * @param gl
	 * @param nScrWidth
	 * @param nScrHeight
	 * @param llLyrics
	 *            [in] lyrics blocks
	 */
	private void drawInformation(GL10 gl, int nScrWidth, int nScrHeight ,LinkedList<NoteProcessor.LyricsBlock> llLyrics)
	{
		// When this option is off, neither the information panel nor the regular lyrics are shown
		// for this frame.
		if(!Option.getInstance().showInfoInLyrics()) return;
		
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		int nSize = Option.getInstance().getSizeByQulity(Option.getInstance().getLyricsSize());
		m_paintFontInfo.setTextSize(nSize);
		
		// 정보 가사 작업
		m_nLineCount		= 0;
		for (NoteProcessor.LyricsBlock lyr : llLyrics)
		{
			if (lyr.StrLyrics.startsWith("@I"))
			{
				m_StrLine[m_nLineCount]		= "Info     : " + lyr.StrLyrics.substring(2);
				m_nLineCount++;
			}
			else if (lyr.StrLyrics.startsWith("@K"))
			{
				m_StrLine[m_nLineCount]		= "Karaoke  : " + lyr.StrLyrics.substring(2);
				m_nLineCount++;
			}
			else if (lyr.StrLyrics.startsWith("@L"))
			{
				m_StrLine[m_nLineCount]		= "Language : " + lyr.StrLyrics.substring(2);
				m_nLineCount++;
			}
			else if (lyr.StrLyrics.startsWith("@P"))
			{
				m_StrLine[m_nLineCount]		= "Producer : " + lyr.StrLyrics.substring(2);
				m_nLineCount++;
			}
			else if (lyr.StrLyrics.startsWith("@T"))
			{
				m_StrLine[m_nLineCount]		= "Title    : " + lyr.StrLyrics.substring(2);
				m_nLineCount++;
			}
			else if (lyr.StrLyrics.startsWith("@V"))
			{
				m_StrLine[m_nLineCount]		= "Version  : " + lyr.StrLyrics.substring(2);
				m_nLineCount++;
			}
			else if (lyr.StrLyrics.startsWith("@W"))
			{
				m_StrLine[m_nLineCount]		= "WARNING  : " + lyr.StrLyrics.substring(2);
				m_nLineCount++;
			}
			else if (lyr.StrLyrics.startsWith("@"))
			{
				// An unrecognized tag drops its first two characters; Math.min keeps a bare "@"
				// from throwing and yields empty text.
				m_StrLine[m_nLineCount]		= "unknown  : " + lyr.StrLyrics.substring(Math.min(2, lyr.StrLyrics.length()));
				m_nLineCount++;
			}
				
			// At most nine information lines; later blocks are ignored.
			if(m_nLineCount >= 9)		// 9줄 제한
				break;
		}

		if(m_nLineCount > 0)
		{
			// 위치찾기
			m_nTotalWidth = 0;
			m_nTotalHeight = 0;
			for (int j = 0; j < m_nLineCount; j++)
			{
				m_paintFontInfo.getTextBounds(m_StrLine[j], 0, m_StrLine[j].length(), m_rectText);
				m_nTotalWidth = Math.max(m_rectText.width(), m_nTotalWidth);
				m_arrLineHeight[j] = m_rectText.height();
				m_nTotalHeight += m_rectText.height() + 2;
			}
			
			// 화면 사이즈보다 크면 폰트를 1.5배 축소
			if(m_nTotalWidth > nScrWidth)
			{
				// The size is shrunk once to two thirds, e.g. 30 becomes 20. Lines are not checked
				// again, so very long text can still overflow.
				nSize = Option.getInstance().getSizeByQulity(Option.getInstance().getLyricsSize()) * 2 / 3;
				m_paintFontInfo.setTextSize(nSize);
				m_nTotalWidth = 0;
				m_nTotalHeight = 0;
				for (int j = 0; j < m_nLineCount; j++)
				{
					m_paintFontInfo.getTextBounds(m_StrLine[j], 0, m_StrLine[j].length(), m_rectText);
					m_nTotalWidth = Math.max(m_rectText.width(), m_nTotalWidth);
					m_arrLineHeight[j] = m_rectText.height();
					m_nTotalHeight += m_rectText.height() + 2;
				}
			}

			// Display
			int nLeft = (nScrWidth - m_nTotalWidth) / 2;
			int nTop = (nScrHeight - m_nTotalHeight) / 2;
			
			Bitmap bm;
			for (int i = 0; i < m_nLineCount; i++)
			{
				bm = Utility.getTextImage(m_StrLine[i], m_StrLine[i], m_paintFontInfo, nSize, Color.WHITE, true);
				Texture2D texture = new Texture2D(bm);
				texture.drawAtPoint(gl, nLeft, nTop);
				texture.free(gl);
				
				// Each line advances by its own height plus 2, matching how m_nTotalHeight was
				// summed for vertical centering.
				nTop += m_arrLineHeight[i] + 2;
			}
		}
		
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
}
