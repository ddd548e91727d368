package com.obvirix.funfunmidiplayer;

import com.obvirix.cocos2d.RectangleList;
import com.obvirix.cocos2d.SquareList;
import com.obvirix.cocos2d.Texture2D;
import com.obvirix.cocos2d.textCache;
import com.obvirix.funfunmidioption.Option;
import com.obvirix.host.GL10StandIn;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.*;

/**
 * The player screen as MainDraw draws it, frame by frame, through the GL10 stand-in.
 */
public class DrawTest extends AppTestBase {
	static final float[] RED = { 1, 0, 0 }, BLUE = { 0, 0, 1 };

	/**
	 * A coloured quad of a batch draw: its bounds and its corner colours.
	 */
	static class Quad {
		float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
		ArrayList<float[]> colours = new ArrayList<>();

		boolean hasColour(float[] rgb) {
			for (float[] c : colours) {
				if (Math.abs(c[0] - rgb[0]) < 0.01 && Math.abs(c[1] - rgb[1]) < 0.01 && Math.abs(c[2] - rgb[2]) < 0.01 && c[3] > 0)
					return true;
			}
			return false;
		}
	}

	/**
	 * The triangles drawn from coloured vertex arrays since the last clear, as quads.
	 */
	static ArrayList<Quad> quads(GL10StandIn gl) {
		ArrayList<Quad> quads = new ArrayList<>();
		float[] vertices = null, colours = null;
		int size = 2;
		for (GL10StandIn.Call call : gl.calls) {
			if (call.name.equals("glVertexPointer")) {
				size = (Integer) call.args[0];
				vertices = (float[]) call.args[3];
			} else if (call.name.equals("glColorPointer")) {
				colours = (float[]) call.args[3];
			} else if (call.name.equals("glDrawElements") && (Integer) call.args[0] == GL10.GL_TRIANGLES && colours != null) {
				for (int q = 0; q < (Integer) call.args[1] / 6; q++) {
					Quad quad = new Quad();
					for (int v = q * 4; v < q * 4 + 4; v++) {
						quad.left = Math.min(quad.left, vertices[v * size]);
						quad.right = Math.max(quad.right, vertices[v * size]);
						quad.top = Math.min(quad.top, vertices[v * size + 1]);
						quad.bottom = Math.max(quad.bottom, vertices[v * size + 1]);
						quad.colours.add(new float[] { colours[v * 4], colours[v * 4 + 1], colours[v * 4 + 2], colours[v * 4 + 3] });
					}
					quads.add(quad);
				}
			}
		}
		return quads;
	}

	static int count(GL10StandIn gl, String name) {
		int n = 0;
		for (GL10StandIn.Call call : gl.calls)
			n += call.name.equals(name) ? 1 : 0;
		return n;
	}

	/**
	 * Note 60 on channel 0 for the first second, note 64 on channel 2 from 0.5 s to 1.5 s, then
	 * silence to 3 s.
	 */
	private void playSong() throws Exception {
		launch();
		File song = new Smf(480).note(0, 960, 0, 60).note(480, 960, 2, 64).event(2880, 0xB0, 7, 100)
				.write(new File(storage(), "draw.mid"));
		activity.playMIDIFromDownload(song.getPath());
		frame();
		assertTrue(player().isLoading());
		waitForPlaying();
	}

	/**
	 * Holds the song at ms (paused, so time stands still) and draws one frame.
	 */
	private GL10StandIn frameAt(int ms) {
		seek(ms);
		player().postPause();
		frame();
		driver.recorder.calls.clear();
		frame();
		return driver.recorder;
	}

	private Quad bar(GL10StandIn gl, float[] rgb, float left, float right) {
		for (Quad quad : quads(gl)) {
			if (quad.hasColour(rgb) && quad.bottom > quad.top && quad.left >= left - 1 && quad.right <= right + 1)
				return quad;
		}
		fail("no bar in " + left + ".." + right);
		return null;
	}

	@Test
	public void loadingScreenShowsWhileTheSongLoads() throws Exception {
		launch();
		File song = writeSong(new File(storage(), "loading.mid"));
		activity.playMIDIFromDownload(song.getPath());
		frame();
		assertTrue(player().isLoading());
		// The file name's colour after the pulsing "Loading...", and no notes yet.
		boolean name = false;
		for (GL10StandIn.Call call : driver.recorder.calls)
			name |= call.name.equals("glColor4f") && java.util.Arrays.equals(call.args, new Object[] { 0f, 0.784f, 0.9f, 1f });
		assertTrue(name);
		assertTrue(quads(driver.recorder).isEmpty());
		waitForPlaying();
	}

	@Test
	public void emotionBarsRiseForTheNotesNowSounding() throws Exception {
		playSong();
		Option.getInstance().setEIMode(0);
		Option.getInstance().setNoteMode(1); // notes 60 to 64: five columns of 256 px
		Option.getInstance().setRollMode(0);
		GL10StandIn gl = frameAt(700);
		Quad low = bar(gl, RED, 0, 256);
		Quad high = bar(gl, BLUE, 1024, 1280);
		assertEquals(720, low.bottom, 1);
		assertEquals(720, high.bottom, 1);
	}

