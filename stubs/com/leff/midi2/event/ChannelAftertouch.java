// Part of the small working replacement for the MIDI file library (see MidiFile).
package com.leff.midi2.event;

public class ChannelAftertouch extends ChannelEvent {
	private final int m_nAmount;

	public ChannelAftertouch(long lTick, int nChannel, int nAmount) {
		super(lTick, nChannel);
		m_nAmount = nAmount;
	}

	public int getAmount() {
		return m_nAmount;
	}
}
