// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.event;

public abstract class ChannelEvent extends MidiEvent {
	private final int m_nChannel;

	protected ChannelEvent(long lTick, int nChannel) {
		super(lTick);
		m_nChannel = nChannel;
	}

	public int getChannel() {
		return m_nChannel;
	}
}
