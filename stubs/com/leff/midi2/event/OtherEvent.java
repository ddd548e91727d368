// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.event;

/**
 * Any event the app does not read: controllers, program changes, pitch bends, sysex, End of
 * Track and the other meta events.
 */
public class OtherEvent extends MidiEvent {
	public OtherEvent(long lTick) {
		super(lTick);
	}
}
