/*
 * Turns a parsed MIDI file into note spans and lyric entries, each stamped in milliseconds from
 * the start. process() clears the first-note flag, then findEachNoteBlock walks all tracks
 * together on a simulated millisecond clock. It pairs each note start with the event that ends it
 * to make a NoteBlock, and records lyric and text meta events as LyricsBlock entries. sortBlock
 * then orders the notes by start time, and checkFirstNoteOn sets the flag when the earliest note
 * begins within 10 ms. The getters hand out the member lists themselves, so read them after
 * process().
 */
package com.obvirix.funfunmidiplayer;

import android.os.Environment;
import android.util.SparseArray;

import com.leff.midi2.MidiFile;
import com.leff.midi2.MidiTrack;
import com.leff.midi2.event.ChannelAftertouch;
import com.leff.midi2.event.MidiEvent;
import com.leff.midi2.event.NoteAftertouch;
import com.leff.midi2.event.NoteOff;
import com.leff.midi2.event.NoteOn;
import com.leff.midi2.event.meta.Lyrics;
import com.leff.midi2.event.meta.Tempo;
import com.leff.midi2.event.meta.Text;
import com.leff.midi2.util.MidiUtil;
import com.obvirix.funfunmidioption.Option;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

	public class NoteProcessor
	{
		public class NoteBlock
		{
			/**
			 * Both times are milliseconds on the simulated clock in findEachNoteBlock; the end
			 * time is when the ending event for this channel and note was reached.
			 */
			NoteBlock(byte nChannel,byte nNote,byte nVelocity,int nStartTime,int nEndTime)
			{
				this.nChannel=nChannel;
				this.nNote=nNote;
				this.nVelocity=nVelocity;
				this.nStartTime=nStartTime;
				this.nEndTime=nEndTime;
			}
			
			byte nChannel;		//channel
			byte nNote;			//note number
			byte nVelocity;		//velocity
			int nStartTime;		//start time
			int nEndTime;		//end time
		}
		
		public class LyricsBlock
		{
			/**
			 * The start time is the millisecond clock value at which the lyric or text event was
			 * reached.
			 */
			LyricsBlock(int nStartTime,String Lyrics)
			{
				this.nStartTime=nStartTime;
				this.StrLyrics=Lyrics;
			}
			int nStartTime;
			String StrLyrics;
		}
		
	//member variables
	private MidiFile m_MidiFile;
	private ArrayList<NoteBlock> m_arrNoteBlock = new ArrayList<NoteBlock>();
	private ArrayList<LyricsBlock> m_arrLyricsBlock = new ArrayList<LyricsBlock>();
	/**
	 * Only checkFirstNoteOn sets this to true, and process() resets it first.
	 */
	private boolean m_bHaveFirstNoteOn = false;
		
	//public functions
	public NoteProcessor(MidiFile MF)
	{
		m_MidiFile = MF;
	}
	public ArrayList<NoteBlock> getNoteList()
	{
		return m_arrNoteBlock;
	}
	public ArrayList<LyricsBlock> getLyricsList()
	{
		return m_arrLyricsBlock;
	}
	/**
	 * Sorting must come before checkFirstNoteOn, because that check reads only element 0 as the
	 * earliest note.
	 */
	public void process()
	{
		m_bHaveFirstNoteOn = false;
		findEachNoteBlock();
		sortBlock();
		checkFirstNoteOn();
	}
	boolean haveFirstNoteOn()
	{
		return m_bHaveFirstNoteOn;
	}
	
	//private member functions
	private void findEachNoteBlock()
	{		
		//data preprocessing for process
		ArrayList<MidiTrack> tracks = m_MidiFile.getTracks();
		// Each track gets one iterator plus one look-ahead event in currentEvents[i]; a track with
		// no events starts as null and is skipped by the event loop.
		ArrayList<Iterator<MidiEvent>> listIterators = new ArrayList<Iterator<MidiEvent>>();
		MidiEvent[] currentEvents = new MidiEvent[tracks.size()];
		for (int i = 0; i < tracks.size(); i++) {
			listIterators.add(tracks.get(i).getEvents().iterator());
			if (listIterators.get(i).hasNext()) {
				currentEvents[i] = listIterators.get(i).next();
			}
		}
		// Every NoteBlock needs its own NoteOn event, so the total event count across tracks is an
		// upper bound that serves as the list's capacity.
		int nCountNote = 0;
		for (int i = 0; i < tracks.size(); i++)
		{
			nCountNote += tracks.get(i).getSize();
		}
		m_arrNoteBlock = new ArrayList<NoteBlock>(nCountNote);
		
		//for process
		double FTime = 0;
		double tickDelta = 0;
		long msPassed = 0;
		long msLast = 0;
		long msDelta = 0;
		// 500000 microseconds per quarter note is the MIDI default tempo, used until a Tempo event
		// arrives.
		int tempo = 500000;
		// Resolution is ticks per quarter note, which msToTicks needs together with the tempo.
		int tickTime = m_MidiFile.getResolution();

		class noteStartData
		{
			int nStartTime;
			int nStartVelocity;

			noteStartData(int nStartTime,int nStartVelocity)
			{
				this.nStartTime = nStartTime;
				this.nStartVelocity = nStartVelocity;
			}
		};

		// There is one map per MIDI channel (0 to 15), keyed by note number. A second start of the
		// same note before it ends overwrites the first, so only the latest start is paired.
		class noteOnData
		{
			SparseArray<noteStartData> mapNoteOn = new SparseArray<noteStartData>();
		};

		noteOnData arrNoteOnData[] = new noteOnData[16];
		for(int i=0;i<16;i++) arrNoteOnData[i] = new noteOnData();

		//for lyrics
		String strCharSet = "default";
		// A charset option of "default" (any case) or an empty string keeps lyrics as the library
		// returned them; any other value makes them be re-decoded.
		boolean bUseDefaultEncoding = true;

		if (Option.getInstance().getCharset().compareToIgnoreCase("default") != 0) {
			strCharSet = Option.getInstance().getCharset();
			if (strCharSet.length() > 0) bUseDefaultEncoding = false;
		}
		
		// The clock steps one millisecond at a time and converts the time since the last pass into
		// ticks. At tempo 500000 and resolution 480, 1 ms gives 0.96 ticks and is skipped, while 2
		// ms gives 1.92 ticks, so FTime advances about two ticks per pass.
		while (true)
		{
		    msDelta = (msPassed - msLast);
		    // The whole delta is converted at the current tempo, so a tempo change read in this
		    // pass applies from the next pass.
		    tickDelta = MidiUtil.msToTicks (msDelta, tempo, tickTime);
		    // advance time until at least one tick has elapsed
		    if(tickDelta < 1.0)
		    {
		    	msPassed++;
		    	continue;
		    }
		    FTime = FTime + tickDelta;

		    // Process next event
		    for (int i = 0; i < tracks.size(); i++) 
			{				
				// All events of this track that are now due get the same msPassed timestamp,
				// however far apart their ticks are.
				while (currentEvents[i] != null && currentEvents[i].getTick() <= FTime)
				{					
					if(currentEvents[i].getClass().equals(NoteOn.class))
					{	
						NoteOn CNoteOn = (NoteOn)currentEvents[i];							
						int channel = CNoteOn.getChannel();
						// A NoteOn with velocity zero is treated as the end of the note, the same
						// as a NoteOff.
						if(CNoteOn.getVelocity() == 0)	// for event note on with velocity zero
						{
							int note = CNoteOn.getNoteValue();
							noteStartData CNoteStart = arrNoteOnData[channel].mapNoteOn.get(note);
							if(CNoteStart != null)
							{
								// The block takes its velocity from the starting event, not from
								// the event that ends it.
								m_arrNoteBlock.add(new NoteBlock((byte)channel, (byte)note, (byte)CNoteStart.nStartVelocity, CNoteStart.nStartTime, (int)msPassed));
								arrNoteOnData[channel].mapNoteOn.remove(note);
							}
						}
							
						else arrNoteOnData[channel].mapNoteOn.put(CNoteOn.getNoteValue(), new noteStartData((int)msPassed, CNoteOn.getVelocity()));						
					}
					else if(currentEvents[i].getClass().equals(NoteOff.class))
					{
						NoteOff CNoteOff = (NoteOff)currentEvents[i];
						int channel = CNoteOff.getChannel();
						int note = CNoteOff.getNoteValue();
						// A NoteOff with no open start for this channel and note is ignored.
						noteStartData CNoteStart = arrNoteOnData[channel].mapNoteOn.get(note);
						if(CNoteStart != null)
						{
							m_arrNoteBlock.add(new NoteBlock((byte)channel, (byte)note, (byte)CNoteStart.nStartVelocity, CNoteStart.nStartTime, (int)msPassed));
							arrNoteOnData[channel].mapNoteOn.remove(note);
						}							
					}
					else if(currentEvents[i].getClass().equals(NoteAftertouch.class))	// zero amount ends the note
					{
						NoteAftertouch CNoteAftertouch = (NoteAftertouch)currentEvents[i];
						int channel = CNoteAftertouch.getChannel();
						int note = CNoteAftertouch.getNoteValue();

						if(CNoteAftertouch.getAmount() == 0)
						{
							noteStartData CNoteStart = arrNoteOnData[channel].mapNoteOn.get(note);
							if(CNoteStart != null)
							{
								m_arrNoteBlock.add(new NoteBlock((byte)channel, (byte)note, (byte)CNoteStart.nStartVelocity, CNoteStart.nStartTime, (int)msPassed));
								arrNoteOnData[channel].mapNoteOn.remove(note);
							}
						}							
					}
					else if(currentEvents[i].getClass().equals(ChannelAftertouch.class))	// zero amount ends all notes of the channel
					{
						ChannelAftertouch CChannelAftertouch = (ChannelAftertouch)currentEvents[i];
						int channel = CChannelAftertouch.getChannel();

						if(CChannelAftertouch.getAmount() == 0)
						{
							// Scans every possible note number 0 to 127 so that every note still
							// open on the channel is closed.
							for(int j=0;j<128;j++)
							{
								noteStartData CNoteStart = arrNoteOnData[channel].mapNoteOn.get(j);
								if(CNoteStart != null)
								{
									m_arrNoteBlock.add(new NoteBlock((byte)channel, (byte)j, (byte)CNoteStart.nStartVelocity, CNoteStart.nStartTime, (int)msPassed));
									arrNoteOnData[channel].mapNoteOn.remove(j);
								}
							}
						}							
					}
					else if(currentEvents[i].getClass().equals(Tempo.class))
					{
						Tempo CTempo = (Tempo)currentEvents[i];
						tempo = CTempo.getMpqn();
					}
					else if(currentEvents[i].getClass().equals(Lyrics.class))
					{
						Lyrics CLyrics = (Lyrics) currentEvents[i];
						// The default path stores the lyric string unchanged.
						if(bUseDefaultEncoding)
							m_arrLyricsBlock.add(new LyricsBlock((int)msPassed, CLyrics.getLyric()));
						else
						{
							try {
								// getBytes() encodes with the platform default charset, and the
								// bytes are then decoded with the chosen charset. An unknown
								// charset name falls back to the unchanged lyric.
								m_arrLyricsBlock.add(new LyricsBlock((int)msPassed, new String(CLyrics.getLyric().getBytes(),strCharSet)));
							} catch (UnsupportedEncodingException e) {
								m_arrLyricsBlock.add(new LyricsBlock((int)msPassed, CLyrics.getLyric()));
								e.printStackTrace();
							}
						}							
					}
					else if(currentEvents[i].getClass().equals(Text.class))
					{
						Text CText = (Text) currentEvents[i];
						// Text events go into the same list as lyrics and are never re-decoded.
						m_arrLyricsBlock.add(new LyricsBlock((int) msPassed, CText.getText()));
					}
				
					// Fetching the next event here lets the while loop keep consuming this track
					// while events are due.
					if (listIterators.get(i).hasNext())
					{						
						currentEvents[i] = listIterators.get(i).next();
					} 
					else
					{
						currentEvents[i] = null;
					}
				}
			}
		    
		    // The outer loop stops once no track iterator reports another event; notes still open
		    // at that point produce no block.
		    boolean anythingLeft = false;
			for (int i = 0; i < tracks.size(); i++) 
			{
				if (listIterators.get(i).hasNext()) 
				{
					anythingLeft = true;
					break;
				}
			}
		    if (!anythingLeft) 
		    {
		        break;
		    }
		    // The next delta is measured from this pass, so events are only processed after at
		    // least another tick of time.
		    msLast = msPassed;
		}
	}	
	/**
	 * Appends the text and a line break to a log file at the root of external storage, creating
	 * the file if it is absent; IO errors are only printed.
	 */
	public void appendLog(String text)
	{
		File logFile = new File(Environment.getExternalStorageDirectory().getPath()+"/log.file");
		if (!logFile.exists())
		{
			try
			{
				logFile.createNewFile();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			//BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
			buf.append(text);
			buf.newLine();
			buf.close();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Collections.sort is stable, so notes with equal start times keep the order in which they
	 * were closed.
	 */
	private void sortBlock()
	{
		//sort start time
		class sortByTime implements Comparator<NoteBlock>
		{
			@Override
			public int compare(NoteBlock arg0, NoteBlock arg1) 
			{
				if(arg0.nStartTime < arg1.nStartTime)
					return -1;
				else if(arg0.nStartTime == arg1.nStartTime)
						return 0;
				else return 1;
			}		
		}
		Collections.sort(m_arrNoteBlock, new sortByTime());
	}
	private void checkFirstNoteOn()
	{
		// An empty note list leaves the flag false.
		if(m_arrNoteBlock.size() > 0)
		{
			if(m_arrNoteBlock.get(0).nStartTime < 10)	// near zero
					{
						m_bHaveFirstNoteOn = true;
					}
		}
	}
}
