package com.obvirix.cocos2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap or a line of text as a GL texture. Textures are built on any thread, often before a GL
 * context exists, so the upload waits for the first draw. The texture itself is sized up to powers
 * of two, while getWidth and getHeight give the image's own size.
 */
public class Texture2D {

	private Bitmap m_Bitmap = null;
	private int m_nWidth = 0;
	private int m_nHeight = 0;
	private int m_nPotWidth = 0;
	private int m_nPotHeight = 0;
	private int m_nTextureID = 0;
	private FloatBuffer m_Coordinates = null;

	/**
	 * A null bitmap gives an empty texture of size 0 that draws nothing.
	 */
	public Texture2D(Bitmap bitmap) {
		if (bitmap != null) {
			setBitmap(bitmap);
		}
	}

	/**
	 * White text on a transparent ground; callers tint it with glColor4f.
	 */
	public Texture2D(String text, String font, int size, int style) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(font, style));
		paint.setTextSize(size);
		paint.setColor(Color.WHITE);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int nWidth = (int) Math.ceil(paint.measureText(text));
		int nHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
		if (nWidth > 0 && nHeight > 0) {
			Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
			setBitmap(bitmap);
		}
	}

	private void setBitmap(Bitmap bitmap) {
		m_Bitmap = bitmap;
		m_nWidth = bitmap.getWidth();
		m_nHeight = bitmap.getHeight();
		m_nPotWidth = Integer.highestOneBit(Math.max(1, m_nWidth * 2 - 1));
		m_nPotHeight = Integer.highestOneBit(Math.max(1, m_nHeight * 2 - 1));
	}

	public float getWidth() {
		return m_nWidth;
	}

	public float getHeight() {
		return m_nHeight;
	}

	/**
	 * The image is copied to the top-left of a power-of-two RGBA texture.
	 */
	private void upload(GL10 gl) {
		Bitmap pot = Bitmap.createBitmap(m_nPotWidth, m_nPotHeight, Bitmap.Config.ARGB_8888);
		new Canvas(pot).drawBitmap(m_Bitmap, 0, 0, null);
		ByteBuffer pixels = ByteBuffer.allocateDirect(m_nPotWidth * m_nPotHeight * 4);
		pixels.order(ByteOrder.nativeOrder());
		pot.copyPixelsToBuffer(pixels);
		pixels.position(0);
		pot.recycle();

		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		m_nTextureID = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_nTextureID);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, m_nPotWidth, m_nPotHeight, 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);

		// The image's corners within the texture are the same on every draw.
		float u = (float) m_nWidth / m_nPotWidth;
		float v = (float) m_nHeight / m_nPotHeight;
		m_Coordinates = OpenGLUtility.getFloatBuffer(new float[] { 0, 0, u, 0, 0, v, u, v });
	}

	/**
	 * Natural size, top-left corner at x, y with y growing downward.
	 */
	public void drawAtPoint(GL10 gl, int x, int y) {
		drawWithSize(gl, x, y, m_nWidth, m_nHeight);
	}

	public void drawWithSize(GL10 gl, int x, int y, int w, int h) {
		if (m_Bitmap == null)
			return;
		if (m_nTextureID == 0)
			upload(gl);

		float[] vertices = { x, y, x + w, y, x, y + h, x + w, y + h };

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, m_nTextureID);
		// MODULATE lets the current glColor4f tint the texture and fade it.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, OpenGLUtility.getFloatBuffer(vertices));
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, m_Coordinates);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Untextured shapes drawn next must not sample this texture.
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Deletes the GL texture; a later draw uploads the image again.
	 */
	public void free(GL10 gl) {
		if (m_nTextureID != 0) {
			gl.glDeleteTextures(1, new int[] { m_nTextureID }, 0);
			m_nTextureID = 0;
		}
	}
}
