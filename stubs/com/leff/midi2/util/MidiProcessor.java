// Part of the small working replacement for the MIDI file library (see MidiFile). Plays a
// file's events in real time on its own thread and hands each one to the listeners registered
// for its class.
package com.leff.midi2.util;

import com.leff.midi2.MidiFile;
import com.leff.midi2.MidiTrack;
import com.leff.midi2.event.MidiEvent;
import com.leff.midi2.event.meta.Tempo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class MidiProcessor {
	private final int m_nResolution;
	private final ArrayList<MidiEvent> m_Events = new ArrayList<MidiEvent>();
	private final HashMap<Class<?>, ArrayList<MidiEventListener>> m_Listeners = new HashMap<Class<?>, ArrayList<MidiEventListener>>();
	private int m_nMinNote = 0;
	private int m_nMaxNote = 127;

	private volatile boolean m_bRunning = false;
	private Thread m_Thread = null;
	private int m_nNext = 0;
	private double m_fMs = 0;
	private long m_lTick = 0;
	private int m_nMpqn = 500000;

	public MidiProcessor(MidiFile file) {
		m_nResolution = file.getResolution();
		for (MidiTrack track : file.getTracks()) {
			m_Events.addAll(track.getEvents());
		}
		// A stable sort keeps the file order of events at the same tick.
		Collections.sort(m_Events, new Comparator<MidiEvent>() {
			@Override
			public int compare(MidiEvent a, MidiEvent b) {
				return Long.compare(a.getTick(), b.getTick());
			}
		});

		int[] anChannel = file.getActiveChannel();
		if (anChannel.length > 0) {
			m_nMinNote = 127;
			m_nMaxNote = 0;
			for (int nChannel : anChannel) {
				m_nMinNote = Math.min(m_nMinNote, file.getActiveMinNote()[nChannel]);
				m_nMaxNote = Math.max(m_nMaxNote, file.getActiveMaxNote()[nChannel]);
			}
		}
	}

	public void registerEventListener(MidiEventListener listener, Class<? extends MidiEvent> eventClass) {
		ArrayList<MidiEventListener> list = m_Listeners.get(eventClass);
		if (list == null) {
			list = new ArrayList<MidiEventListener>();
			m_Listeners.put(eventClass, list);
		}
		list.add(listener);
	}

	public int getMinNote() {
		return m_nMinNote;
	}

	public int getMaxNote() {
		return m_nMaxNote;
	}

	public synchronized void start() {
		if (m_bRunning)
			return;
		m_bRunning = true;
		final boolean bFromBeginning = m_nNext == 0;
		m_Thread = new Thread(new Runnable() {
			public void run() {
				play(bFromBeginning);
			}
		});
		m_Thread.start();
	}

	/**
	 * Stops playing and keeps the position, so replayPaused goes on from there.
	 */
	public void stop() {
		Thread thread;
		synchronized (this) {
			m_bRunning = false;
			thread = m_Thread;
			m_Thread = null;
		}
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void pause() {
		stop();
	}

	public void replayPaused() {
		start();
	}

	public void reset() {
		stop();
		m_nNext = 0;
		m_fMs = 0;
		m_lTick = 0;
		m_nMpqn = 500000;
	}

	private void play(boolean bFromBeginning) {
		for (MidiEventListener listener : allListeners())
			listener.onStart(bFromBeginning);

		long lStartWall = System.currentTimeMillis();
		double fStartMs = m_fMs;
		while (m_bRunning && m_nNext < m_Events.size()) {
			MidiEvent event = m_Events.get(m_nNext);
			double fEventMs = m_fMs + (event.getTick() - m_lTick) * (m_nMpqn / 1000.0) / m_nResolution;
			long lWait = (long) (fEventMs - fStartMs) - (System.currentTimeMillis() - lStartWall);
			if (lWait > 0) {
				try {
					Thread.sleep(Math.min(lWait, 10));
				} catch (InterruptedException e) {
					break;
				}
				continue;
			}
			// Only listeners registered for the event's exact class are called here, so a listener
			// registered for MidiEvent.class or ChannelEvent.class gets no events in this stub.
			// The library also passes every event to the listeners registered for MidiEvent.class.
			ArrayList<MidiEventListener> list = m_Listeners.get(event.getClass());
			if (list != null) {
				for (MidiEventListener listener : list)
					listener.onEvent(event, (long) fEventMs);
			}
			if (event instanceof Tempo)
				m_nMpqn = ((Tempo) event).getMpqn();
			m_fMs = fEventMs;
			m_lTick = event.getTick();
			m_nNext++;
		}

		boolean bFinished = m_nNext >= m_Events.size();
		m_bRunning = false;
		for (MidiEventListener listener : allListeners())
			listener.onStop(bFinished);
	}

	private ArrayList<MidiEventListener> allListeners() {
		ArrayList<MidiEventListener> all = new ArrayList<MidiEventListener>();
		for (ArrayList<MidiEventListener> list : m_Listeners.values()) {
			for (MidiEventListener listener : list) {
				if (!all.contains(listener))
					all.add(listener);
			}
		}
		return all;
	}
}
