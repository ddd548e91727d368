/*
 * Draws the loading screen: a "Loading..." caption and, below it, the name of the file the player
 * is about to play. There are two drawing paths, an OpenGL one built on Texture2D and textCache
 * and an Android Canvas one built on Paint. Each public draw asks InkiMidiPlayer for the file and
 * draws nothing when it is null. The GL path animates the caption colour with a frame counter and
 * splits a too-wide name at its middle. The Canvas path strips the last four characters and
 * prefers to split near a separator character.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.obvirix.cocos2d.Texture2D;
import com.obvirix.cocos2d.textCache;
import com.obvirix.funfunmidioption.Option;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class ViewLoading
{
	private InkiMidiPlayer m_InkiMidiPlayer;
	private Texture2D m_txtLoading;
    private Paint m_paintFontLoading;
	private Paint m_paintFontLoadingName;
    /**
     * Bounds of "Loading..." for the Canvas path. It is filled on the first Canvas draw, and a
     * width of 0 means it has not been measured yet; its height also sets the spacing of the name
     * lines.
     */
    private Rect m_rectBoundLoading = new Rect();

    /**
     * One cache for each line of a name that is split in two; the second cache is used only when
     * the name is split.
     */
    private textCache m_txtFileName1 = new textCache(); 
    private textCache m_txtFileName2 = new textCache();
    private Rect m_rectBoundName = new Rect();
    
    /**
     * Frame counter for the caption pulse, which drawLoading(GL10...) keeps in the range [0, 40).
     */
    private float m_fAniCount = 0;
    
    private int m_nFileNameSize = 0;
    
	public ViewLoading(InkiMidiPlayer InkiMidiPlayer)
	{
		m_InkiMidiPlayer = InkiMidiPlayer;
		
		int nSizeFont = Option.getInstance().getSizeByQulity(60);
		m_txtLoading = new Texture2D("Loading...", "serif", nSizeFont, 2);
		
		m_paintFontLoading = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paintFontLoading.setTypeface(Typeface.create(Typeface.SERIF, Typeface.ITALIC));
	    m_paintFontLoading.setTextSize(60);
	    m_paintFontLoading.setColor(Color.rgb(240, 240, 255));
	    
	    m_paintFontLoadingName = new Paint(Paint.ANTI_ALIAS_FLAG);
	    m_paintFontLoadingName.setTypeface(Typeface.SERIF);
	    m_paintFontLoadingName.setTextSize(50);
	    m_paintFontLoadingName.setColor(Color.rgb(200, 230, 255));
	    
	    m_nFileNameSize = Option.getInstance().getSizeByQulity(50);
	}
	
	public void draw(GL10 gl, int w, int h)
    {
		File MidiFile = m_InkiMidiPlayer.getFileToPlay();
		if(MidiFile != null)
		{
			String name = MidiFile.getName();
			drawLoading(gl, w, h, name);
		}
    }
	
	private void drawLoading(GL10 gl, int w, int h, String file)
    {
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The counter is incremented before the modulo, so the values run 1..39 and then 0, giving
		// a 40-frame cycle.
		m_fAniCount += 1.0f;
		m_fAniCount = m_fAniCount%40.0f;
		// Triangle wave in green and blue with red at zero: a count of 10 gives 0.47, 20 gives the
		// peak of 0.94, and 30 falls back to 0.47.
		if(m_fAniCount < 20.0f)
		{
			float value = m_fAniCount/20.0f*0.94f;
			gl.glColor4f(0, value, value, 1);
		}
		else
		{
			float value = (40-m_fAniCount)/20.0f*0.94f;
			gl.glColor4f(0, value, value, 1);
		}
		int nXLoading = (w-(int)m_txtLoading.getWidth())/2;
        m_txtLoading.drawAtPoint(gl, nXLoading, h/2-5-(int)m_txtLoading.getHeight());
        
        gl.glColor4f(0, 0.784f, 0.9f, 1);
        // Measured with the 50 px Paint and used only to decide whether to split; the textures
        // themselves are drawn at m_nFileNameSize.
        m_paintFontLoadingName.getTextBounds(file, 0, file.length(), m_rectBoundName);
        if(m_rectBoundName.width() >= w)
        {
        	// Splits at the character midpoint, ignoring word boundaries, so a 9-character name
        	// becomes 4 + 5.
        	int nIndex = file.length()/2;
        	String txt1 = file.substring(0, nIndex);
        	String txt2 = file.substring(nIndex);
        	Texture2D t1 = m_txtFileName1.getText(gl, txt1, m_nFileNameSize);
        	Texture2D t2 = m_txtFileName2.getText(gl, txt2, m_nFileNameSize);
        	
        	int x = (w-(int)t1.getWidth())/2-3;
        	t1.drawAtPoint(gl, x, h/2+5);
        	x = (w-(int)t2.getWidth())/2-3;
        	// The second line sits one first-line height plus 2 px below the first line.
        	t2.drawAtPoint(gl, x, h/2+7+(int)t1.getHeight());
        }
        else
        {
        	Texture2D t = m_txtFileName1.getText(gl, file, m_nFileNameSize);
        	int x = (w - (int)t.getWidth())/2-3;
        	t.drawAtPoint(gl, x, h/2+5);
        }
        // On return, blending is left as (GL_ONE, GL_ONE_MINUS_SRC_ALPHA), whatever it was before
        // the call.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}
	
	public void draw(Canvas c, int w, int h)
	{
		File MidiFile = m_InkiMidiPlayer.getFileToPlay();
		if(MidiFile != null)
		{
			String name = MidiFile.getName();
			drawLoading(c, w, h, name);
		}
	}
	
	public void drawLoading(Canvas c, float w, float h, String file)
	{
		// The 10 passed as the end index is the length of "Loading...".
		if(m_rectBoundLoading.width() == 0)
        {
        	m_paintFontLoading.getTextBounds("Loading...", 0, 10, m_rectBoundLoading);
        }
        c.drawText("Loading...", (w-m_rectBoundLoading.width())/2, h/2-5,
        		m_paintFontLoading);

        // Drops the last four characters whatever the extension is; names of four characters or
        // fewer are kept whole.
        if(file.length() > 4)
        {
        	file = file.substring(0, file.length()-4);			// remove .mid
        }
        
        Rect R = new Rect();
        m_paintFontLoadingName.getTextBounds(file, 0, file.length(), R);
        String txt2 = null;
        if(R.width() >= w)
        {
        	// Walks left from the middle for at most 10 steps, looking for a space, '.', '_' or
        	// '-'. If none is found, the split falls 10 characters left of the middle, so a
        	// 30-character name splits at index 5. A separator that is found starts the second
        	// line.
        	int nIndex = file.length()/2;
        	int nCount = 10;
        	while(file.charAt(nIndex) != ' ' && file.charAt(nIndex) != '.' &&
			   		file.charAt(nIndex) != '_' && file.charAt(nIndex) != '-'
					&& nIndex > 0 && nCount > 0)
			{
				nIndex--;
				nCount--;
			}
        	// An index of 0 means no split, so the name is drawn as one over-wide line.
        	if(nIndex > 0)
        	{
        		txt2 = file.substring(nIndex);
        		file = file.substring(0, nIndex);
        		m_paintFontLoadingName.getTextBounds(file, 0, file.length(), R);
        	}
        }
        // The baseline is one caption height below h/2+5.
        c.drawText(file, (w-R.width())/2-3,
				m_rectBoundLoading.height() + h/2 + 5, m_paintFontLoadingName);
        
        if(txt2 != null)
        {
        	R = new Rect();
        	m_paintFontLoadingName.getTextBounds(txt2, 0, txt2.length(), R);
        	// The second line goes one more caption height lower.
        	c.drawText(txt2, (w-R.width())/2-3,
    				m_rectBoundLoading.height()*2 + h/2 + 5, m_paintFontLoadingName);
        }
	}

	
	
}
