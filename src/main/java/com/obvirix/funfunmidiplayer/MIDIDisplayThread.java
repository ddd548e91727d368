/*
 * Runs a render loop on its own thread. Each pass advances an animation frame counter that wraps
 * from 19 to 0, calls the view's Update, and draws the view on the locked surface canvas. Passes
 * are paced to 50 ms, and when a pass takes longer, the next pass updates without drawing.
 * Clearing the volatile run flag ends the loop after the current pass.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class MIDIDisplayThread extends Thread {
	private MIDISurfaceView m_CDisplay;
	private SurfaceHolder m_CSurfaceHolder;
	
	private volatile boolean m_bRun = false;

	public MIDIDisplayThread(SurfaceHolder surfaceHolder, MIDISurfaceView display) {
		m_CSurfaceHolder = surfaceHolder;
		m_CDisplay = display;
	}

	public void setRunning(boolean run) {
		m_bRun = run;
	}

	@Override
	public void run() {
		long tickCount = 0;
		long lStartTime = System.nanoTime() / 1000000;
		int nAnimationFrame = 0;
		boolean bSkip = false;
		
		while (m_bRun) {
			lStartTime = System.nanoTime() / 1000000;
			m_CDisplay.Update(nAnimationFrame);
			nAnimationFrame++;
			
			if (nAnimationFrame == 20)
				nAnimationFrame = 0;
			
			if (bSkip == true) {
				bSkip = false;
			} else {
				Canvas c = null;

				try {
					c = m_CSurfaceHolder.lockCanvas(null);

					synchronized (m_CSurfaceHolder) {
						m_CDisplay.onDraw(c);
					}
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (c != null) m_CSurfaceHolder.unlockCanvasAndPost(c);
				}
			}
			
			tickCount = System.nanoTime() / 1000000 - lStartTime;
			
			// A pass of 70 ms skips the sleep and the next draw; a pass of 20 ms sleeps 30 ms.
			if (tickCount > 50) {	// 1000/50 fps
				bSkip = true;
				continue;
			}
			
			try {
				sleep(50 - tickCount);
			} catch (InterruptedException ex) {

			}
		}
	}
}
