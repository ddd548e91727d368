// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.util;

public class MidiUtil {
	/**
	 * Ticks in ms milliseconds at mpqn microseconds per quarter and ppq ticks per quarter.
	 */
	public static double msToTicks(long ms, int mpqn, int ppq) {
		return ms * 1000.0 * ppq / mpqn;
	}
}
