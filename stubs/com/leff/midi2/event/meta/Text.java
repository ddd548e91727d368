// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.event.meta;

import com.leff.midi2.event.MidiEvent;

public class Text extends MidiEvent {
	private final String m_StrText;

	public Text(long lTick, String strText) {
		super(lTick);
		m_StrText = strText;
	}

	public String getText() {
		return m_StrText;
	}
}
