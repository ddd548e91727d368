/*
 * Plays MIDI files end to end in a launched MainActivity: songs are written to storage, started
 * from the sample list, the browser or playMIDIFromDownload, and awaited with waitForPlaying. The
 * overlay is driven by taps at screen coordinates on m_TopView, and its state is read from private
 * fields by reflection. The player's MediaPlayer is reached the same way, and its Robolectric
 * shadow reports position, volume and whether it really plays. Option is a shared singleton that
 * both overlay taps and direct setters change, and the recorded GL calls show the order of
 * drawing.
 */
package com.obvirix.funfunmidiplayer;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.obvirix.cocos2d.Texture2D;
import com.obvirix.funfunmidioption.Option;
import com.obvirix.host.GL10StandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing songs end to end: lists, MediaPlayer, frames, the touch overlay and song end (jobs J7
 * to J9 and J14 to J19).
 */
public class PlayTest extends AppTestBase {
	/**
	 * Set by playFromBrowser; tests that never call it leave it null.
	 */
	private File folder;

	/**
	 * Reached by reflection through the player's private field, so renaming that field breaks
	 * every media check.
	 */
	private ShadowMediaPlayer media() {
		return shadowOf((MediaPlayer) field(player(), "m_CMusicPlayer"));
	}

	private DisplayUINew overlay() {
		return (DisplayUINew) field(activity.m_MainView, "m_DisplayUI");
	}

	/**
	 * Three songs a.mid, b.mid, c.midi in one folder, opened in the browser; the named one plays.
	 */
	private void playFromBrowser(String name) throws Exception {
		folder = new File(storage(), "Album");
		for (String song : new String[] { "a.mid", "b.mid", "c.midi" })
			writeSong(new File(folder, song));
		launch();
		// Set after launch so that the browser opens this folder.
		Option.getInstance().setStartupPath(folder.getPath());
		click(R.id.buttonBrowse);
		ListView list = activity.findViewById(R.id.listViewBrowse);
		for (int i = 0; i < list.getCount(); i++) {
			if (((MidiFileFolder) list.getItemAtPosition(i)).getDisplayName().equals(name))
				ListsTest.tap(list, i);
		}
		waitForPlaying();
	}

