/*
 * Holds one ARGB_4444 bitmap with a Canvas drawing into it, so drawing can happen off screen
 * before the bitmap is used elsewhere.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class CanvasToOpenGL
{
	int m_nWidth = 0;
	int m_nHeight = 0;
	
	Bitmap m_Bitmap = null;
	Canvas m_Canvas = null;
	
	CanvasToOpenGL()
	{
	}
	
	void createCanvas(int nWidth, int nHeight)
	{
		// The old bitmap is recycled, so bitmaps or canvases obtained earlier must not be used
		// afterwards.
		if(m_Bitmap != null) {
			m_Bitmap.recycle();
		}
	
		m_Bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_4444);
		m_Canvas = new Canvas(m_Bitmap);
		m_Bitmap.eraseColor(Color.TRANSPARENT);
	}
	
	public int getWidth()
	{
		return m_nWidth;
	}
	
	public int getHeight()
	{
		return m_nHeight;
	}
	
	public Canvas getCanvas()
	{
		return m_Canvas;
	}
	
	public Bitmap getBitmap()
	{
		return m_Bitmap;
	}
}
