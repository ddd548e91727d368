/*
 * Holds the playback state for one MIDI file and a per-note, per-channel level table for display.
 * loadFile builds a library MidiProcessor, whose note events reach onEvent and write the table,
 * and a NoteProcessor, whose precomputed note and lyric lists feed the cursor-driven methods. The
 * table can also be filled from the note list by processEmotionNote, and decreaseNoteTable fades
 * it on each call. The cursor methods walk forward through lists they assume are ordered by start
 * time. A successful loadFile must come before start, pause, replayPaused and the process methods.
 */
package com.obvirix.funfunmidiplayer;

import android.util.Log;

import com.leff.midi2.MidiFile;
import com.leff.midi2.event.ChannelAftertouch;
import com.leff.midi2.event.MidiEvent;
import com.leff.midi2.event.NoteAftertouch;
import com.leff.midi2.event.NoteOff;
import com.leff.midi2.event.NoteOn;
import com.leff.midi2.util.MidiEventListener;
import com.leff.midi2.util.MidiProcessor;
import com.obvirix.funfunmidioption.Option;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class InkiMIDIMain implements MidiEventListener {
	/**
	 * Set by a successful loadFile and cleared by stopAndClear.
	 */
	MidiFile m_CMidiFile = null;
	MidiProcessor m_CMidiProcessor = null;
	static int nChannelCount = 16;
	static int nNoteCount = 128;

	/**
	 * Indexed [note][channel] and holding the last velocity or aftertouch level, 0 to 127 for
	 * standard MIDI data.
	 */
	int m_anNote[][] = new int[nNoteCount][nChannelCount];
	int m_anInstrument[] = new int[nChannelCount];
	
	int m_anInstrumentGroup[] = new int[nChannelCount];
	int m_anPositionInstrument[] = new int[nChannelCount];
	int m_anChannelVolume[] = new int[nChannelCount];
	
	private NoteProcessor m_NoteProcessor = null;
	private LinkedList<NoteProcessor.NoteBlock> m_listNote = new LinkedList<NoteProcessor.NoteBlock>();
	private LinkedList<NoteProcessor.LyricsBlock> m_listLyrics = new LinkedList<NoteProcessor.LyricsBlock>();

	/**
	 * Null until the first successful load.
	 */
	private ArrayList<NoteProcessor.NoteBlock> m_arrNoteAll = null;
	private ArrayList<NoteProcessor.LyricsBlock> m_arrLyricsAll = null;
	/**
	 * Index of the next note in m_arrNoteAll not yet added to the impact window.
	 */
	private int m_nStartNote = 0;
	/**
	 * Index of the next note whose velocity processEmotionNote has not yet written into the table.
	 */
	private int m_nEmotionStart = 0;
	
	/**
	 * The current sentence runs from m_nStartLyrics up to m_nEndLyrics. An end of -1 means the
	 * first sentence has not been built yet.
	 */
	private int m_nStartLyrics = 0;
	private int m_nEndLyrics = -1;

	@Override
	public void onEvent(MidiEvent event, long ms) {
		if (event instanceof NoteOn) {
			NoteOn noteOn = (NoteOn) event;
			// The modulo keeps the note index within 0 to 127. The channel is used as given, so it
			// must be 0 to 15.
			int nNote = noteOn.getNoteValue() % nNoteCount;
			int nChannel = noteOn.getChannel();
			m_anNote[nNote][nChannel] = noteOn.getVelocity();
		} else if (event instanceof NoteOff) {
			NoteOff noteOff = (NoteOff) event;
			int nNote = noteOff.getNoteValue() % nNoteCount;
			int nChannel = noteOff.getChannel();
			// The note-off's own velocity is stored, so a note-off with velocity 0 clears the
			// cell.
			m_anNote[nNote][nChannel] = noteOff.getVelocity();
		} else if (event instanceof NoteAftertouch) {
			NoteAftertouch noteAftertouch = (NoteAftertouch) event;
			int nNote = noteAftertouch.getNoteValue() % nNoteCount;
			int nChannel = noteAftertouch.getChannel();
			// The aftertouch amount replaces the level for that note and channel.
			m_anNote[nNote][nChannel] = noteAftertouch.getAmount();
		}
	}

	public int getNoteValue(final int nNote, final int nChannel) {
		return m_anNote[nNote][nChannel];
	}

	public void decreaseNoteTable() {
		// Each call lowers every non-zero cell by the fall-off speed and stops at 0. Example: 100
		// with speed 30 becomes 70, 40, 10 and then 0.
		int nFallOffSpeed = Option.getInstance().getFallOffSpeed();
		for (int i = 0; i < nNoteCount; i++) {
			for (int j = 0; j < nChannelCount; j++) {
				if (m_anNote[i][j] > 0) {
					m_anNote[i][j] -= nFallOffSpeed;
					if (m_anNote[i][j] < 0) {
						m_anNote[i][j] = 0;
					}
				}
			}
		}
	}

	public void loadFile(File midiFile) throws IOException {
		// The previous processor is stopped and reset before it is replaced, so two players never
		// run at once.
		if (this.m_CMidiProcessor != null) {
			this.m_CMidiProcessor.stop();
			this.m_CMidiProcessor.reset();
			this.m_CMidiProcessor = null;
		}
		if (this.m_CMidiFile != null) {
			this.m_CMidiFile = null;
		}
		try {
			this.m_CMidiFile = new MidiFile(midiFile);
		}
		catch (IOException e) {
			System.err.println(e);
			Log.d("Error", e.toString());
			// The error goes on to the caller: no processor exists now, so start(), pause() and
			// replayPaused() need a later successful load.
			throw e;
		}
				
		// Both processors are built only after the file parsed, so a failed load leaves
		// m_CMidiProcessor null.
		this.m_CMidiProcessor = new MidiProcessor(this.m_CMidiFile);
		this.m_NoteProcessor = new NoteProcessor(this.m_CMidiFile);
		this.m_NoteProcessor.process();

		this.m_arrNoteAll = this.m_NoteProcessor.getNoteList();
		this.m_arrLyricsAll = this.m_NoteProcessor.getLyricsList();
		this.m_nEmotionStart = 0;
		this.m_nStartNote = 0;
		this.m_listNote.clear();

		this.m_nStartLyrics = 0;
		this.m_nEndLyrics = -1;
		this.m_listLyrics.clear();
		// Fewer than five lyric events count as none, so processLyrics returns at once for this
		// file.
		if (this.m_arrLyricsAll.size() < 5) {	// too few lyrics
			this.m_arrLyricsAll.clear();		// erase lyrics in that case
		}

		// ---------- Start for Play ----------
		m_CMidiProcessor.registerEventListener(this, NoteOn.class);
		// One listener is registered per event class, and onEvent tells the classes apart by
		// instanceof.
		m_CMidiProcessor.registerEventListener(this, NoteOff.class);
		m_CMidiProcessor.registerEventListener(this, ChannelAftertouch.class);
		m_CMidiProcessor.registerEventListener(this, NoteAftertouch.class);
	}

	public void start() {
		m_CMidiProcessor.start();
		
	}
	
	boolean haveFirstNoteOn () {
		return m_NoteProcessor.haveFirstNoteOn();
	}

	public void stopAndClear() {

		// Unlike loadFile, this keeps the NoteProcessor and the note and lyric lists. It only
		// stops playback and zeroes the level table.
		if (this.m_CMidiProcessor != null) {
			this.m_CMidiProcessor.stop();
			this.m_CMidiProcessor.reset();
			this.m_CMidiProcessor = null;
		}

		if (this.m_CMidiFile != null) {
			this.m_CMidiFile = null;
		}

		for (int i = 0; i < nNoteCount; i++) {
			for (int j = 0; j < nChannelCount; j++) {
				m_anNote[i][j] = 0;
			}
		}
	}

	public int getMinNote () {
		// With nothing loaded, the limits fall back to the full MIDI range of 0 to 127.
		if (this.m_CMidiProcessor != null) {
			return this.m_CMidiProcessor.getMinNote();
		}			
		return 0;
	}
	
	public int getMaxNote () {
		if (this.m_CMidiProcessor != null) {
			return this.m_CMidiProcessor.getMaxNote();
		}			
		return 127;
	}
	
	public int getActiveChannelCount() {
		if (this.m_CMidiFile != null)
			return this.m_CMidiFile.getActiveChannelCount();
		return 0;
	}
	
	public int[] getActiveChannel() {
		// These per-channel arrays are null when no file is loaded.
		if (this.m_CMidiFile != null)
			return this.m_CMidiFile.getActiveChannel();
		return null;
	}
	
	public int[] getActiveMinNote () {
		if (this.m_CMidiFile != null)
			return this.m_CMidiFile.getActiveMinNote();
		return null;
	}
	
	public int[] getActiveMaxNote() {
		if (this.m_CMidiFile != null)
			return this.m_CMidiFile.getActiveMaxNote();
		return null;
	}
	
	

	public void pause() {
		m_CMidiProcessor.pause();
	}

	public void replayPaused() {
		m_CMidiProcessor.replayPaused();
	}
	
	public void drawNote() {
	}

	public void restartEmotionNote(int nTimeStart) {
		// The cursor is rewound and every note up to nTimeStart is replayed in order, so later
		// notes overwrite earlier ones in the same cell.
		m_nEmotionStart = 0;		
		processEmotionNote(nTimeStart);		
	}

	public void processEmotionNote(int nTickTime) {
		// Writes each note starting at or before nTickTime. Example: start times 0, 10 and 20 with
		// tick 15 write two notes and leave the cursor at 2.
		if (m_nEmotionStart < m_arrNoteAll.size()) {
			while (m_nEmotionStart < m_arrNoteAll.size()) {
				if (m_arrNoteAll.get(m_nEmotionStart).nStartTime <= nTickTime) {

					NoteProcessor.NoteBlock nBlock = m_arrNoteAll.get(m_nEmotionStart);
					m_anNote[nBlock.nNote][nBlock.nChannel] = nBlock.nVelocity;													
					m_nEmotionStart++;
				} else {
					break;
				}
			}
		}
	}

	public void restartImpactNote(int nTimeStart, int nTickCanvas) {
		m_nStartNote = 0;
		m_listNote.clear();
		processTimeRangeForImpact(nTimeStart, nTickCanvas);
	}

	public void processTimeRangeForImpact(int nTimeStart, int nTickCanvas) {

		// Notes that ended before the window start are dropped first.
		Iterator<NoteProcessor.NoteBlock> it = m_listNote.iterator();
		while (it.hasNext()) {
			NoteProcessor.NoteBlock nBlock = it.next();
			if (nBlock.nEndTime < nTimeStart) {
				it.remove();
			}
		}
		
		if (m_nStartNote < m_arrNoteAll.size()) {
			while (m_nStartNote < m_arrNoteAll.size()) {

				// Notes are added while their start is strictly before nTickCanvas. The list then
				// holds notes that overlap nTimeStart up to that tick.
				if (m_arrNoteAll.get(m_nStartNote).nStartTime < nTickCanvas) {
					
					m_listNote.add(m_arrNoteAll.get(m_nStartNote));
					m_nStartNote++;
				} else {
					break;
				}
			}
		}
	}

	public LinkedList<NoteProcessor.NoteBlock> getActiveNoteList() {
		// The live list is returned, so later process calls change what the caller holds.
		return m_listNote;
	}

	public int getTotalNote() {
		if (m_arrNoteAll != null)
			return m_arrNoteAll.size();
		return 0;
	}
	
	/**
	 * This method processes lyrics in m_arrLyricsAll and add into m_listLyrics active line.
	 * @param nTickTime current tick time playing now
	 */
	public void processLyrics(int nTickTime) {
		if (this.m_arrLyricsAll.size() == 0)
			return;
		if (this.m_nEndLyrics == -1)	// Init end for first
		{
			// The first sentence ends at the first "\r" entry or the first entry starting with a
			// backslash, counting from index 0.
			this.m_nEndLyrics = getNextSentance(0);
			addSentace();
		}

		while (this.m_arrLyricsAll.get(this.m_nEndLyrics).nStartTime < nTickTime) // move on once playback passes the end of the current sentence
		{
			// Stopping at the last index keeps the get in the loop condition in range.
			if (this.m_nEndLyrics >= this.m_arrLyricsAll.size() - 1)
				break; // Reach Limit
			// The next sentence starts at the separator itself. Example:
			// ["La","la","\r","Do","re"] first shows La and la. After the "\r" start time passes,
			// it shows "\r", Do and re, because the end falls back to the last index.
			this.m_nStartLyrics = this.m_nEndLyrics;
			this.m_nEndLyrics = getNextSentance(m_nStartLyrics + 1);
			addSentace();
		}		
	}
	
	private int getNextSentance(int index) {
		for (int i = index; i < this.m_arrLyricsAll.size(); i++) {
			if (this.m_arrLyricsAll.get(i).StrLyrics.compareTo("\r") == 0 ||
				this.m_arrLyricsAll.get(i).StrLyrics.startsWith("\\")) {
				return i;
			}
		}
		// With no separator left, the sentence runs to the last entry.
		return this.m_arrLyricsAll.size() - 1;		
	}
	
	private void addSentace() {
		this.m_listLyrics.clear();
		for (int i = this.m_nStartLyrics; i < this.m_nEndLyrics; i++) {
			this.m_listLyrics.add(this.m_arrLyricsAll.get(i));
		}
		// The loop excludes the end index, so the final entry is added only when it closes the
		// whole lyric list.
		if (this.m_nEndLyrics == this.m_arrLyricsAll.size() - 1) {
			this.m_listLyrics.add(this.m_arrLyricsAll.get(this.m_nEndLyrics));
		}
	}

	public LinkedList<NoteProcessor.LyricsBlock> getActiveLyricsList() {
		return m_listLyrics;
	}

	public void restartLyrics(int nTimeStart) {
		// Resetting the end to -1 makes the next processLyrics rebuild the first sentence.
		this.m_nStartLyrics = 0;
		this.m_nEndLyrics = -1;
	}

	@Override
	public void onStart(boolean fromBeginning) {

	}

	@Override
	public void onStop(boolean finished) {
	}
}
