// The host's GL thread, which the app's player view needs: under Robolectric a GLSurfaceView
// never calls its renderer, so this calls MainDraw's onSurfaceCreated, onSurfaceChanged and
// onDrawFrame as the GL thread does on a device, with the GL10 stand-in.
package com.obvirix.host;

import com.obvirix.funfunmidiplayer.MainDraw;
import com.obvirix.funfunmidiplayer.TopView;

public class FrameDriver {
	public final GL10StandIn recorder = new GL10StandIn();
	private final MainDraw m_Renderer;

	public FrameDriver(TopView view, int nWidth, int nHeight) {
		m_Renderer = view.m_GLRenderer;
		m_Renderer.onSurfaceCreated(recorder.gl, null);
		m_Renderer.onSurfaceChanged(recorder.gl, nWidth, nHeight);
	}

	public void drawFrame() {
		m_Renderer.onDrawFrame(recorder.gl);
	}
}
