/*
 * Drives each GLSurfaceView frame by handing work to a MainView, which setMainView must supply
 * before the surface is created or drawn. onSurfaceChanged chooses a smaller logical drawing size
 * for wide surfaces and maps it onto the full viewport with a top-left, y-down orthographic
 * projection. The ratios expose logical size over physical size. Each frame advances a tick
 * cycling 0–19, then calls update followed by draw.
 */
package com.obvirix.funfunmidiplayer;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainDraw implements GLSurfaceView.Renderer 
{
	MainView m_MainView;

	/**
	 * Logical size passed to MainView.draw, kept until onSurfaceChanged replaces it.
	 */
	private int m_nWidth = 1024;
	private int m_nHeight = 576;
	
	/**
	 * Logical size divided by physical size, recomputed in onSurfaceChanged.
	 */
	private double m_fWidthRatio = 1.0;
	private double m_fHeightRatio = 1.0;

	public void setMainView(MainView mainView)
	{
		m_MainView = mainView;
		
	}
	
	public double getWidthRatio()
	{
		return m_fWidthRatio;
	}
	public double getHeightRatio()
	{
		return m_fHeightRatio;
	}
	
	boolean m_bDrawing = false;
	int m_nTick = 0;
		
	public void onDrawFrame(GL10 gl) 
	{
		m_nTick++;
		// Keeps the tick in 0..19, so 19 becomes 0 on the next frame.
		m_nTick %= 20;

		// 그리기 도중에 다시 호출되면 이번 프레임은 건너뛴다.
		if(m_bDrawing == true) return;
		// The flag is cleared only after draw returns, so an exception in update or draw leaves it
		// set and every later frame returns early.
		m_bDrawing = true;
				
		m_MainView.update(m_nTick);
		m_MainView.draw(gl, m_nTick, m_nWidth, m_nHeight);

		m_bDrawing = false;

	}
	
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		m_nWidth = width;
		m_nHeight = height;
		// Example: 3040x1440 passes both divisibility tests and becomes 760x360. 3042 wide fails
		// the test and drops to the halving branch. 2000x1200 becomes 1000x600. A width of 1400 or
		// less is used unchanged.
		if (width > 2800 && width%4== 0 && height%4 == 0){  // width, height가 4의 배수로 떨어질때 4로 나눈다.
			m_nWidth = width/4;
			m_nHeight = height/4;
		}else if(width > 1400){
			m_nWidth = width/2;
			m_nHeight = height/2;
		}
		// Example: 2000 physical and 1000 logical gives 0.5.
		m_fWidthRatio = (double)m_nWidth/width;
		m_fHeightRatio = (double)m_nHeight/height;
		// The viewport stays physical while the projection uses logical units, so logical drawing
		// stretches over the whole surface.
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top is 0 and bottom is the logical height, so y grows downward; depth runs from -32768
		// to 32767.
		gl.glOrthof(0.0f, m_nWidth, m_nHeight, 0.0f, -0x8000, 0x7FFF);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		gl.glClearColor(0.0f, 1.0f, 0.0f, 0.5f);

		// GL_PERSPECTIVE_CORRECTION_HINT - Texture까지 고려한 correction
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		// GL_SMOOTH : 3D에서 매끄러운 색상 설정.  GL_FLAT : 3D에서 계단식 색상 설정
		gl.glShadeModel(GL10.GL_SMOOTH);
		

		gl.glClearDepthf(1.0f);	// 초기 깊이레벨 설정
		gl.glEnable(GL10.GL_DEPTH_TEST);		// 깊이 테스트 설정
		gl.glDepthFunc(GL10.GL_LEQUAL);

		// This NICEST hint replaces the FASTEST hint set above.
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

		gl.glEnable(GL10.GL_TEXTURE_2D);	// 텍스쳐 기록을 활성화

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glEnable(GL10.GL_BLEND);

		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
		gl.glColor4f(0.0f, 1.0f, 1.0f, 1.0f);


		// This blend function replaces the one set above, so ONE and ONE_MINUS_SRC_ALPHA is in
		// effect.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// Called last, after all GL state above is set.
		m_MainView.createView(gl);
	}
}
