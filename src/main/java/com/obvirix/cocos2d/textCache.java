package com.obvirix.cocos2d;

import android.graphics.Typeface;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds one texture at a time; a getter whose key differs from the last call frees the old texture
 * and builds a new one.
 */
public class textCache {

	private int  nNumber = 0;
	private int  nFontSize = 0;

	private String StrText = null;

	private Texture2D imageText = null;

	/**
	 * Frees the held texture, but the field still points to it until a getter replaces it.
	 */
	public void release(GL10 gl) {
		if( imageText != null ) {
			imageText.free(gl);
		}
	}

	public Texture2D getNumberText(GL10 gl, int nNumber, int nFontSize) {
		// The key is only the number and the font size. The style is not compared, so the normal
		// and italic getters share the cached texture. A held text texture is never taken for a
		// number, and a number clears the text key.
		if( imageText == null || this.StrText != null || nNumber != this.nNumber || nFontSize != this.nFontSize ) {
			// Free before replacing, or the old GL texture would be lost without being released.
			release(gl);
			this.StrText = null;
			this.nNumber = nNumber;
			this.nFontSize = nFontSize;
			imageText = new Texture2D(String.format("%d", nNumber), "sans", nFontSize, Typeface.NORMAL);
		}
		return imageText;
	}
	
	public Texture2D getNumberTextItalic(GL10 gl, int nNumber, int nFontSize) {
		if( imageText == null || this.StrText != null || nNumber != this.nNumber || nFontSize != this.nFontSize ) {
			release(gl);
			this.StrText = null;
			this.nNumber = nNumber;
			this.nFontSize = nFontSize;
			imageText = new Texture2D(String.format("%d", nNumber), "sans", nFontSize, Typeface.ITALIC);
		}
		return imageText;
	}

	public Texture2D getText(GL10 gl, String StrText) {
		// The key is the string alone; font size, font and style are not compared. StrText must be
		// non-null because compareTo is called on it. The null check on this.StrText makes a
		// text call build a new texture after a number call.
		if( imageText == null || this.StrText == null || StrText.compareTo(this.StrText) != 0 ) {
			release(gl);
			this.StrText = StrText;
			imageText = new Texture2D(this.StrText, "sans", 26, Typeface.NORMAL);
		}
		return imageText;
	}

	public Texture2D getText(GL10 gl, String StrText, int nFontSize) {
		if( imageText == null || this.StrText == null || StrText.compareTo(this.StrText) != 0 ) {
			release(gl);
			this.StrText = StrText;
			imageText = new Texture2D(this.StrText, "sans", nFontSize, Typeface.NORMAL);
		}
		return imageText;
	}
	public Texture2D getTextItalic(GL10 gl, String StrText, int nFontSize) {
		if( imageText == null || this.StrText == null || StrText.compareTo(this.StrText) != 0 ) {
			release(gl);
			this.StrText = StrText;
			imageText = new Texture2D(this.StrText, "sans", nFontSize, Typeface.ITALIC);
		}
		return imageText;
	}
	
	public Texture2D getText(GL10 gl, String StrText, String StrFont, int nFontSize) {
		if( imageText == null || this.StrText == null || StrText.compareTo(this.StrText) != 0 ) {
			release(gl);
			this.StrText = StrText;
			imageText = new Texture2D(this.StrText, StrFont, nFontSize, Typeface.NORMAL);
		}
		return imageText;
	}
	
	public Texture2D getText() {
		return imageText;
	}

}
