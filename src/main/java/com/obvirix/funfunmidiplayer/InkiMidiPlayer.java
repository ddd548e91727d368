/*
 * Plays one MIDI song at a time through Android's MediaPlayer and keeps the note, emotion, impact
 * and lyrics trackers in InkiMIDIMain aligned with the playback position. Most controls, such as
 * play, pause, stop, rewind, previous song and seek, only set request flags that update() carries
 * out on a later pass. Loading runs on a separate thread, and m_bLoading makes update() return
 * early until the prepared callback, the error callback or a failure path clears it. Between
 * player queries, getCurrentPosition() estimates the position, and the emotion and impact timings
 * add delays and the per-song sync offset to it.
 */
package com.obvirix.funfunmidiplayer;

import android.media.MediaPlayer;
import android.util.Log;

import com.obvirix.funfunmidioption.Option;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;

public class InkiMidiPlayer implements MediaPlayer.OnCompletionListener {

	private InkiMIDIMain m_CMIDIMain = null;
	private MediaPlayer m_CMusicPlayer = null;
	private FileInputStream m_fisMidiFile = null;
    private File m_CTempMidiFile = null;
	private DisplayUINew m_DisplayUI = null;

	private boolean m_bPlayed = false;
    private boolean m_bLoading = false;
	/**
	 * Note range of the loaded song, reset to the full MIDI range 0 to 127 before each load and
	 * replaced by InkiMIDIMain's values once parsing succeeds.
	 */
	private int m_nMinNote = 0;
	private int m_nMaxNote = 127;
	private String m_StrLastFile = null;
	private boolean m_bPaused = false;
	private boolean m_bPostPlayMusic = false;
	private boolean m_bPostPauseMusic = false;
	private boolean m_bPostStopMusic = false;
	private int m_nTimeForImpact = 0;
	/**
	 * Set by playMIDI(File); one update() pass turns it into m_bRequestLoad and the next pass
	 * calls playMIDI(), so a queued song starts loading on the second update after it was queued.
	 */
	private boolean m_bHaveSongToPlay = false;
	private File m_FileToPlay = null;
	private boolean m_bCompletePlay = false;
	private boolean m_bRequestLoad = false;
	private boolean m_bRequestRewind = false;
	private boolean m_bRequestPreviousSong = false;
	private boolean m_bRequestGotoX = false;
	private int m_nGotoXTime = 0;
	/**
	 * Anchor request for getCurrentPosition(): when set, the next call reads the real player
	 * position and stores it with the wall-clock time in m_nStandSongTime and m_lStandTime.
	 */
	private boolean m_bTimerStarted = false;
	private long m_lStandTime = 0;
	private int m_nStandSongTime = 0;
	private long m_lPausedTime = 0;
	/**
	 * Per-song offset in milliseconds added to emotion and impact times, read from and saved to
	 * the song's ".snc" file and changed in steps of 50.
	 */
	private int	m_nSongSync = 0;

	InkiMidiPlayer() {
		m_CMIDIMain = new InkiMIDIMain();
	}

	public void setDisplayUI(DisplayUINew displayUI) {
		m_DisplayUI = displayUI;
	}

	public boolean isPlaying() {
		return m_bPlayed;
	}

	/**
	 * Only queues the file; the load starts from update() two passes later.
	 */
	public void playMIDI(File fileToPlay) {
		m_FileToPlay = fileToPlay;
		m_bHaveSongToPlay = true;
	}

