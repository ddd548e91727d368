package com.obvirix.funfunmidiplayer;

import android.graphics.Rect;

import com.obvirix.cocos2d.Square;
import com.obvirix.funfunmidioption.Option;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one play frame chosen by EIMode: 0 to 3 are note views, 4 is S mode, and any higher value
 * is the light view. Lyrics go last, on top.
 */
public class MainPlayView 
{
	private InkiMidiPlayer m_InkiMidiPlayer;					// 미디의 재생정보를 가지고 있으면서 처리함.
	private VisualOption m_VisualOption;						// 미디(의 채널 정보)에 따른 색상정보를 가지고 있음.

	private DisplayLyricsNew m_DisplayLyrics = null;			// 가사를 표시

	private ViewEmotionNew m_ViewEmotion = null;	
	private ViewImpactNew m_ViewImpact = null;
	private ViewRollNew m_ViewRollNew = null;
	private ViewSModeNew m_ViewSModeNew = null;
	
	private ViewLight m_ViewLight = null;
	private EachLayout m_EachLayout = null;

	// Constructor
	MainPlayView(InkiMidiPlayer inkiMidiPlayer, VisualOption visualOption) 
	{
		m_InkiMidiPlayer = inkiMidiPlayer;
		m_VisualOption = visualOption;

		// View class들을 생성한다.
		m_ViewEmotion = new ViewEmotionNew(m_InkiMidiPlayer, visualOption);				// 감성 노트 View
		m_ViewImpact = new ViewImpactNew(m_InkiMidiPlayer, m_VisualOption);				// 쌓이는 노트 View
		m_ViewSModeNew = new ViewSModeNew(m_InkiMidiPlayer);				

		m_ViewLight = new ViewLight(m_InkiMidiPlayer);
		m_ViewRollNew = new ViewRollNew(m_InkiMidiPlayer, m_VisualOption);					// 흰색 Roll View
		m_DisplayLyrics = new DisplayLyricsNew();											// 가사 처리하는 View
		m_EachLayout = new EachLayout();

	}

