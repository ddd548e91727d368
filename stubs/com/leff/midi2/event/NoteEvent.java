// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.event;

/**
 * What a note-on and a note-off both carry: the note and its velocity.
 */
public abstract class NoteEvent extends ChannelEvent {
	private final int m_nNote;
	private final int m_nVelocity;

	protected NoteEvent(long lTick, int nChannel, int nNote, int nVelocity) {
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
