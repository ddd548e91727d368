package com.obvirix.funfunmidiplayer;

import com.obvirix.funfunmidioption.Option;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;

import static org.junit.Assert.*;

/**
 * The song files around playback: the neighbour or random file of a folder (GetFile) and the
 * copy with an extra first note that is played when a song starts late (Utility).
 */
public class FilesTest extends AppTestBase {
	@Test
	public void previousAndNextStayInTheFolderAndShuffleReachesEveryFile() throws Exception {
		File folder = new File(storage(), "Three");
		for (String name : new String[] { "a.mid", "b.KAR", "c.MID", "d.txt" })
			writeSong(new File(folder, name));
		launch();
		GetFile files = new GetFile();
		String a = folder + "/a.mid", b = folder + "/b.KAR", c = folder + "/c.MID";
		assertEquals(b, files.getNextFile(a));
		assertEquals(c, files.getNextFile(b));
		assertEquals(c, files.getNextFile(c));
		assertEquals(a, files.getPreviousFile(b));
		assertEquals(a, files.getPreviousFile(a));

		Option.getInstance().setPlayShuffle(true);
		HashSet<String> drawn = new HashSet<>();
		for (int i = 0; i < 200; i++) {
			drawn.add(files.getNextFile(a));
			drawn.add(files.getPreviousFile(a));
		}
		assertEquals(new HashSet<>(java.util.List.of(a, b, c)), drawn);

		// Two files: the draw that repeats the current file is made once more.
		new File(folder, "c.MID").delete();
		setStatic(Utility.class, "s_rand", new Random() {
			int n = 0;

			@Override
			public int nextInt(int bound) {
				return n++ % bound;
			}
		});
		assertEquals(b, files.getNextFile(a));
	}

	@Test
	public void aSongThatStartsLateIsPlayedFromACopyWithAFirstNote() throws Exception {
		launch();
		File late = new Smf(480).note(960, 480, 0, 60).write(new File(activity.getCacheDir(), "late.mid"));
		File copy = new File(activity.getCacheDir(), "copy.mid");
		InkiMIDIMain main = new InkiMIDIMain();
		main.loadFile(late);
		assertFalse(main.haveFirstNoteOn());
		Utility.fileCopyWithExtraMidiNew2(late, copy);
		main.loadFile(copy);
		// Format 0 becomes format 1 with a first track of quiet drum notes from tick 0.
		byte[] copied = Files.readAllBytes(copy.toPath());
		assertEquals(1, copied[9]);
		assertEquals(2, copied[11]);
		assertArrayEquals(new int[] { 0, 9 }, main.getActiveChannel());
		assertEquals(0x23, main.getActiveMinNote()[9]);
		assertEquals(0x43, main.getActiveMaxNote()[9]);

		// The other copy appends one quiet track to a format 1 file, a whole chunk.
		File two = new Smf(480).note(0, 480, 0, 60).track().note(0, 480, 1, 62).write(new File(activity.getCacheDir(), "two.mid"));
		Utility.fileCopyWithExtraMidiNew(two, copy);
		assertEquals(3, new com.leff.midi2.MidiFile(copy).getTracks().size());

		// Format 2 files are copied as they are.
		byte[] format2 = Files.readAllBytes(late.toPath());
		format2[9] = 2;
		Files.write(late.toPath(), format2);
		Utility.fileCopyWithExtraMidiNew2(late, copy);
		assertArrayEquals(format2, Files.readAllBytes(copy.toPath()));
	}
}
