// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.event;

public class NoteAftertouch extends ChannelEvent {
	private final int m_nNote;
	private final int m_nAmount;

	public NoteAftertouch(long lTick, int nChannel, int nNote, int nAmount) {
		super(lTick, nChannel);
		m_nNote = nNote;
		m_nAmount = nAmount;
	}

	public int getNoteValue() {
		return m_nNote;
	}

	public int getAmount() {
		return m_nAmount;
	}
}
