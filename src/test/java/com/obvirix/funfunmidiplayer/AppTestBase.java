package com.obvirix.funfunmidiplayer;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.obvirix.funfunmidioption.Option;
import com.obvirix.host.FrameDriver;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the host does and gives the tests its looper, dialogs, toasts and MIDI files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MainActivity activity;
	protected ActivityController<MainActivity> controller;

	@Before
	public void resetProcessState() throws Exception {
		// Option and Utility live as long as the process; each test starts a fresh one.
		setStatic(Option.class, "s_instance", null);
		setStatic(Utility.class, "s_instance", null);
		setStatic(Utility.class, "s_rand", new java.util.Random());
		// The device's media player is the host's part: every song lasts 4 s.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
	}

	protected MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		driver = null;
		idle();
		return activity;
	}

	protected FrameDriver driver;

	/**
	 * One frame, as the GL thread asks for it on a device, then the main looper.
	 */
	protected void frame() {
		if (driver == null)
			driver = new FrameDriver(activity.m_TopView, 1280, 720);
		driver.drawFrame();
		idle();
	}

	protected InkiMidiPlayer player() {
		return (InkiMidiPlayer) field(activity.m_MainView, "m_InkiMidiPlayer");
	}

	protected void waitForPlaying() {
		waitFor("the song to play", () -> {
			frame();
			return player().isPlaying() && !player().isLoading();
		});
	}

	/**
	 * A seek through the player's own request. A device's media player reports the target
	 * position at once; Robolectric's only after its looper has run, so the seek is asked again
	 * once it has landed.
	 */
	protected void seek(int ms) {
		player().gotoX(ms);
		frame();
		player().gotoX(ms);
		frame();
	}

	protected static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	protected static void setStatic(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
		Field f = owner.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Runs the main looper until the condition holds; background work (loader threads, HTTP)
	 * gets up to 10 s.
	 */
	protected static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("Timed out waiting for " + what);
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	protected boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	protected static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static File storage() {
		return android.os.Environment.getExternalStorageDirectory();
	}

	/**
	 * A Standard MIDI File of one or more tracks; events are given at absolute ticks.
	 */
	protected static class Smf {
		private final int m_nResolution;
		private final ArrayList<ArrayList<long[]>> m_Tracks = new ArrayList<>();
		private final ArrayList<byte[]> m_Data = new ArrayList<>();

		Smf(int nResolution) {
			m_nResolution = nResolution;
			track();
		}

		Smf track() {
			m_Tracks.add(new ArrayList<>());
			return this;
		}

		Smf event(long tick, int... bytes) {
			byte[] data = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++)
				data[i] = (byte) bytes[i];
			m_Data.add(data);
			m_Tracks.get(m_Tracks.size() - 1).add(new long[] { tick, m_Data.size() - 1 });
			return this;
		}

		Smf note(long tick, long length, int channel, int note) {
			return event(tick, 0x90 | channel, note, 100).event(tick + length, 0x80 | channel, note, 0);
		}

		Smf tempo(long tick, int mpqn) {
			return event(tick, 0xFF, 0x51, 3, mpqn >> 16, (mpqn >> 8) & 0xFF, mpqn & 0xFF);
		}

		Smf lyric(long tick, String text) {
			byte[] t = text.getBytes();
			int[] bytes = new int[3 + t.length];
			bytes[0] = 0xFF;
			bytes[1] = 0x05;
			bytes[2] = t.length;
			for (int i = 0; i < t.length; i++)
				bytes[3 + i] = t[i];
			return event(tick, bytes);
		}

		byte[] bytes() {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.writeBytes(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, (byte) m_Tracks.size(),
					(byte) (m_nResolution >> 8), (byte) m_nResolution });
			for (ArrayList<long[]> track : m_Tracks) {
				track.sort((a, b) -> Long.compare(a[0], b[0]));
				ByteArrayOutputStream events = new ByteArrayOutputStream();
				long last = 0;
				for (long[] e : track) {
					writeVariable(events, e[0] - last);
					events.writeBytes(m_Data.get((int) e[1]));
					last = e[0];
				}
				events.writeBytes(new byte[] { 0, (byte) 0xFF, 0x2F, 0 });
				int n = events.size();
				out.writeBytes(new byte[] { 'M', 'T', 'r', 'k', (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
				out.writeBytes(events.toByteArray());
			}
			return out.toByteArray();
		}

		File write(File file) throws IOException {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(bytes());
			}
			return file;
		}

		private static void writeVariable(ByteArrayOutputStream out, long value) {
			int shift = 21;
			while (shift > 0 && (value >> shift) == 0)
				shift -= 7;
			for (; shift > 0; shift -= 7)
				out.write((int) ((value >> shift) & 0x7F) | 0x80);
			out.write((int) (value & 0x7F));
		}
	}

	/**
	 * A song of eighth notes rising from C4, one lyric event on each.
	 */
	protected static Smf sung(String... words) {
		Smf smf = new Smf(480);
		for (int i = 0; i < words.length; i++)
			smf.lyric(i * 240, words[i]).note(i * 240, 240, 0, 60 + i);
		return smf;
	}

	/**
	 * Four quarter notes on channel 0 at 120 bpm: C4, E4, G4, C5, 500 ms each.
	 */
	protected static File writeSong(File file) throws IOException {
		return new Smf(480).note(0, 480, 0, 60).note(480, 480, 0, 64).note(960, 480, 0, 67).note(1440, 480, 0, 72).write(file);
	}
}
