// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.event;

public class NoteOff extends NoteEvent {
	public NoteOff(long lTick, int nChannel, int nNote, int nVelocity) {
		super(lTick, nChannel, nNote, nVelocity);
	}
}