	/**
	 * An event of as many fingers as coordinate pairs, the last of them the one that moved.
	 */
	private static MotionEvent fingers(int action, int... xy) {
		// One pointer per coordinate pair; an odd trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The pointer index n - 1 is shifted into the action, so the last pair is the finger that
		// went down: three pairs with ACTION_POINTER_DOWN give 2 << 8 | 5 = 0x205.
		return MotionEvent.obtain(0, 0, action | (n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private void tap(int x, int y) {
		activity.m_TopView.touchDown(x, y);
		activity.m_TopView.touchUp(x, y);
		// The asserts that follow each tap rely on this one frame having run.
		frame();
	}

	@Test
	public void aTapInTheSampleListOrTheBrowserPlaysThatFile() throws Exception {
		launch();
		click(R.id.buttonSamples);
		ListsTest.tap(activity.findViewById(R.id.listViewSamples), 0);
		waitForPlaying();
		File sample = activity.m_SampleListViewControl.getSelected();
		assertEquals(sample, player().getFileToPlay());
		assertTrue(media().isReallyPlaying());
		String title = (String) field(overlay(), "m_StrDisplayname");
		// The name is quoted since file names may hold regex characters; the count after Note:
		// must be at least 1.
		assertTrue(title, title.matches(java.util.regex.Pattern.quote(sample.getName()) + " Note:[1-9]\\d*"));

		playFromBrowser("b.mid");
		assertEquals(new File(folder, "b.mid"), player().getFileToPlay());
		assertEquals("b.mid Note:4", field(overlay(), "m_StrDisplayname"));
		assertEquals(View.VISIBLE, activity.m_TopView.getVisibility());
	}

	@Test
	public void theSongEndGoesBackToTheListOrOnToTheNextSong() throws Exception {
		playFromBrowser("b.mid");
		// 4.1 s of idle time takes the written song past its end; with auto-next off, the end
		// stops playback and returns to the browser list.
		idleFor(4100);
		frame();
		assertFalse(player().isPlaying());
		assertTrue(shown(R.id.listViewBrowse));
		assertNotEquals(View.VISIBLE, activity.m_TopView.getVisibility());

		// With auto-next on, b.mid is followed by the next file of the folder, c.midi.
		Option.getInstance().setPlayNextAuto(true);
		activity.playMIDI();
		waitForPlaying();
		idleFor(4100);
		waitForPlaying();
		assertEquals(new File(folder, "c.midi").getPath(), player().getFileToPlay().getPath());

		// Shuffle: the draw is made to fall on the last file of the folder.
		setStatic(Utility.class, "s_rand", new Random() {
			@Override
			public int nextInt(int bound) {
				// Returning bound - 1 makes every draw pick the last index.
				return bound - 1;
			}
		});
		Option.getInstance().setPlayShuffle(true);
		player().playMIDI(new File(folder, "a.mid"));
		// Polls with a frame each round until a.mid is playing and its loading has ended, so the
		// shuffle draw is the one made at its end.
		waitFor("a.mid", () -> {
			frame();
			return player().getFileToPlay().getName().equals("a.mid") && player().isPlaying() && !player().isLoading();
		});
		idleFor(4100);
		waitForPlaying();
		assertEquals("c.midi", player().getFileToPlay().getName());
	}

	@Test
	public void overlayButtonsReachThePlayer() throws Exception {
		// Every data source reports 20 s, which the position checks below are measured against.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		playFromBrowser("b.mid");
		Option.getInstance().setEIMode(0);
		Option.getInstance().setNoteMode(0);
		Option.getInstance().setRollMode(0);
		tap(640, 250); // shows the overlay
		assertTrue(overlay().isTouched());

		tap(505, 540); // pause
		frame();
		assertTrue(player().isPaused());
		assertFalse(media().isReallyPlaying());
		tap(505, 540); // play
		frame();
		assertTrue(media().isReallyPlaying());

		seek(8000);
		tap(276, 540); // rewind 5 s
		idle();
		// A 5 s rewind from 8000 gives 3000, within 100 ms.
		assertEquals(3000, media().getCurrentPositionRaw(), 100);
		tap(1005, 540); // forward 5 s
		idle();
		assertEquals(8000, media().getCurrentPositionRaw(), 100);

		// If the bar is linear, x 384 at a quarter and 640 at a half put it from 128 to 1152; 20 s
		// times 0.25 gives 5000, and times 0.5 gives 10000.
		tap(384, 360); // progress bar: a quarter of the song
		idle();
		assertEquals(5000, media().getCurrentPositionRaw(), 100);
		// The seek follows the release point of a drag, not the press.
		activity.m_TopView.touchDown(384, 360);
		activity.m_TopView.touchMove(640, 360); // drag to the middle
		activity.m_TopView.touchUp(640, 360);
		frame();
		idle();
		assertEquals(10000, media().getCurrentPositionRaw(), 100);

		int size = Option.getInstance().getLyricsSize();
		tap(46, 234); // lyrics on
		assertTrue(Option.getInstance().showLyrics());
		// Each size tap moves by 2: one up and two down leave it 2 below the start.
		tap(140, 234);
		assertEquals(size + 2, Option.getInstance().getLyricsSize());
		tap(234, 234);
		tap(234, 234);
		assertEquals(size - 2, Option.getInstance().getLyricsSize());
		tap(46, 234);
		assertFalse(Option.getInstance().showLyrics());

		tap(230, 46); // note mode
		assertEquals(1, Option.getInstance().getNoteMode());
		tap(230, 140); // roll
		assertEquals(1, Option.getInstance().getRollMode());
		// Styles cycle: emotion and special wrap after 5, impact after 4.
		int emotion = Option.getInstance().getEmotionStyle();
		tap(324, 46);
		assertEquals((emotion + 1) % 5, Option.getInstance().getEmotionStyle());
		tap(90, 90); // mode: emotion to emotion + impact
		assertEquals(1, Option.getInstance().getEIMode());
		int impact = Option.getInstance().getImpactStyle();
		tap(324, 140);
		assertEquals((impact + 1) % 4, Option.getInstance().getImpactStyle());
		// Three fingers down: each press reaches its button once; the second finger is on the mode.
		activity.m_TopView.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 640, 250));
		activity.m_TopView.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 640, 250, 90, 90));
		activity.m_TopView.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 640, 250, 90, 90, 640, 250));
		// Only the second finger is on the mode button, so the mode goes from 1 to 2 once; the
		// first and third presses fall on the empty area.
		assertEquals(2, Option.getInstance().getEIMode());
		Option.getInstance().setEIMode(4);
		int special = Option.getInstance().getSpecialStyle();
		tap(230, 46);
		assertEquals((special + 1) % 5, Option.getInstance().getSpecialStyle());

		tap(640, 670); // speed slider, middle
		// The middle of the speed slider gives 1050, and the reset restores 750.
		assertEquals(1050, Option.getInstance().getImpactRange());
		tap(1189, 670); // speed reset
		assertEquals(750, Option.getInstance().getImpactRange());

		seek(500);
		tap(1234, 540); // next song
		waitForPlaying();
		assertEquals("c.midi", player().getFileToPlay().getName());
		tap(640, 250);
		tap(1234, 540);
		// At the folder's last file, next stays on c.midi and only sets this message.
		assertEquals("The last song in the folder.", field(overlay(), "m_StrMessage"));
		tap(46, 540); // previous song, within its first 2 s
		waitForPlaying();
		assertEquals("b.mid", player().getFileToPlay().getName());

		tap(640, 250);
		tap(1234, 180); // close
		assertFalse(overlay().isTouched());
		frame();
		frame();
		tap(640, 250);
		tap(775, 540); // stop
		frame();
		assertFalse(player().isPlaying());
		assertTrue(shown(R.id.listViewBrowse));
		tap(640, 250);
		tap(276, 540); // rewind and previous song with no song loaded do nothing
		tap(46, 540);

		activity.playMIDI();
		waitForPlaying();
		tap(640, 250);
		tap(1234, 46); // to the list, still playing
		assertTrue(shown(R.id.listViewBrowse));
		assertTrue(player().isPlaying());
	}

	@Test
	public void aFileThatIsNotMidiEndsItsLoadingAndTheNextSongPlays() throws Exception {
		File bad = new File(storage(), "bad.mid");
		Files.write(bad.toPath(), "not a MIDI file".getBytes());
		File good = writeSong(new File(storage(), "good.mid"));
		launch();
		// First with no song before it, then after a song that played.
		for (int i = 0; i < 2; i++) {
			activity.playMIDIFromDownload(bad.getPath());
			// Done once the player has recorded the bad path as its last file and loading has
			// stopped; it must then not be playing, and the good file must still start.
			waitFor("the loading to end", () -> {
				frame();
				return bad.getPath().equals(field(player(), "m_StrLastFile")) && !player().isLoading();
			});
			assertFalse(player().isPlaying());
			activity.playMIDIFromDownload(good.getPath());
			waitForPlaying();
		}
	}

	@Test
	public void lyricsAreDrawnOverTheNotes() throws Exception {
		File song = sung("\\Row ", "row ", "row ", "your ", "boat", "\r", "gent", "ly").write(new File(storage(), "row.kar"));
		launch();
		Option.getInstance().setShowLyrics(true);
		Option.getInstance().setEIMode(0);
		activity.playMIDIFromDownload(song.getPath());
		waitForPlaying();
		seek(300);
		// Cleared so that only the calls of this one frame are counted.
		driver.recorder.calls.clear();
		frame();
		// glDeleteTextures calls are counted as lyric textures, and the first must follow the last
		// glDrawElements of the notes, so the lyrics lie on top.
		int lastNotes = -1, firstLyrics = -1, lyricTextures = 0;
		for (int i = 0; i < driver.recorder.calls.size(); i++) {
			GL10StandIn.Call call = driver.recorder.calls.get(i);
			if (call.name.equals("glDrawElements"))
				lastNotes = i;
			if (call.name.equals("glDeleteTextures")) {
				firstLyrics = firstLyrics < 0 ? i : firstLyrics;
				lyricTextures++;
			}
		}
		assertTrue(lastNotes >= 0);
		assertTrue(firstLyrics > lastNotes);
		assertEquals(2, lyricTextures); // the line, and its sung part over it

		Option.getInstance().setShowLyrics(false);
		driver.recorder.calls.clear();
		frame();
		assertEquals(0, DrawTest.count(driver.recorder, "glDeleteTextures"));

		// Information lines, one of them a lone "@".
		Option.getInstance().setShowLyrics(true);
		// With a lone "@" among the lines, the frame must still draw the same two textures.
		activity.playMIDIFromDownload(sung("@", "@TRow", "row ", "row ", "your ", "boat").write(new File(storage(), "info.kar")).getPath());
		waitForPlaying();
		seek(300);
		driver.recorder.calls.clear();
		frame();
		assertEquals(2, DrawTest.count(driver.recorder, "glDeleteTextures"));
	}

	@Test
	public void menuPlayPauseAndStopWorkWithThePlayerShownAndHidden() throws Exception {
		playFromBrowser("a.mid");
		// Menu item 2 pauses, 1 plays, 3 stops and 4 goes Home, here and below.
		shadowOf(activity).clickMenuItem(2);
		frame();
		assertTrue(player().isPaused());
		// The overlay shows while paused: its first frame draws the paused label.
		frame();
		assertTrue(overlay().isTouched());
		shadowOf(activity).clickMenuItem(1);
		frame();
		assertTrue(media().isReallyPlaying());
		shadowOf(activity).clickMenuItem(3);
		frame();
		assertFalse(player().isPlaying());
		assertTrue(shown(R.id.listViewBrowse));

		activity.playMIDI();
		waitForPlaying();
		shadowOf(activity).clickMenuItem(4); // Home: the list shows, the song plays on
		assertTrue(shown(R.id.viewStartup));
		// With the player hidden, menu play, pause and stop still act on the media, and stop keeps
		// the startup panel.
		shadowOf(activity).clickMenuItem(2);
		assertFalse(media().isReallyPlaying());
		shadowOf(activity).clickMenuItem(1);
		assertTrue(media().isReallyPlaying());
		shadowOf(activity).clickMenuItem(3);
		assertFalse(player().isPlaying());
		assertTrue(shown(R.id.viewStartup));
	}

	@Test
	public void theRightEdgeStripReturnsToThePlayer() throws Exception {
		playFromBrowser("a.mid");
		activity.onBackPressed();
		assertTrue(shown(R.id.listViewBrowse));
		assertNotEquals(View.VISIBLE, activity.m_TopView.getVisibility());
		int width = activity.m_CMainFrameView.getWidth();
		// Only a touch at the frame's right edge returns to the player; x 10 must leave it hidden.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle();
		assertNotEquals(View.VISIBLE, activity.m_TopView.getVisibility());
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 1, 10, 0));
		idle();
		assertEquals(View.VISIBLE, activity.m_TopView.getVisibility());
	}

	@Test
	public void pausingTheActivityMutesAndResumingRestores() throws Exception {
		playFromBrowser("a.mid");
		controller.pause();
		// Leaving the activity mutes the MediaPlayer to volume 0, and resuming sets it to 1 again.
		assertEquals(0f, media().getLeftVolume(), 0);
		controller.resume();
		assertEquals(1f, media().getLeftVolume(), 0);
	}

	@Test
	public void aSyncFileBesideTheSongShiftsItsNotesUnlessItHoldsNoNumber() throws Exception {
		File song = writeSong(new File(storage(), "synced.mid"));
		// The .snc file beside the song with the same base name holds its sync; 250 ms puts the
		// impact clock ahead of the position, within 30 ms.
		Files.write(new File(storage(), "synced.snc").toPath(), "sync: 250\n".getBytes());
		launch();
		activity.playMIDIFromDownload(song.getPath());
		waitForPlaying();
		assertEquals(250, player().getSync());
		assertEquals(player().getCurrentPosition() + 250, player().getCurrentPlayTimeForImpact(), 30);

		song = writeSong(new File(storage(), "soon.mid"));
		// A sync line without a number must still let the song play, with sync 0.
		Files.write(new File(storage(), "soon.snc").toPath(), "sync: soon\n".getBytes());
		activity.playMIDIFromDownload(song.getPath());
		waitForPlaying();
		assertEquals(song, player().getFileToPlay());
		assertEquals(0, player().getSync());
	}

	@Test
	public void buttonSizeApplyReloadsTheOverlayOnce() throws Exception {
		playFromBrowser("a.mid");
		tap(640, 250);
		// At the default size the active image is 90 wide; slider progress 0 with Apply halves it
		// to 45.
		assertEquals(90f, ((Texture2D) field(overlay(), "m_ImgActive")).getWidth(), 0);

		activity.onBackPressed();
		shadowOf(activity).clickMenuItem(4);
		click(R.id.buttonOption);
		((android.widget.SeekBar) activity.findViewById(R.id.seekBarUIButtonSize)).setProgress(0);
		click(R.id.buttonUIButtonSizeApply);
		Utility.getInstance().showDisplayView();
		idle();
		tap(640, 250);
		assertEquals(45f, ((Texture2D) field(overlay(), "m_ImgActive")).getWidth(), 0);
		// The same texture object after another frame shows that the reload happened once, not on
		// every frame.
		Object reloaded = field(overlay(), "m_ImgActive");
		frame();
		assertSame(reloaded, field(overlay(), "m_ImgActive"));
		// The to-list button shrank too, so its new spot at 1256, 20 is tapped.
		tap(1256, 20); // the smaller to-list button
		assertTrue(shown(R.id.listViewBrowse));
	}
}
