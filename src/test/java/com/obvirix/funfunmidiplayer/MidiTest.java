/*
 * Writes small MIDI files with the Smf builder, loads them with InkiMIDIMain.loadFile and checks
 * what reading produced: note blocks in milliseconds, active channels and note ranges, lyrics
 * grouped into sentences, and what is left after a file that fails to load. blocks opens an impact
 * window from 0 to 100000 ms, longer than any song here, so that every note is in the active list.
 * Times are compared within 3 ms to allow for rounding from ticks to milliseconds.
 */
package com.obvirix.funfunmidiplayer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.*;

/**
 * Reading songs: InkiMIDIMain.loadFile and NoteProcessor on MIDI files written here.
 */
public class MidiTest extends AppTestBase {
	/**
	 * Channel and note must match exactly; start and end may differ by up to 3 ms.
	 */
	private static void assertBlock(NoteProcessor.NoteBlock block, int channel, int note, int startMs, int endMs) {
		assertEquals(channel, block.nChannel);
		assertEquals(note, block.nNote);
		assertEquals("start of " + note, startMs, block.nStartTime, 3);
		assertEquals("end of " + note, endMs, block.nEndTime, 3);
	}

	/**
	 * Every note block of the song, in start order.
	 */
	private static ArrayList<NoteProcessor.NoteBlock> blocks(InkiMIDIMain main) {
		// A window of 0 to 100000 ms holds every note of these short songs; the list is copied so
		// later calls cannot change what the test reads.
		main.restartImpactNote(0, 100000);
		return new ArrayList<>(main.getActiveNoteList());
	}

	/**
	 * launch comes first because the file is written to the activity's cache folder; each call
	 * overwrites t.mid.
	 */
	private InkiMIDIMain load(Smf smf) throws Exception {
		launch();
		InkiMIDIMain main = new InkiMIDIMain();
		main.loadFile(smf.write(new File(activity.getCacheDir(), "t.mid")));
		return main;
	}

	@Test
	public void noteBlocksFollowResolutionAndTempoChanges() throws Exception {
		// Track 1 holds the tempo map, track 2 the notes; 960 ticks a quarter.
		Smf smf = new Smf(960).tempo(0, 500000).tempo(1920, 250000)
				.track().note(0, 960, 2, 60).note(960, 960, 2, 62).note(1920, 960, 2, 64).note(2880, 1920, 2, 65);
		// At 500000 µs a quarter and 960 ticks, tick 960 is 500 ms; from tick 1920 the tempo is
		// 250000, so 960 ticks take 250 ms: note 64 runs 1000 to 1250 and note 65, 1920 ticks
		// long, runs 1250 to 1750.
		InkiMIDIMain main = load(smf);
		ArrayList<NoteProcessor.NoteBlock> blocks = blocks(main);
		assertEquals(4, main.getTotalNote());
		assertBlock(blocks.get(0), 2, 60, 0, 500);
		assertBlock(blocks.get(1), 2, 62, 500, 1000);
		assertBlock(blocks.get(2), 2, 64, 1000, 1250);
		assertBlock(blocks.get(3), 2, 65, 1250, 1750);
		// The first note starts at tick 0.
		assertTrue(main.haveFirstNoteOn());
	}

	@Test
	public void velocityZeroAndAftertouchZeroEndNotesAndRunningStatusIsRead() throws Exception {
		// At 480 ticks a quarter and the default tempo, 480 ticks are 500 ms: note 50 ends at tick
		// 960 by a running-status velocity 0, the aftertouch before note 70's note on makes no
		// block, note 70 ends by an aftertouch of 0 at tick 1440, and notes 72 and 74 end at tick
		// 1920, the channel aftertouch of 0.
		Smf smf = new Smf(480).event(480, 0x91, 50, 90).event(960, 50, 0) // running status, velocity 0
				.event(960, 0xA1, 70, 80).event(960, 0x91, 70, 80).event(1440, 0xA1, 70, 0)
				.event(1440, 0x91, 72, 60).event(1440, 74, 70).event(1920, 0xD1, 0);
		InkiMIDIMain main = load(smf);
		ArrayList<NoteProcessor.NoteBlock> blocks = blocks(main);
		assertEquals(4, blocks.size());
		assertBlock(blocks.get(0), 1, 50, 500, 1000);
		assertBlock(blocks.get(1), 1, 70, 1000, 1500);
		assertBlock(blocks.get(2), 1, 72, 1500, 2000);
		assertBlock(blocks.get(3), 1, 74, 1500, 2000);
		// The velocity comes from the note on, not from the running-status note off.
		assertEquals(90, blocks.get(0).nVelocity);
		// The first note starts at tick 480, not at 0.
		assertFalse(main.haveFirstNoteOn());
	}