	@Test
	public void impactNotesFallInTheirColumns() throws Exception {
		playSong();
		Option.getInstance().setEIMode(3);
		Option.getInstance().setNoteMode(0); // all 128 notes: 10 px a column
		Option.getInstance().setRollMode(0);
		Option.getInstance().setImpactStyle(0);
		GL10StandIn gl = frameAt(200);
		Quad c4 = bar(gl, RED, 600, 610);
		Quad e4 = bar(gl, BLUE, 640, 650);
		assertTrue("the later note starts higher up", e4.bottom < c4.bottom);
	}

	@Test
	public void eachModeAndEachChannelDrawTheNotes() throws Exception {
		playSong();
		Option.getInstance().setRollMode(0);
		for (int mode = 0; mode <= 3; mode++) {
			Option.getInstance().setEIMode(mode);
			Option.getInstance().setNoteMode(1);
			GL10StandIn gl = frameAt(700);
			bar(gl, RED, 0, 1280);
			bar(gl, BLUE, 0, 1280);

			// Each channel in its own half: channel 0 left, channel 2 right.
			Option.getInstance().setNoteMode(2);
			gl = frameAt(700);
			bar(gl, RED, 0, 640);
			bar(gl, BLUE, 640, 1280);
		}
	}

	@Test
	public void specialModeDrawsASpriteForNotesInView() throws Exception {
		playSong();
		Option.getInstance().setEIMode(4);
		ViewSModeNew view = (ViewSModeNew) field(field(activity.m_MainView, "m_MainPlayView"), "m_ViewSModeNew");
		for (int style = 0; style < 5; style++) {
			Option.getInstance().setSpecialStyle(style);
			int silent = count(frameAt(2500), "glDrawArrays");
			int sounding = count(frameAt(400), "glDrawArrays");
			assertTrue("style " + style + ": " + sounding + " > " + silent, sounding > silent);
			// Each style leaves the alpha blend set for what is drawn after it.
			GL10StandIn gl = new GL10StandIn();
			view.draw(gl.gl, 1280, 720, 400);
			GL10StandIn.Call blend = null;
			for (GL10StandIn.Call call : gl.calls)
				blend = call.name.equals("glBlendFunc") ? call : blend;
			assertArrayEquals("style " + style, new Object[] { GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA }, blend.args);
		}
	}

	@Test
	public void drawingListsKeepTheirShapesApartAndTheTextCacheItsKey() {
		launch();
		GL10StandIn gl = new GL10StandIn();
		RectangleList rectangles = new RectangleList();
		rectangles.addPosition(0, 10, 10, 0);
		rectangles.addPosition(20, 10, 30, 0);
		rectangles.draw(gl.gl, 1);
		// Each rectangle is a line strip of its own five corners.
		ArrayList<short[]> strips = new ArrayList<>();
		for (GL10StandIn.Call call : gl.calls) {
			if (call.name.equals("glDrawElements"))
				strips.add((short[]) call.args[3]);
		}
		assertEquals(2, strips.size());
		assertArrayEquals(new short[] { 5, 6, 7, 8, 9 }, strips.get(1));

		// Up to the vertex cap, every square that is placed gets its colours.
		SquareList squares = new SquareList();
		for (int i = 0; i < 2731; i++)
			squares.addSquare(0, 0, 1, 1, 1, 0, 0);
		assertEquals(squares.m_ListVertices.size() / 3, squares.m_ListColors.size() / 4);

		// A number, then a text, then the number again; a text, a number, then the text again.
		textCache cache = new textCache();
		cache.getNumberText(gl.gl, 7, 20);
		Texture2D text = cache.getText(gl.gl, "seven", 20);
		assertNotSame(text, cache.getNumberText(gl.gl, 7, 20));
		cache.getText(gl.gl, "seven", 20);
		assertNotSame(cache.getNumberText(gl.gl, 8, 20), cache.getText(gl.gl, "seven", 20));
	}

	@Test
	public void rollKeysLightInTheChannelColour() throws Exception {
		playSong();
		Option.getInstance().setEIMode(0);
		Option.getInstance().setNoteMode(1);
		Option.getInstance().setRollMode(4); // full colour keys: a ninth of the height
		GL10StandIn gl = frameAt(200);
		boolean lit = false;
		for (Quad quad : quads(gl))
			lit |= quad.hasColour(RED) && quad.top == 720 - 720 / 9 && quad.right <= 256;
		assertTrue(lit);
		int lines = 0;
		for (GL10StandIn.Call call : gl.calls)
			lines += call.name.equals("glDrawArrays") && (Integer) call.args[0] == GL10.GL_LINES ? 1 : 0;
		assertEquals(1, lines);

		Option.getInstance().setRollMode(2); // the key image, no colour
		gl = frameAt(200);
		for (Quad quad : quads(gl))
			assertFalse(quad.top >= 720 - 720 / 9 && quad.bottom > quad.top && quad.hasColour(RED));
		assertTrue(count(gl, "glDrawArrays") > 0);
	}

	@Test
	public void aTouchShowsTheOverlayOverTheNotes() throws Exception {
		playSong();
		Option.getInstance().setEIMode(3);
		seek(200);
		driver.recorder.calls.clear();
		frame();
		int notesOnly = count(driver.recorder, "glDrawArrays");
		activity.m_TopView.touchDown(640, 250);
		driver.recorder.calls.clear();
		frame();
		// Mode, note mode, roll, impact style, lyrics, play, stop, songs, seek, list, close, the
		// progress bar and knob, the speed panel and the time digits.
		assertTrue(count(driver.recorder, "glDrawArrays") >= notesOnly + 20);
		assertFalse(quads(driver.recorder).isEmpty());
	}
}
