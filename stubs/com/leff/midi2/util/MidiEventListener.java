// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.util;

import com.leff.midi2.event.MidiEvent;

public interface MidiEventListener {
	void onStart(boolean fromBeginning);

	void onEvent(MidiEvent event, long ms);

	void onStop(boolean finished);
}
