package com.obvirix.funfunmidiplayer;

import android.graphics.Canvas;

/**
 * The Canvas view that MIDIDisplayThread updates and draws. Nothing in the app creates it:
 * playback is drawn through TopView and OpenGL.
 */
public class MIDISurfaceView {

	public void Update(int nAnimationFrame) {
	}

	public void onDraw(Canvas canvas) {
	}
}
