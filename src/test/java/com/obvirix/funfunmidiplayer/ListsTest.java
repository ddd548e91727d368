/*
 * Tests the three ways the app finds songs: the sample list, the quick list built from the media
 * store, and the folder browser. MediaStoreRows stands in for the media store: it is registered as
 * a content provider under the "media" authority and answers every query with the rows a test put
 * in its static list. names reads a list view through the MidiFileFolder items of its adapter, and
 * tap clicks a row and runs the looper so the screen has changed before the next check.
 */
package com.obvirix.funfunmidiplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obvirix.funfunmidioption.Option;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * Finding songs: the sample list, the quick list and the browser (jobs J10 to J12).
 */
public class ListsTest extends AppTestBase {

	/**
	 * The device's media store, which the host fills: rows of mime type and path.
	 */
	public static class MediaStoreRows extends ContentProvider {
		/**
		 * Static, so it outlives a single query; the quick list test clears and fills it before
		 * registering the provider.
		 */
		static final ArrayList<String[]> rows = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Uri, projection, selection, arguments and sort are ignored: every query returns all rows
		 * in the order they were added, under the columns mime_type and _data.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "mime_type", "_data" });
			for (String[] row : rows)
				cursor.addRow(row);
			return cursor;
		}

		/**
		 * The provider is read only: type, insert, delete and update return null or 0 and change
		 * nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Assumes every adapter item is a MidiFileFolder and returns the names as the list shows them.
	 */
	static List<String> names(ListView list) {
		ArrayList<String> names = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(((MidiFileFolder) adapter.getItem(i)).getDisplayName());
		return names;
	}

	/**
	 * The click passes no view, only the position as row and id; idle runs what the click posted.
	 */
	static void tap(ListView list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void sampleListHoldsTheFiveSamplesAndATapPlaysOne() {
		launch();
		click(R.id.buttonSamples);
		ListView list = activity.findViewById(R.id.listViewSamples);
		// Sorted because only the set of samples is checked, not the order the list gives them.
		List<String> names = names(list);
		names.sort(null);
		assertEquals(Arrays.asList("Bach-WellTemperedClavier1.mid", "Beethoven-ForElise.mid", "Beethoven-Moonlight.mid",
				"Beethoven-Pathetique.mid", "Mozart-RondoAllaTurca.mid"), names);
		for (String name : names)
			assertTrue(new File(activity.getCacheDir(), "samples/" + name).length() > 14);

		// The third row by adapter position, whatever its name; the tap must show the player and
		// select that row's file.
		tap(list, 2);
		assertEquals(View.VISIBLE, activity.m_TopView.getVisibility());
		assertEquals(((MidiFileFolder) list.getAdapter().getItem(2)).getFile(), activity.m_SampleListViewControl.getSelected());
	}

	@Test
	public void quickListShowsMediaStoreFoldersAndTheirMidiFiles() throws Exception {
		File music = new File(storage(), "Music");
		File other = new File(storage(), "Other");
		// Four files in Music, but only the two MIDI songs may be counted.
		for (String name : new String[] { "a.mid", "b.KAR", "c.txt", "song.mp3" })
			writeSong(new File(music, name));
		writeSong(new File(other, "x.midi"));
		MediaStoreRows.rows.clear();
		// The rows mix MIDI types, an mp3, a row with no type and an upper-case type: Music(2)
		// counts a.mid and b.KAR, and Other(1) counts x.midi.
		MediaStoreRows.rows.add(new String[] { "audio/midi", music + "/a.mid" });
		MediaStoreRows.rows.add(new String[] { "audio/mid", music + "/b.KAR" });
		MediaStoreRows.rows.add(new String[] { "audio/mpeg", music + "/song.mp3" });
		MediaStoreRows.rows.add(new String[] { null, music + "/c.txt" }); // a row with no type
		MediaStoreRows.rows.add(new String[] { "AUDIO/MIDI", other + "/x.midi" });
		// Registered before launch so that the activity's query reaches these rows.
		Robolectric.setupContentProvider(MediaStoreRows.class, "media");

		launch();
		click(R.id.buttonQuickList);
		ListView folders = activity.findViewById(R.id.listViewQuickFolders);
		ListView files = activity.findViewById(R.id.listViewQuickFiles);
		// Download leads the folder list and each folder carries its count of MIDI files; no file
		// is listed until a folder is tapped.
		assertEquals(Arrays.asList("Download", "Music(2)", "Other(1)"), names(folders));
		assertEquals(Arrays.asList(), names(files));

		// Row 1 is Music, so its two songs fill the file list in the order shown.
		tap(folders, 1);
		assertEquals(Arrays.asList("a.mid", "b.KAR"), names(files));
		tap(files, 1);
		assertEquals(new File(music, "b.KAR"), activity.m_QucikListViewControl.getSelected());
		assertEquals(View.VISIBLE, activity.m_TopView.getVisibility());
		// The tap starts playback, and the player must end up with the tapped file.
		waitForPlaying();
		assertEquals(new File(music, "b.KAR"), player().getFileToPlay());
	}

	@Test
	public void quickListWithNoMidiOffersTheSampleDownload() {
		launch();
		click(R.id.buttonQuickList);
		// With no MIDI files found, a dialog offers the sample download and only Download is
		// listed.
		assertTrue(latestDialog().isShowing());
		assertEquals(Arrays.asList("Download"), names(activity.findViewById(R.id.listViewQuickFolders)));
		// Declining the download goes back to the startup view.
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(shown(R.id.viewStartup));
	}

	@Test
	public void browseOpensFoldersGoesUpAndBackLeavesAtTheStartFolder() throws Exception {
		// One song in Songs, one in its subfolder, and a text file at the storage root.
		File songs = new File(storage(), "Songs");
		writeSong(new File(songs, "one.mid"));
		writeSong(new File(songs, "Sub/two.mid"));
		writeSong(new File(storage(), "notes.txt"));
		launch();
		click(R.id.buttonBrowse);
		ListView list = activity.findViewById(R.id.listViewBrowse);
		assertTrue(names(list).contains("Songs"));
		assertFalse(names(list).contains("notes.txt"));
		// At the start folder there is no parent entry, and files that are not MIDI are hidden.
		assertFalse(names(list).contains(".."));

		tap(list, names(list).indexOf("Songs"));
		assertEquals(Arrays.asList("..", "Sub", "one.mid"), names(list));
		// Row 1 is Sub; row 0 after that is the parent entry, which returns to Songs.
		tap(list, 1);
		assertEquals(Arrays.asList("..", "two.mid"), names(list));
		tap(list, 0);
		assertEquals(Arrays.asList("..", "Sub", "one.mid"), names(list));

		// The first back goes up from Songs to the start folder, the second leaves the browser.
		activity.onBackPressed();
		assertTrue(names(list).contains("Songs"));
		activity.onBackPressed();
		assertTrue(shown(R.id.viewStartup));

		// With a startup path set, the browser opens there, parent entry included.
		Option.getInstance().setStartupPath(songs.getPath());
		click(R.id.buttonBrowse);
		assertEquals(Arrays.asList("..", "Sub", "one.mid"), names(list));
		// Row 2 is one.mid, after the parent entry and Sub.
		tap(list, 2);
		assertEquals(new File(songs, "one.mid"), activity.m_BrowseListViewControl.getSelected());
	}
}
