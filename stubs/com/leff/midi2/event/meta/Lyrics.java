// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.event.meta;

import com.leff.midi2.event.MidiEvent;

public class Lyrics extends MidiEvent {
	private final String m_StrLyric;

	public Lyrics(long lTick, String strLyric) {
		super(lTick);
		m_StrLyric = strLyric;
	}

	public String getLyric() {
		return m_StrLyric;
	}
}
