/*
 * Drives the folder chooser of the options screen and the file chooser of the upload panel through
 * Robolectric, reading the rows of the latest AlertDialog and clicking them by their text. The
 * first test walks the startup chooser into a subfolder, makes a new folder for the download path
 * through the neutral button's name dialog, and checks that both chosen paths reach their text
 * views and Option. The second checks that the attach chooser lists the parent entry, folders and
 * MIDI files only, and that tapping a file closes it and fills in the file name.
 */
package com.obvirix.funfunmidiplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirix.funfunmidioption.Option;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The folder chooser of Options > General and the file chooser of the PDS upload.
 */
public class DialogTest extends AppTestBase {
	/**
	 * Collects every row of the dialog's list in adapter order; the cast assumes the chooser's
	 * adapter holds strings.
	 */
	private static List<String> items(AlertDialog dialog) {
		ArrayList<String> items = new ArrayList<>();
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getCount(); i++)
			items.add((String) list.getItemAtPosition(i));
		return items;
	}

	/**
	 * The assertion prints the current rows when the name is missing, so a wrong listing fails
	 * with its contents instead of clicking position -1; idle then lets the chooser refill its
	 * list before the next check.
	 */
	private static void open(AlertDialog dialog, String name) {
		int position = items(dialog).indexOf(name);
		assertTrue(name + " in " + items(dialog), position >= 0);
		dialog.getListView().performItemClick(null, position, position);
		idle();
	}

	/**
	 * The chooser shows the folder it is in as its title, so the tests read the current path from
	 * there.
	 */
	private static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void browseButtonsChooseTheStartupAndDownloadFolders() {
		// Created before launch so that the chooser finds it when it lists storage.
		File classic = new File(storage(), "Music/Classic");
		classic.mkdirs();
		launch();
		click(R.id.buttonOption);

		click(R.id.buttonBrowseStartupFolder);
		AlertDialog chooser = latestDialog();
		// The startup chooser opens at the storage root, and the parent entry is offered even
		// there.
		assertEquals(storage().getAbsolutePath(), title(chooser));
		assertTrue(items(chooser).contains(".."));
		open(chooser, "Music");
		assertEquals(List.of("..", "Classic"), items(chooser));
		open(chooser, "Classic");
		// The positive button takes the folder the chooser is in, Classic, without a file being
		// tapped.
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(classic.getAbsolutePath(), text(R.id.textViewStartupFolder));
		assertEquals(classic.getAbsolutePath(), Option.getInstance().getStartupPath());

		// Read before the click, because the download chooser must open at the current download
		// path.
		String download = Option.getInstance().getDownloadPath();
		click(R.id.buttonBrowseDownloadFolder);
		chooser = latestDialog();
		assertEquals(download, title(chooser));
		// The neutral button opens a second dialog whose view is the EditText for the new folder's
		// name.
		chooser.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		AlertDialog name = latestDialog();
		((EditText) shadowOf(name).getView()).setText("Mine");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the name creates the folder under the download path and leaves the chooser
		// inside it.
		assertTrue(new File(download, "Mine").isDirectory());
		chooser = latestDialog();
		assertEquals(new File(download, "Mine").getAbsolutePath(), title(chooser));
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(new File(download, "Mine").getAbsolutePath(), text(R.id.textViewDownloadFolder));
		assertEquals(new File(download, "Mine").getAbsolutePath(), Option.getInstance().getDownloadPath());
		// Choosing the download folder must leave the startup path as it was set above.
		assertEquals(classic.getAbsolutePath(), Option.getInstance().getStartupPath());

		((TextView) activity.findViewById(R.id.textViewStartupFolder)).setText("/no/such/folder");
		// A startup text naming a folder that does not exist makes the chooser fall back to the
		// storage root.
		click(R.id.buttonBrowseStartupFolder);
		assertEquals(storage().getAbsolutePath(), title(latestDialog()));
	}

	@Test
	public void attachListsMidiFilesAndFoldersAndTakesTheTappedFile() throws Exception {
		// Two songs with extensions in different cases, a text file and an empty subfolder.
		File songs = new File(storage(), "Songs");
		writeSong(new File(songs, "one.MID"));
		writeSong(new File(songs, "two.kar"));
		writeSong(new File(songs, "notes.txt"));
		new File(songs, "Sub").mkdirs();
		launch();
		activity.m_PDSControl.showUpload();
		click(R.id.button_pds_upload_attach);

		AlertDialog chooser = latestDialog();
		assertEquals(storage().getAbsolutePath(), title(chooser));
		open(chooser, "Songs");
		// The parent entry comes first, then the folder, then the two songs; notes.txt is left out
		// and the upper-case .MID is kept.
		assertEquals(List.of("..", "Sub", "one.MID", "two.kar"), items(chooser));
		// Going up and back into Songs checks that the parent entry really returns to storage.
		open(chooser, "..");
		open(chooser, "Songs");
		open(chooser, "two.kar");
		// Tapping a file closes the chooser.
		assertFalse(chooser.isShowing());
		assertEquals(new File(songs, "two.kar").getAbsolutePath(), text(R.id.textview_pds_upload_filename));

		((TextView) activity.findViewById(R.id.textview_pds_upload_filename)).performClick();
		idle();
		// Tapping the file name opens a fresh chooser, not the one already dismissed.
		assertNotSame(chooser, latestDialog());
		assertTrue(latestDialog().isShowing());
	}
}
