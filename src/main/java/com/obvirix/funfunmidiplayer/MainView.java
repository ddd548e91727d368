/*
 * Builds the player, the color options, the play view, the loading view and the UI overlay, then
 * gives the player its UI. The remaining methods forward to the player or the UI. Per frame,
 * update advances the player, and draw clears the screen to black. While loading, draw shows only
 * the loading view. It draws nothing more when not playing. Otherwise it draws the play view, plus
 * the info overlay while the UI reports a touch.
 */
package com.obvirix.funfunmidiplayer;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public class MainView 
{
	private InkiMidiPlayer m_InkiMidiPlayer = null;				// 음의 정보를 가지고 있으면서 처리함.
	private MainPlayView m_MainPlayView = null;                 // 미디 화면
	private VisualOption m_VisualOption = null;					// 음에 대한 색상정보를 가지고 있음.
	private DisplayUINew m_DisplayUI = null;
	private ViewLoading m_ViewLoading = null;

	// Constructor
	MainView() 
	{
		m_InkiMidiPlayer = new InkiMidiPlayer();		
		m_VisualOption = new VisualOption();
		
		m_MainPlayView = new MainPlayView(m_InkiMidiPlayer, m_VisualOption);
	
		m_ViewLoading = new ViewLoading(m_InkiMidiPlayer);
		m_DisplayUI = new DisplayUINew(m_InkiMidiPlayer);
		// The player receives the same UI instance that draw and the touch methods use.
		m_InkiMidiPlayer.setDisplayUI(m_DisplayUI);	
	}
	
	/**
	 * nTick is unused here. MainDraw calls this once per frame just before draw, so drawing
	 * reflects the advanced player state.
	 */
	public void update(int nTick)
	{
		m_InkiMidiPlayer.update();
	}
	
	public void draw(GL10 gl, int nTick, int nWidth, int nHeight) 
	{
		// Resets the clear color every frame, replacing the green set when the surface was
		// created.
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);		
		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);	// 텍스쳐 기록을 활성화
		gl.glEnable(GL10.GL_BLEND);
				
		// Checked first and returns early, so neither the play view nor the overlay appears during
		// loading.
		if(m_InkiMidiPlayer.isLoading()){
			m_ViewLoading.draw(gl, nWidth, nHeight);
			return;
		}
		// When not playing, the frame stays cleared to black.
		if(m_InkiMidiPlayer.isPlaying() == false){
			return;
		}
				
		m_MainPlayView.draw(gl, nWidth, nHeight, nTick);			
		
		
		
		// Drawn after the play view so the overlay sits on top.
		if(m_DisplayUI.isTouched()){			
			int nPlaytime = m_InkiMidiPlayer.getCurrentPosition();		
			boolean bPause = m_InkiMidiPlayer.isPaused();
			m_DisplayUI.drawInfomation(gl, nWidth, nHeight, nPlaytime, bPause);
		}
		
	}
	
	public void createView(GL10 gl)
	{		
	}

	public void playMIDI(File file)
	{
		m_InkiMidiPlayer.playMIDI(file);
	}

	public void restoreVolume() {
		m_InkiMidiPlayer.restoreVolume();
	}
	
	public void beQuite() {
		m_InkiMidiPlayer.beQuite();
	}

	public void stopMusic(boolean bwithPlay) {
		m_InkiMidiPlayer.stopMusic(bwithPlay);
	}
	public void stopMusicAndDeleteTempFile() {
		m_InkiMidiPlayer.stopMusicAndDeleteTempFile();		
	}
	
	public boolean isPlaying(){
		return m_InkiMidiPlayer.isPlaying();
	}
	public void postPlay() {
		m_InkiMidiPlayer.postPlay();		
	}
	
	public void playPausedMusic() {
		m_InkiMidiPlayer.playPausedMusic();		
	}

	public void postPause() {
		m_InkiMidiPlayer.postPause();		
	}
	public void pauseMusic() {
		m_InkiMidiPlayer.pauseMusic();		
	}

	public void postStop() {
		m_InkiMidiPlayer.postStop();		
	}

	public void reloadUIButton() {
		m_DisplayUI.setReloadImage();

	}

	public boolean touchDown(final int nX, final int nY) 
	{		
		return m_DisplayUI.touchDown(nX, nY);
	}

	public void touchUp(final int nX, final int nY) {
		m_DisplayUI.touchUp(nX, nY);
		
	}

	public void touchMove(final int nX, final int nY) {
		m_DisplayUI.touchMove(nX, nY);
	}

	public void pause() {
		// Forwards to postPause, the same call postPause() makes, not pauseMusic.
		m_InkiMidiPlayer.postPause();
		
	}

	
}
