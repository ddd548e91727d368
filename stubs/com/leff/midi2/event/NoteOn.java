// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.event;

public class NoteOn extends ChannelEvent {
	private final int m_nNote;
	private final int m_nVelocity;

	public NoteOn(long lTick, int nChannel, int nNote, int nVelocity) {
		super(lTick, nChannel);
		m_nNote = nNote;
		m_nVelocity = nVelocity;
	}

	public int getNoteValue() {
		return m_nNote;
	}

	public int getVelocity() {
		return m_nVelocity;
	}
}