	public void draw(GL10 gl, int nWidth, int nHeight,  int nTick) 
	{
		int nCurrentPlayTimeForImpact = m_InkiMidiPlayer.getCurrentPlayTimeForImpact();		// 쌓이는 노트용 플레이 시간
		int nEIMode = Option.getInstance().getEIMode();
		// 쌓이는 노트와 감성 노트 시작
		if(nEIMode <= 3){
			int nNoteMode = Option.getInstance().getNoteMode();
			// Multi mode needs NoteMode 3 or more, or NoteMode 2 with at least two active
			// channels. NoteMode 2 with fewer channels falls back to single mode using the
			// player's min/max note range.
			if(nNoteMode >= 2 && !(nNoteMode == 2 && m_InkiMidiPlayer.getActiveChannelCount() < 2)){
				// 멀티 모드 - 채널별 영역을 나누어 그린다.
				int nActiveChannelCount = m_InkiMidiPlayer.getActiveChannelCount();					// 플레이 중인 채널수

				int[] nActiveMinNote = m_InkiMidiPlayer.getActiveMinNote();					// 채널별 최소 음
				int[] nActiveMaxNote = m_InkiMidiPlayer.getActiveMaxNote();					// 채널별 최대 음
				int[] nActiveChannel = m_InkiMidiPlayer.getActiveChannel();					// 플레이 중인 채널 목록

				for(int nSlot=0; nSlot < nActiveChannelCount; nSlot++){		// 채널 반복					
					Rect rectKey = m_EachLayout.getNthLayout(nActiveChannelCount, nSlot, nWidth, nHeight);
					// The roll strip at the bottom of each rect is excluded from the height the
					// note views may use.
					int nActiveHeight = rectKey.height() -  m_ViewRollNew.getHeight(rectKey.height());
					// Min/max arrays are indexed by channel number, not by slot; nActiveChannel
					// maps each slot to its channel.
					int nActiveMinNote2 = nActiveMinNote[nActiveChannel[nSlot]];
					int nActiveMaxNote2 = nActiveMaxNote[nActiveChannel[nSlot]];
					int nActiveNoteLength2 = m_InkiMidiPlayer.getNoteLength(nActiveMinNote2,nActiveMaxNote2);
					
					// 밝게 표시 할 건지 결정 - 1채널건너 한 번씩만
					if(nSlot % 2 == 1){	
						Square square1 = new Square();
						square1.setPosition(rectKey.left, rectKey.top, rectKey.right, rectKey.bottom);
						square1. setAllColor(0.1f, 0.1f, 0.1f);
						square1.draw(gl, 1.0f);
					}
					
					// Call order sets stacking, since a later draw covers an earlier one. Mode 1
					// puts emotion over impact, and mode 2 puts impact over the emotion fill.
					if(nEIMode == 0)	// 감성 노트 - 채널별 전환
						m_ViewEmotion.drawEach(gl, rectKey, nActiveHeight, nActiveChannel[nSlot], nActiveNoteLength2, nActiveMinNote2, nActiveMaxNote2, false);
					else if(nEIMode == 1){// 감성 + 쌓이는 노트 - 채널별 전환
						m_ViewImpact.drawEach(gl, rectKey, nActiveHeight, nActiveChannel[nSlot], nActiveNoteLength2, nActiveMinNote2, nActiveMaxNote2, nCurrentPlayTimeForImpact, true);
						m_ViewEmotion.drawEach(gl, rectKey, nActiveHeight, nActiveChannel[nSlot], nActiveNoteLength2, nActiveMinNote2, nActiveMaxNote2, false);
					}
					else if(nEIMode == 2){// 쌓이는 노트 + 감성 - 채널별 전환
						m_ViewEmotion.drawEach(gl, rectKey, nActiveHeight, nActiveChannel[nSlot], nActiveNoteLength2, nActiveMinNote2, nActiveMaxNote2, true);// 감성 컬러를 채우고 그 위에 쌓이는 노트 그리기
						m_ViewImpact.drawEach(gl, rectKey, nActiveHeight, nActiveChannel[nSlot], nActiveNoteLength2, nActiveMinNote2, nActiveMaxNote2, nCurrentPlayTimeForImpact, false);
					}												
					else if(nEIMode == 3){// 쌓이는 노트만
						m_ViewImpact.drawEach(gl, rectKey, nActiveHeight, nActiveChannel[nSlot], nActiveNoteLength2, nActiveMinNote2, nActiveMaxNote2, nCurrentPlayTimeForImpact, false);
					}
					// 감성 + 쌓이는 노트 끝

					// 흰색 Roll 그리기
					m_ViewRollNew.drawEach(gl, rectKey, nActiveChannel[nSlot], nActiveNoteLength2, nActiveMinNote2, nActiveMaxNote2);
				}						
			}else{
				//  single 모드 일 때 - 전 채널을 하나의 영역으로 처리하는 모드
				int nMinNote = 0, nMaxNote = 127;		// 전체 음역 기본값
				// Default is the full MIDI range 0 to 127, which is 128 notes, used when NoteMode
				// is 0.
				int nActiveNoteLength= 128;

				if(nNoteMode >= 1){
					nMinNote = m_InkiMidiPlayer.getMinNote();
					nMaxNote = m_InkiMidiPlayer.getMaxNote();
					nActiveNoteLength = m_InkiMidiPlayer.getNoteLength(nMinNote,nMaxNote);
				}

				int nActiveHeight = nHeight -  m_ViewRollNew.getHeight(nHeight);

				if(nEIMode == 0)
					m_ViewEmotion.draw(gl, nWidth, nActiveHeight, nActiveNoteLength, nMinNote, nMaxNote, false);							
				else if(nEIMode == 1){ // 감성 + 쌓이는 노트
					m_ViewImpact.draw(gl, nWidth, nActiveHeight, nActiveNoteLength, nMinNote, nMaxNote, nCurrentPlayTimeForImpact,  true);		// 쌓이는 노트
					m_ViewEmotion.draw(gl, nWidth, nActiveHeight, nActiveNoteLength, nMinNote, nMaxNote, false);
				}
				else if(nEIMode == 2){ // 쌓이는 노트 + 감성
					m_ViewEmotion.draw(gl, nWidth, nActiveHeight, nActiveNoteLength, nMinNote, nMaxNote, true);												
					m_ViewImpact.draw(gl, nWidth, nActiveHeight, nActiveNoteLength, nMinNote, nMaxNote, nCurrentPlayTimeForImpact, false);
				}												
				else if(nEIMode == 3){// 쌓이는 노트만
					m_ViewImpact.draw(gl, nWidth, nActiveHeight, nActiveNoteLength, nMinNote, nMaxNote, nCurrentPlayTimeForImpact, false);
				}

				// 하단 흰색 Roll 그리기 시작
				m_ViewRollNew.draw(gl, nWidth, nHeight, nActiveNoteLength, nMinNote, nMaxNote);
			}			
		}else{
			// Only exactly 4 selects S mode. The light view also takes the tick for its animation.
			if(nEIMode == 4){
				m_ViewSModeNew.draw(gl, nWidth, nHeight, nCurrentPlayTimeForImpact);
			}else{
				m_ViewLight.draw(gl, nWidth, nHeight, nCurrentPlayTimeForImpact, nTick);
			}							
		}
		// 쌓이는 노트와 감성 노트 끝

		// 가사는 맨 위에 그린다.
		if(Option.getInstance().showLyrics()){
			int nActivePlayTime = m_InkiMidiPlayer.getCurrentPosition();		
			m_DisplayLyrics.drawLyrics(gl, nWidth, nHeight, m_InkiMidiPlayer.getActiveLyricsList(), nActivePlayTime);
		}

	}
}