	@Test
	public void channelsAndNoteRangesComeFromNotesThatSound() throws Exception {
		// Channel 3 only has a note on of velocity 0 and a controller, so it must not count as
		// active.
		Smf smf = new Smf(480).note(0, 240, 9, 36).note(0, 240, 9, 42).note(240, 240, 0, 60).note(480, 240, 0, 79)
				.event(480, 0x93, 20, 0).event(480, 0xB3, 7, 100);
		InkiMIDIMain main = load(smf);
		assertEquals(2, main.getActiveChannelCount());
		assertArrayEquals(new int[] { 0, 9 }, main.getActiveChannel());
		assertEquals(60, main.getActiveMinNote()[0]);
		assertEquals(79, main.getActiveMaxNote()[0]);
		assertEquals(36, main.getActiveMinNote()[9]);
		assertEquals(42, main.getActiveMaxNote()[9]);
		// The overall range spans all active channels: 36 from the drums, 79 from channel 0.
		assertEquals(36, main.getMinNote());
		assertEquals(79, main.getMaxNote());
	}

	@Test
	public void lyricsComeInOrderAndFormSentences() throws Exception {
		InkiMIDIMain main = load(sung("\\Twin", "kle ", "twin", "kle", "\r", "lit", "tle ", "star"));
		// At 0 ms no lyric is active yet; at 100 ms the first sentence up to the carriage return
		// is, and its third syllable starts at 500 ms.
		main.processLyrics(0);
		assertTrue(main.getActiveLyricsList().isEmpty());
		main.processLyrics(100);
		StringBuilder first = new StringBuilder();
		for (NoteProcessor.LyricsBlock block : main.getActiveLyricsList())
			first.append(block.StrLyrics);
		assertEquals("\\Twinkle twinkle", first.toString());
		assertEquals(500, main.getActiveLyricsList().get(2).nStartTime, 3);

		// At 1200 ms the active lyrics are the next sentence, which begins with the
		// carriage-return syllable.
		main.processLyrics(1200);
		StringBuilder second = new StringBuilder();
		for (NoteProcessor.LyricsBlock block : main.getActiveLyricsList())
			second.append(block.StrLyrics);
		assertEquals("\rlittle star", second.toString());
	}

	@Test
	public void aFileThatIsNotMidiLeavesNoSong() throws Exception {
		// A valid song is loaded first so that the failed loads below must clear its channel.
		InkiMIDIMain main = load(new Smf(480).note(0, 480, 3, 60));
		assertEquals(1, main.getActiveChannelCount());
		File text = new File(activity.getCacheDir(), "notes.mid");
		// A file that starts with MThd but is too short loads without an exception and leaves no
		// channels.
		Files.write(text.toPath(), "MThd is not enough".getBytes());
		main.loadFile(text);
		assertEquals(0, main.getActiveChannelCount());
		File cut = new File(activity.getCacheDir(), "cut.mid");
		byte[] song = new Smf(480).note(0, 480, 3, 60).bytes();
		// Cutting the last 6 bytes makes loadFile throw an IOException, and the earlier song is
		// still gone.
		Files.write(cut.toPath(), java.util.Arrays.copyOf(song, song.length - 6));
		assertThrows(java.io.IOException.class, () -> main.loadFile(cut));
		assertEquals(0, main.getActiveChannelCount());
	}
}
