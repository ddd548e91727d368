// Small working replacement for the MIDI file library that the app was built on (no registry
// serves it). Reads a Standard MIDI File in pure Java: header, MTrk chunks, delta times,
// running status, channel, meta and sysex events. Written from the app's calls alone.
package com.leff.midi2;

import com.leff.midi2.event.ChannelAftertouch;
import com.leff.midi2.event.NoteAftertouch;
import com.leff.midi2.event.NoteOff;
import com.leff.midi2.event.NoteOn;
import com.leff.midi2.event.OtherEvent;
import com.leff.midi2.event.meta.Lyrics;
import com.leff.midi2.event.meta.Tempo;
import com.leff.midi2.event.meta.Text;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class MidiFile {
	private final ArrayList<MidiTrack> m_Tracks = new ArrayList<MidiTrack>();
	private int m_nResolution;
	private final int[] m_anActiveMinNote = new int[16];
	private final int[] m_anActiveMaxNote = new int[16];
	private final boolean[] m_abActive = new boolean[16];

	private byte[] m_Data;
	private int m_nPos;

	public MidiFile(File file) throws IOException {
		m_Data = Files.readAllBytes(file.toPath());
		if (m_Data.length < 14 || !readId().equals("MThd"))
			throw new IOException("Not a MIDI file: " + file.getName());
		int nHeaderLength = readInt(4);
		if (nHeaderLength < 6)
			throw new IOException("Bad MIDI header");
		int nHeaderEnd = m_nPos + nHeaderLength;
		readInt(2); // format
		readInt(2); // track count: the MTrk chunks themselves are counted
		int nDivision = readInt(2);
		if ((nDivision & 0x8000) != 0) {
			// SMPTE timing: frames per second times ticks per frame, taken as ticks per quarter at
			// the default tempo of half a second per quarter.
			nDivision = (256 - (nDivision >> 8)) * (nDivision & 0xFF) / 2;
		}
		if (nDivision <= 0)
			throw new IOException("Bad MIDI resolution");
		m_nResolution = nDivision;
		m_nPos = nHeaderEnd;

		for (int i = 0; i < 16; i++) {
			m_anActiveMinNote[i] = 127;
		}
		while (m_nPos + 8 <= m_Data.length) {
			String strId = readId();
			int nLength = readInt(4);
			if (nLength < 0 || m_nPos + nLength > m_Data.length)
				throw new IOException("Truncated MIDI chunk");
			int nEnd = m_nPos + nLength;
			if (strId.equals("MTrk"))
				m_Tracks.add(readTrack(nEnd));
			m_nPos = nEnd;
		}
		for (int i = 0; i < 16; i++) {
			if (!m_abActive[i]) {
				m_anActiveMinNote[i] = 0;
				m_anActiveMaxNote[i] = 127;
			}
		}
		m_Data = null;
	}

	private MidiTrack readTrack(int nEnd) throws IOException {
		MidiTrack track = new MidiTrack();
		long lTick = 0;
		int nStatus = 0;
		while (m_nPos < nEnd) {
			lTick += readVariable(nEnd);
			int nByte = readByte(nEnd);
			if (nByte >= 0x80) {
				nStatus = nByte;
				if (nStatus < 0xF0)
					nByte = readByte(nEnd);
			} else if (nStatus == 0 || nStatus >= 0xF0) {
				throw new IOException("Data byte without status");
			}
			int nChannel = nStatus & 0x0F;
			switch (nStatus & 0xF0) {
				case 0x80:
					track.add(new NoteOff(lTick, nChannel, nByte, readByte(nEnd)));
					break;
				case 0x90:
					NoteOn noteOn = new NoteOn(lTick, nChannel, nByte, readByte(nEnd));
					if (noteOn.getVelocity() > 0) {
						m_abActive[nChannel] = true;
						m_anActiveMinNote[nChannel] = Math.min(m_anActiveMinNote[nChannel], nByte);
						m_anActiveMaxNote[nChannel] = Math.max(m_anActiveMaxNote[nChannel], nByte);
					}
					track.add(noteOn);
					break;
				case 0xA0:
					track.add(new NoteAftertouch(lTick, nChannel, nByte, readByte(nEnd)));
					break;
				case 0xD0:
					track.add(new ChannelAftertouch(lTick, nChannel, nByte));
					break;
				// Program change, controller and pitch bend events become bare OtherEvents with
				// only their tick in this stub, whereas the leff MIDI library gives them their own
				// event classes (ProgramChange, Controller, PitchBend) with their data.
				case 0xC0:
					track.add(new OtherEvent(lTick));
					break;
				case 0xB0:
				case 0xE0:
					readByte(nEnd);
					track.add(new OtherEvent(lTick));
					break;
				default:
					if (nStatus == 0xFF) {
						int nType = readByte(nEnd);
						byte[] data = readBytes(readVariable(nEnd), nEnd);
						if (nType == 0x51 && data.length == 3) {
							track.add(new Tempo(lTick, (data[0] & 0xFF) << 16 | (data[1] & 0xFF) << 8 | (data[2] & 0xFF)));
						} else if (nType == 0x05) {
							track.add(new Lyrics(lTick, new String(data)));
						} else if (nType == 0x01) {
							track.add(new Text(lTick, new String(data)));
						} else {
							track.add(new OtherEvent(lTick));
							if (nType == 0x2F)
								return track;
						}
					} else if (nStatus == 0xF0 || nStatus == 0xF7) {
						readBytes(readVariable(nEnd), nEnd);
						track.add(new OtherEvent(lTick));
					} else {
						throw new IOException("Bad MIDI status byte");
					}
					break;
			}
		}
		// A track without End of Track gets one, so that it always ends the event list.
		track.add(new OtherEvent(lTick));
		return track;
	}

	private String readId() {
		String strId = new String(m_Data, m_nPos, 4, StandardCharsets.ISO_8859_1);
		m_nPos += 4;
		return strId;
	}

	private int readInt(int nBytes) {
		int nValue = 0;
		for (int i = 0; i < nBytes; i++) {
			nValue = nValue << 8 | (m_Data[m_nPos++] & 0xFF);
		}
		return nValue;
	}

	private int readByte(int nEnd) throws IOException {
		if (m_nPos >= nEnd)
			throw new IOException("Truncated MIDI track");
		return m_Data[m_nPos++] & 0xFF;
	}

	private byte[] readBytes(int nLength, int nEnd) throws IOException {
		if (nLength < 0 || m_nPos + nLength > nEnd)
			throw new IOException("Truncated MIDI event");
		byte[] data = new byte[nLength];
		System.arraycopy(m_Data, m_nPos, data, 0, nLength);
		m_nPos += nLength;
		return data;
	}

	private int readVariable(int nEnd) throws IOException {
		int nValue = 0;
		for (int i = 0; i < 4; i++) {
			int nByte = readByte(nEnd);
			nValue = nValue << 7 | (nByte & 0x7F);
			if ((nByte & 0x80) == 0)
				return nValue;
		}
		throw new IOException("Bad variable-length number");
	}

	public ArrayList<MidiTrack> getTracks() {
		return m_Tracks;
	}

	public int getResolution() {
		return m_nResolution;
	}

	public int getActiveChannelCount() {
		return getActiveChannel().length;
	}

	/**
	 * The channels that hold a note-on with velocity above 0, in ascending order.
	 */
	public int[] getActiveChannel() {
		int nCount = 0;
		int[] anChannel = new int[16];
		for (int i = 0; i < 16; i++) {
			if (m_abActive[i])
				anChannel[nCount++] = i;
		}
		return Arrays.copyOf(anChannel, nCount);
	}

	/**
	 * Indexed by channel; a channel without notes spans the whole range 0 to 127.
	 */
	public int[] getActiveMinNote() {
		return m_anActiveMinNote;
	}

	public int[] getActiveMaxNote() {
		return m_anActiveMaxNote;
	}
}