	public void playMIDI() {
		// A request for the path that is already playing, compared ignoring case, is dropped; when
		// nothing is playing the same file is loaded again.
		if (m_bPlayed) {
			if (m_FileToPlay.getPath().compareToIgnoreCase(m_StrLastFile) == 0 ) {
				return;
			}
		}

        // While a load is in progress a further request is ignored rather than queued.
        if (!m_bLoading) {
            m_bLoading = true;
            // Cleared on the caller's thread, so the rest of this update pass leaves the old
            // player alone while the loader thread releases it.
            m_bPlayed = false;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        loadMidiFile();
                    } catch (Exception ex) {
                        m_bLoading = false;
                    }
                }
            }).start();
        }
	}

	private void loadMidiFile() {
		m_bPlayed = false;
		m_bPaused = false;
		m_bPostPlayMusic = false;
		m_bPostPauseMusic = false;
		m_bPostStopMusic = false;
		m_bCompletePlay = false;
		m_nMinNote = 0;
		m_nMaxNote = 127;

		// An empty file never reaches MediaPlayer; m_bCompletePlay makes the next update() stop
		// and show the file list.
		if (m_FileToPlay.length() == 0) {
            m_bLoading = false;
			m_bCompletePlay = true;
			return;
		}

		try {
			// The previous player, stream and temp file are released before anything new is
			// opened, and the MIDI tracker is cleared so notes from the old song are not kept.
			stopMusicAndDeleteTempFile();
			m_CMIDIMain.stopAndClear();
			m_DisplayUI.setDisplayFilename(m_FileToPlay.getName());
			m_DisplayUI.setNoMessage();

			// 마지막 파일명 저장 처리를 한다.
			m_StrLastFile = m_FileToPlay.getPath();
			loadSync(m_FileToPlay);

			// 임시 파일 생성
            m_CTempMidiFile = File.createTempFile("temp0000", ".mid", Utility.getInstance().getContext().getCacheDir());
            m_CTempMidiFile.deleteOnExit();
			Utility.fileCopyWithExtraMidiNew2(m_FileToPlay, m_CTempMidiFile);

			if (m_CTempMidiFile == null) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
				}

				if (m_CTempMidiFile == null) {
					return;
				}
			}

            // Parsing always uses the original file, whichever file the player is given
            // afterwards.
            m_CMIDIMain.loadFile(m_FileToPlay);

			m_nMinNote = m_CMIDIMain.getMinNote();
			m_nMaxNote = m_CMIDIMain.getMaxNote();
			m_DisplayUI.setTouchToZero();
			m_DisplayUI.setTotalNote(m_CMIDIMain.getTotalNote());

			// MediaPlayer gets the original file when InkiMIDIMain reports a first note-on,
			// otherwise the copy written by fileCopyWithExtraMidiNew2.
			if (m_CMIDIMain.haveFirstNoteOn()) {
				m_fisMidiFile = new FileInputStream(m_FileToPlay.getPath());
				m_CMusicPlayer = new MediaPlayer();
				m_CMusicPlayer.setDataSource(m_fisMidiFile.getFD());
			} else {
				m_fisMidiFile = new FileInputStream(m_CTempMidiFile.getPath());
				m_CMusicPlayer = new MediaPlayer();
				m_CMusicPlayer.setDataSource(m_fisMidiFile.getFD());
			}

		    // Playback starts and the position timer is re-anchored only once the player is
		    // prepared; m_bPlayed turning true here is what lets update() drive the trackers.
		    m_CMusicPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					m_DisplayUI.setTotalTime(mp.getDuration());
					mp.start();
					m_bTimerStarted = true;
					m_bPlayed = true;
                    m_bLoading = false;
				}
		    });

		    m_CMusicPlayer.setOnCompletionListener(this);

		    m_CMusicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves the error to MediaPlayer's default handling, which
                    // then calls the completion listener registered above.
                    m_bLoading = false;
                    return false;
				}
		    });

		    m_CMusicPlayer.prepare();
		} catch (IOException ex) {
			System.err.println(ex);
			Log.d("Error", ex.toString());
			// On an I/O failure the copy is rewritten and the existing player is reset and pointed
			// at it for a second attempt; any failure of that attempt is dropped.
			Utility.fileCopyWithExtraMidiNew2(m_FileToPlay, m_CTempMidiFile);

			try {
				m_fisMidiFile.close();
				m_fisMidiFile = new FileInputStream(m_CTempMidiFile.getPath());
				m_CMusicPlayer.reset();
				m_CMusicPlayer.setDataSource(m_fisMidiFile.getFD());
				m_CMusicPlayer.prepare();
			} catch (Exception ex1) {
			}

			m_bLoading = false;
		} catch (IllegalStateException ex2) {
			System.err.println(ex2);
			Log.d("Error", ex2.toString());
            m_bLoading = false;
        }
	}

	/**
	 * Reads the per-song offset from a ".snc" file beside the song, for example "a/song.mid" gives
	 * "a/song.snc". Only a first line of "sync:" and a number is used. Otherwise the offset stays 0.
	 */
	private void loadSync(File midiFile) {
		m_nSongSync = 0;
		String syncFile = midiFile.getPath();
		int dotIndex = syncFile.lastIndexOf('.');
		syncFile = syncFile.substring(0, dotIndex) + ".snc";

		try {
			BufferedReader in = new BufferedReader(new FileReader(syncFile));
			String line = in.readLine();

			if (line != null) {
				if (line.startsWith("sync:")) {
					// The text after "sync:" is trimmed and parsed, so "sync: -150" gives -150; an
					// unparsable number leaves the offset at 0.
					m_nSongSync = Integer.parseInt(line.substring(5).trim());
				}
			}

			in.close();
		} catch (IOException | NumberFormatException ex) {

		}
	}

	/**
	 * Writes the current offset to the ".snc" file beside the last loaded song, refusing when that
	 * file exists and is not a sync file.
	 */
	public void saveSync() {
		if (m_StrLastFile == null)
			return;

		String syncFile = m_StrLastFile;
		int dotIndex = syncFile.lastIndexOf('.');
		syncFile = syncFile.substring(0, dotIndex) + ".snc";

		if (!isSyncFile(syncFile)) {
			Utility.getInstance().showTextLong("Cannot overwrite snc file that does not sync file.");
			return;
		}

		try {
			File syncFileTest = new File(syncFile);
			syncFileTest.createNewFile();
			FileOutputStream fos = new FileOutputStream(syncFileTest);
			OutputStreamWriter out = new OutputStreamWriter(fos);
			out.append("sync:" + Integer.toString(m_nSongSync));
			out.close();
			fos.close();

			// A zero offset is written and then the file is deleted, so a song without an offset
			// keeps no ".snc" file.
			if (m_nSongSync == 0)
				syncFileTest.delete();

			Utility.getInstance().showText("Sync. is saved.");
		} catch (Exception ex) {
			Utility.getInstance().showTextLong("Cannot save the sync file.");
		}
	}

	/**
	 * A missing file counts as writable and gives true; an existing file passes only if its first
	 * line starts with "sync:", and a read error after opening returns the value found so far.
	 */
	private boolean isSyncFile(String syncFile) {
		boolean bSyncFile = false;

		try {
			BufferedReader in = new BufferedReader(new FileReader(syncFile));
			String line = in.readLine();

			if (line != null) {
				if (line.startsWith("sync:")) {
					bSyncFile = true;
				}
			}

			in.close();
			return bSyncFile;
		} catch (FileNotFoundException ex) {
			return true;
		} catch (IOException ex) {
			return bSyncFile;
		}
	}

	/**
	 * Stop, reset and release are each guarded separately so that a player in any state still ends
	 * released and nulled.
	 */
	public void stopMusicAndDeleteTempFile() {
		try {
			m_bPlayed = false;
			m_bPaused = false;

			if (m_CMusicPlayer != null) {
				try {
					m_CMusicPlayer.stop();
				} catch (IllegalStateException ex) {
				}
				if (m_CMusicPlayer != null) {
					try {
						m_CMusicPlayer.reset();
					} catch (Exception ex) {
					}

					if (m_CMusicPlayer != null) {
						m_CMusicPlayer.release();
						m_CMusicPlayer = null;
					}
				}
			}

			if (m_fisMidiFile != null) {
                m_fisMidiFile.close();
                m_fisMidiFile = null;
            }

            if (m_CTempMidiFile != null) {
                m_CTempMidiFile.delete();
                m_CTempMidiFile = null;
            }

            // Every file in the cache directory is deleted, not only the current copy, which also
            // removes copies left by earlier loads.
            File cacheDir = Utility.getInstance().getContext().getCacheDir();

            if (cacheDir != null && cacheDir.isDirectory()) {
                for (File file : cacheDir.listFiles()) {
                    file.delete();
                }
            }
		} catch (IOException ex) {
			Log.d("Error", ex.toString());
		}
	}

	/**
	 * One pass of the control loop, in this order: a pending completion stop, then rewind,
	 * previous-song and seek requests, then song loading, then the display, then at most one
	 * posted play, pause or stop, or else tracker updates for the current position.
	 */
	void update() {
        // Nothing runs while the loader thread owns the player fields.
        if (m_bLoading) return;

		if (m_bCompletePlay) {
			m_bCompletePlay = false;
			stopMusic(true);
		}

		processRewind();
		processPlayPreviousSong();
		checkGotoX();

		if (m_bRequestLoad) {
			m_bRequestLoad = false;
			playMIDI();
		}

		if (m_bHaveSongToPlay) {
			m_bHaveSongToPlay = false;
			m_bRequestLoad = true;
		}

		m_DisplayUI.update();
		// Note decay in InkiMIDIMain is frozen while paused.
		if (!m_bPaused)
			m_CMIDIMain.decreaseNoteTable();

		// Only one posted command runs per pass, checked in the order play, pause, stop; tracker
		// updates happen only on passes with no posted command.
		if (m_bPlayed && m_CMusicPlayer != null) {
			if (m_bPostPlayMusic) {
				m_bPostPlayMusic = false;
				playPausedMusic();
			} else if (m_bPostPauseMusic) {
				m_bPostPauseMusic = false;
				pauseMusic();
			} else if (m_bPostStopMusic) {
				m_bPostStopMusic = false;
				stopMusic(true);
			} else {
				if (m_bPaused)
					m_DisplayUI.setTouched();

				// process emotion note
				if (m_bPlayed) {
					m_CMIDIMain.processEmotionNote(getCurrentPlayTimeForEmotion());

					// process impact note
					m_nTimeForImpact = getCurrentPlayTimeForImpact();
					// Impact notes are looked up over a window from the impact time to that time
					// plus the option's impact range.
					m_CMIDIMain.processTimeRangeForImpact(m_nTimeForImpact, m_nTimeForImpact + Option.getInstance().getImpactRange());

					// process lyrics
					m_CMIDIMain.processLyrics(m_CMusicPlayer.getCurrentPosition());
				}
			}
		}
	}

	/**
	 * The pause moment is recorded so getCurrentPosition() can hold its estimate at that time.
	 */
	public void pauseMusic() {
		if (m_CMusicPlayer != null && m_CMusicPlayer.isPlaying()) {
			m_bPaused = true;
			m_CMusicPlayer.pause();
			m_lPausedTime = System.currentTimeMillis();
		}
	}

	/**
	 * Re-anchoring on resume keeps the paused gap from being counted as played time.
	 */
	public void playPausedMusic() {
		if (m_bPaused) {
			m_bPaused = false;
			m_bTimerStarted = true;

			if (m_CMusicPlayer != null) {
				m_CMusicPlayer.start();
			}
		}
	}

	public void stopMusic(boolean bShowFileList) {
		m_DisplayUI.setTouchToZero();
		stopMusicAndDeleteTempFile();

		if (bShowFileList)
			Utility.getInstance().showFileListView(false);
	}

	public boolean isPaused() {
		return m_bPaused;
	}

	/**
	 * The post methods only set flags; update() acts on them only while a song is playing, so a
	 * post made before that waits.
	 */
	public void postPlay() {
		if (m_bPaused)
			m_bPostPlayMusic = true;
	}

	public void postPause() {
		if (!m_bPaused)
			m_bPostPauseMusic = true;
	}

	public void postStop() {
		m_bPostStopMusic = true;
	}

	public void playOrPause() {
		if (m_CMusicPlayer != null) {
			if (m_bPaused) {
				m_bPostPlayMusic = true;
			} else {
				m_bPostPauseMusic = true;
			}
		}
	}

	public void stopPlay() {
		if (m_CMusicPlayer != null && (m_CMusicPlayer.isPlaying() || m_bPaused)) {
			m_bPostStopMusic = true;
		}
	}

	public void restoreVolume() {
		if (m_CMusicPlayer != null) {
			if (m_CMusicPlayer.isPlaying()) {
				m_CMusicPlayer.setVolume(1.0f, 1.0f);
			}
		}
	}

	/**
	 * Mutes only a player that is currently playing; restoreVolume() undoes it under the same
	 * condition.
	 */
	public void beQuite() {
		if (m_CMusicPlayer != null) {
			if (m_CMusicPlayer.isPlaying()) {
				m_CMusicPlayer.setVolume(0f, 0f);
			}
		}
	}

	/**
	 * With auto-play on, the next song is queued; at the last song in the folder, or with
	 * auto-play off, the next update() stops and shows the file list.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (Option.getInstance().doesPlayNextAuto()) {	
			if (!playNextSong()) {
				m_bCompletePlay = true;
			}
		} else {
			m_bCompletePlay = true;
		}
	}

	public void rewind() {
		m_bRequestRewind = true;
	}

	public void processRewind() {
		if (m_bRequestRewind) {
			m_bRequestRewind = false;
			if (m_CMusicPlayer == null)
				return;
			int nCurrentTime = m_CMusicPlayer.getCurrentPosition();
			// Steps back 5000 ms, clamped at 0: 3200 becomes 0 and 12000 becomes 7000.
			nCurrentTime = Math.max(nCurrentTime - 5000, 0);
			m_CMusicPlayer.seekTo(nCurrentTime);
			m_bTimerStarted = true;

			// After the jump, the emotion, impact and lyrics trackers are restarted from the new
			// time rather than stepped forward.
			m_CMIDIMain.restartEmotionNote(getCurrentPlayTimeForEmotion());
			m_nTimeForImpact = getCurrentPlayTimeForImpact();
			m_CMIDIMain.restartImpactNote(m_nTimeForImpact, m_nTimeForImpact + Option.getInstance().getImpactRange());
			m_CMIDIMain.restartLyrics(nCurrentTime);
		}
	}

	public void forward() {
		if (m_CMusicPlayer != null) {
			int nCurrentTime = m_CMusicPlayer.getCurrentPosition();
			// Moves 5000 ms ahead; here only the timer is re-anchored.
			nCurrentTime = nCurrentTime + 5000;
			m_CMusicPlayer.seekTo(nCurrentTime);
			m_bTimerStarted = true;
		}
	}

	public void playPreviousSong() {
		m_bRequestPreviousSong = true;
	}

	public void processPlayPreviousSong() {
		if (m_bRequestPreviousSong) {
			m_bRequestPreviousSong = false;
			if (m_CMusicPlayer == null)
				return;

			// Within the first 2000 ms the request goes to the previous file in the folder; later
			// it restarts the current song from 0.
			if (m_CMusicPlayer.getCurrentPosition() < 2000) {
				if (m_StrLastFile != null) {
					GetFile file = new GetFile();
					String strCurrentFile = file.getPreviousFile(m_StrLastFile);

					// getPreviousFile handing back the current path is taken to mean this is the
					// first song.
					if (strCurrentFile.compareToIgnoreCase(m_StrLastFile) != 0) {
						playMIDI(new File(strCurrentFile));
					} else {
						m_DisplayUI.setMessage("The first song in the folder.");
					}
				}
			} else {
				m_CMusicPlayer.seekTo(0);
				m_bTimerStarted = true;

				m_CMIDIMain.restartEmotionNote(getCurrentPlayTimeForEmotion());
				m_nTimeForImpact = getCurrentPlayTimeForImpact();
				m_CMIDIMain.restartImpactNote(m_nTimeForImpact, m_nTimeForImpact + Option.getInstance().getImpactRange());
				m_CMIDIMain.restartLyrics(0);
			}
		}
	}

	public boolean playNextSong() {
		if (m_StrLastFile != null) {
			GetFile file = new GetFile();
			String strCurrentFile = file.getNextFile(m_StrLastFile);

			// When getNextFile hands back the current path, this is the last song; returning false
			// lets onCompletion fall back to stopping.
			if (strCurrentFile.compareToIgnoreCase(m_StrLastFile) != 0) {
				playMIDI(new File(strCurrentFile));
				return true;
			} else {
				m_DisplayUI.setMessage("The last song in the folder.");
			}
		}
		return false;
	}

	public void gotoX(int nTime) {
		m_bRequestGotoX = true;
		m_nGotoXTime = nTime;
	}

	public void checkGotoX() {
		if (m_bRequestGotoX) {
			m_bRequestGotoX = false;

			if (m_CMusicPlayer != null) {
				m_CMusicPlayer.seekTo(m_nGotoXTime);
				m_bTimerStarted = true;

				m_CMIDIMain.restartEmotionNote(getCurrentPlayTimeForEmotion());
				m_nTimeForImpact = getCurrentPlayTimeForImpact();
				m_CMIDIMain.restartImpactNote(m_nTimeForImpact, m_nTimeForImpact + Option.getInstance().getImpactRange());
				m_CMIDIMain.restartLyrics(m_nGotoXTime);
			}
		}
	}

	public LinkedList<NoteProcessor.NoteBlock> getActiveNoteList() {
		return m_CMIDIMain.getActiveNoteList();
	}

	/**
	 * Estimates the position without asking the player each frame: after an anchor at song time
	 * 10000, a call 300 ms later returns 10300. While paused, a pause 800 ms after that anchor
	 * holds the result at 10800 however long the pause lasts.
	 */
	public int getCurrentPosition() {
		if (m_bTimerStarted) {
			m_lStandTime = System.currentTimeMillis();
			int nStandTime = m_CMusicPlayer.getCurrentPosition();
			m_nStandSongTime = nStandTime;
			m_bTimerStarted = false;
			return nStandTime;
		}

		if (m_bPaused) {
			return m_nStandSongTime + (int)(m_lPausedTime - m_lStandTime);
		} else {
			long lCURTime = System.currentTimeMillis();
			return m_nStandSongTime + (int) (lCURTime - m_lStandTime);
		}
	}

	private int getCurrentPlayTimeForEmotion() {
		int nCurrentPlayTime = getCurrentPosition();

		// Example: position 10000 with an enabled emotion delay of 200 and a sync of -50 gives
		// 10150.
		if (Option.getInstance().doesUseEmotionDelay() && Option.getInstance().getEmotionDelay() != 0) {
			nCurrentPlayTime += Option.getInstance().getEmotionDelay();
		}

		return nCurrentPlayTime + m_nSongSync;
	}

	public int getCurrentPlayTimeForImpact() {
		int nCurrentPlayTime = getCurrentPosition();

		if (Option.getInstance().doesUseImpactDelay() && Option.getInstance().getImpactDelay() != 0) {
			nCurrentPlayTime += Option.getInstance().getImpactDelay();
		}

		return nCurrentPlayTime + m_nSongSync;
	}

	public int getNoteValue(int nNote, int nChannel) {
		return m_CMIDIMain.getNoteValue(nNote, nChannel);
	}

	public int getMinNote() {
		return m_nMinNote;
	}

	public int getMaxNote() {
		return m_nMaxNote;
	}

	public boolean getRequestLoad() {
		return m_bRequestLoad;
	}

	/**
	 * Inclusive count: ticks 10 to 12 give 3.
	 */
	public int getNoteLength(int nStartTickPulse, int nEndTickPulse) {
		return nEndTickPulse - nStartTickPulse + 1;
	}

	public LinkedList<NoteProcessor.LyricsBlock> getActiveLyricsList() {
		return m_CMIDIMain.getActiveLyricsList();
	}

	public File getFileToPlay() {
		return m_FileToPlay;
	}

	/**
	 * True from the pass that sets m_bRequestLoad until the player is prepared or the load fails.
	 */
	public boolean isLoading() {
		return m_bRequestLoad || m_bLoading;
	}

	public int getSync() {
		return m_nSongSync;
	}

	public void syncPlus() {
		// Synchronise increased by 50msec
		m_nSongSync += 50;
	}

	public void syncMinus() {
		// Synchronise decreased by 50msec
		m_nSongSync -= 50;
	}

	public int getActiveChannelCount() {
		return m_CMIDIMain.getActiveChannelCount();
	}

	public int[] getActiveMinNote() {
		return m_CMIDIMain.getActiveMinNote();
	}

	public int[] getActiveMaxNote() {
		return m_CMIDIMain.getActiveMaxNote();
	}

	public int[] getActiveChannel() {
		return m_CMIDIMain.getActiveChannel();
	}
}
