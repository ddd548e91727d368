// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.event.meta;

import com.leff.midi2.event.MidiEvent;

public class Tempo extends MidiEvent {
	private final int m_nMpqn;

	public Tempo(long lTick, int nMpqn) {
		super(lTick);
		m_nMpqn = nMpqn;
	}

	/**
	 * Microseconds per quarter note.
	 */
	public int getMpqn() {
		return m_nMpqn;
	}
}
