// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2;

import com.leff.midi2.event.MidiEvent;

import java.util.ArrayList;

/**
 * The events of one MTrk chunk in file order, End of Track last.
 */
public class MidiTrack {
	private final ArrayList<MidiEvent> m_Events = new ArrayList<MidiEvent>();

	void add(MidiEvent event) {
		m_Events.add(event);
	}

	public ArrayList<MidiEvent> getEvents() {
		return m_Events;
	}

	public int getSize() {
		return m_Events.size();
	}
}
