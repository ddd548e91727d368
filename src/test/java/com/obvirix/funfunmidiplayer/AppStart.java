package com.obvirix.funfunmidiplayer;

import android.view.View;
import android.view.ViewGroup;

import com.obvirix.host.BoardServer;
import com.obvirix.host.FrameDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The app's start here, with Robolectric as its host: the board and sample server of stubs/ on a
 * free port behind the JVM's proxy settings, MainActivity launched, a second of frames drawn by
 * the GL frame driver, and the panel that shows printed.
 *   mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		BoardServer server = new BoardServer(new File("stubs/server-data"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		FrameDriver frames = new FrameDriver(activity.m_TopView, 1280, 720);
		for (int i = 0; i < 20; i++) {
			frames.drawFrame();
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}

		ViewGroup panels = activity.findViewById(R.id.layoutforstartup);
		for (int i = 0; i < panels.getChildCount(); i++) {
			View panel = panels.getChildAt(i);
			if (panel.getVisibility() == View.VISIBLE)
				System.out.println("Showing: " + activity.getResources().getResourceEntryName(panel.getId()));
		}
		server.stop();
	}
}
