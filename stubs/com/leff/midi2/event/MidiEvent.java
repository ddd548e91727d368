// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.event;

public abstract class MidiEvent {
	private final long m_lTick;

	protected MidiEvent(long lTick) {
		m_lTick = lTick;
	}

	/**
	 * Absolute tick from the start of the track.
	 */
	public long getTick() {
		return m_lTick;
	}
}
