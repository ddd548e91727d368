/*
 * Drives the board screens of MainActivity end to end against the server's files under data. It
 * covers the site list, the category list, paged entries, entry detail with download, delete and
 * upload, and the quick-list samples. Each test launches the activity, moves by clicking views and
 * tapping rows, and waits while the looper runs for background requests to reach lists, text views
 * and toasts. Some tests edit files under data before opening the board, so that the server serves
 * changed entries.
 */
package com.obvirix.funfunmidiplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.obvirix.funfunmidioption.Option;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDS board and the sample download against the server of stubs/ (jobs J13, J24 to J30).
 */
public class BoardTest extends BoardTestBase {
	/**
	 * The cast fails if the id names a view that is not a TextView.
	 */
	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ListView list(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Gives the titles of the rows now in the category list, in row order. Its items are
	 * PDSListList entries.
	 */
	private List<String> titles() {
		ArrayList<String> titles = new ArrayList<>();
		ListView list = list(R.id.list_pds_list_list);
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((com.obvirix.funfunmidipds.PDSListList) list.getItemAtPosition(i)).getTitle());
		return titles;
	}

	private void tapRow(int id, int position) {
		// The row is clicked with a null view and its position reused as its id.
		list(id).performItemClick(null, position, position);
		idle();
	}

	/**
	 * Presses Delete on the detail and answers its password dialog.
	 */
	private void deleteWith(String password) {
		// The password dialog's own view is the EditText, filled before the positive button is
		// pressed. Callers idle or wait afterwards.
		click(R.id.button_pds_detail_delete);
		((EditText) shadowOf(latestDialog()).getView()).setText(password);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Opens the board and the category "classic": its zero page and first page.
	 */
	private void openClassic() {
		launch();
		click(R.id.buttonPDS);
		// Site row 0 opens the board. Two categories must arrive before the first can be opened,
		// and three entries before its page counts as loaded.
		tapRow(R.id.list_midi_sites, 0);
		waitFor("the top list", () -> list(R.id.list_pds_top_list).getCount() == 2);
		tapRow(R.id.list_pds_top_list, 0);
		waitFor("the first page", () -> titles().size() == 3);
	}

	@Test
	public void siteListAddsDeletesAndOpensSites() {
		// This lets a view intent for the added site resolve to an activity, so the tap below can
		// start it.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		launch();
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org")), browser);
		click(R.id.buttonPDS);
		ListView sites = list(R.id.list_midi_sites);
		// The list starts with three sites.
		assertEquals(3, sites.getCount());

		click(R.id.button_site_add);
		android.app.AlertDialog add = latestDialog();
		((EditText) add.findViewById(R.id.inputName)).setText("Example");
		((EditText) add.findViewById(R.id.inputUrl)).setText("example.org");
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(4, sites.getCount());
		// The stored nCount stays one below the number of rows shown, both after adding here and
		// after deleting below.
		assertEquals(3, activity.getSharedPreferences("Site List", 0).getInt("nCount", 0));

		tapRow(R.id.list_midi_sites, 3);
		assertEquals(Uri.parse("http://example.org"), shadowOf(activity).getNextStartedActivity().getData());

		// The long-click listener is called directly. Row 0 is refused with a toast, and the added
		// row asks for confirmation first.
		sites.getOnItemLongClickListener().onItemLongClick(sites, null, 0, 0);
		assertEquals("You cannot delete the site.", lastToast());
		sites.getOnItemLongClickListener().onItemLongClick(sites, null, 3, 3);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, sites.getCount());
		assertEquals(2, activity.getSharedPreferences("Site List", 0).getInt("nCount", 0));

		// Row 0 opens the board's category list instead of a browser.
		tapRow(R.id.list_midi_sites, 0);
		assertTrue(shown(R.id.view_pds_top));
	}

	@Test
	public void topListOpensCategoriesAndHomeLeaves() {
		openClassic();
		assertTrue(shown(R.id.view_pds_list));
		// Back steps from a category page to the category list, then to the site list.
		activity.onBackPressed();
		assertTrue(shown(R.id.view_pds_top));
		ListView top = list(R.id.list_pds_top_list);
		assertEquals("Pop songs", ((com.obvirix.funfunmidipds.PDSTopList) top.getItemAtPosition(1)).getDisplayName());
		activity.onBackPressed();
		assertTrue(shown(R.id.view_site_list));
		tapRow(R.id.list_midi_sites, 0);
		click(R.id.button_pds_top_to_home);
		assertTrue(shown(R.id.viewStartup));
	}

	@Test
	public void categoryPagesTurnWithPreviousAndNext() {
		openClassic();
		// A title that itself contains a comma comes through whole.
		assertEquals(Arrays.asList("Minuet in G", "Canon, in D", "Air"), titles());
		// The label reads current page over page count, and the next button shows the page it
		// leads to.
		assertEquals("1/2", text(R.id.textview_pds_list_page));
		assertEquals("2", text(R.id.button_pds_list_next_page));

		ListView list = list(R.id.list_pds_list_list);
		activity.findViewById(R.id.button_pds_list_next_page).performClick();
		// The list lays out again before the page arrives, as it does on a device.
		list.layout(0, 0, 401, 401);
		waitFor("the second page", () -> titles().equals(Arrays.asList("Song with lyrics")));
		assertEquals("2/2", text(R.id.textview_pds_list_page));
		// On the last page, next leaves the label at 2/2.
		click(R.id.button_pds_list_next_page);
		assertEquals("2/2", text(R.id.textview_pds_list_page));

		activity.findViewById(R.id.button_pds_list_previous_page).performClick();
		list.layout(0, 0, 402, 402);
		waitFor("the first page again", () -> titles().size() == 3);
		assertEquals("1/2", text(R.id.textview_pds_list_page));
	}

	@Test
	public void detailShowsTheEntryAndDownloadPlaysIt() throws Exception {
		openClassic();
		// Row 1 is the entry whose title has a comma.
		tapRow(R.id.list_pds_list_list, 1);
		waitFor("the detail", () -> text(R.id.textview_pds_detail_detail).length() > 0);
		assertEquals("Canon, in D", text(R.id.textview_pds_detail_title));
		assertEquals("bob", text(R.id.textview_pds_detail_uploader));
		assertEquals("canon.mid", text(R.id.textview_pds_detail_filename));
		assertTrue(text(R.id.textview_pds_detail_detail).startsWith("The canon, four notes."));

		// The download lands in the download folder under the entry's real file name.
		File target = new File(Option.getInstance().getDownloadPath(), "canon.mid");
		click(R.id.button_pds_detail_download);
		waitFor("the download", () -> "Download Complete.".equals(lastToast()));
		// The saved bytes match the server's stored file, whose name differs from the real file
		// name.
		assertArrayEquals(Files.readAllBytes(new File(data, "board/classic/m1002.mid").toPath()), Files.readAllBytes(target.toPath()));
		// The positive answer after the download plays the saved file.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		waitForPlaying();
		assertEquals(target.getPath(), player().getFileToPlay().getPath());

		activity.onBackPressed();
		// Making the file a single byte triggers the overwrite question and lets the new download
		// be seen by its length. The completion toast already shows the same text from the first
		// download, so it cannot signal this one.
		Files.write(target.toPath(), new byte[] { 1 });
		click(R.id.button_pds_detail_download);
		assertTrue(shadowOf(latestDialog()).getMessage().toString().contains("There is canon.mid file. overwrite?"));
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the new download", () -> target.length() > 1);

		click(R.id.button_pds_detail_return);
		assertTrue(shown(R.id.view_pds_list));
	}

	@Test
	public void aDownloadStaysInTheDownloadFolderAndAFailedOneSaysSo() throws Exception {
		File page = new File(data, "board/classic/page1.dat");
		// The entry's file name becomes "../canon.mid". The checks below show the file still lands
		// inside the download folder and not in its parent.
		Files.write(page.toPath(), new String(Files.readAllBytes(page.toPath())).replace(",canon.mid,", ",../canon.mid,").getBytes());
		openClassic();
		tapRow(R.id.list_pds_list_list, 1);
		waitFor("the detail", () -> text(R.id.textview_pds_detail_detail).length() > 0);
		click(R.id.button_pds_detail_download);
		waitFor("the download", () -> "Download Complete.".equals(lastToast()));
		File folder = new File(Option.getInstance().getDownloadPath());
		assertTrue(new File(folder, "canon.mid").isFile());
		assertFalse(new File(folder.getParentFile(), "canon.mid").exists());

		// The negative answer declines to play the song.
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		click(R.id.button_pds_detail_return);
		// With the third entry's song gone from the server, its download fails.
		new File(data, "board/classic/m1004.mid").delete();
		tapRow(R.id.list_pds_list_list, 2);
		waitFor("the detail", () -> text(R.id.textview_pds_detail_title).equals("Air"));
		click(R.id.button_pds_detail_download);
		waitFor("the failed download", () -> "Error on downloading.".equals(lastToast()));
	}

	@Test
	public void aDetailOfOneLineIsShownAndAMissingOneRefusesDelete() throws Exception {
		// The first entry's detail file becomes a single line with no text after it, and the third
		// entry's detail file is removed.
		Files.write(new File(data, "board/classic/m1001.txt").toPath(), "a9669f0b06aa3d298724ec5d7199c05d\n".getBytes());
		new File(data, "board/classic/m1004.txt").delete();
		openClassic();
		tapRow(R.id.list_pds_list_list, 0);
		waitFor("the one-line detail", () -> text(R.id.textview_pds_detail_title).equals("Minuet in G"));
		assertEquals("alice", text(R.id.textview_pds_detail_uploader));

		// The next detail can't be had: the password of the one before no longer counts.
		click(R.id.button_pds_detail_return);
		tapRow(R.id.list_pds_list_list, 2);
		waitFor("the failed detail", () -> "Cannot get the detail information.".equals(lastToast()));
		// Without a detail, delete refuses even the right password, and the song stays on the
		// server.
		deleteWith("secret");
		idle();
		assertEquals("The password is incorrect.", lastToast());
		assertTrue(new File(data, "board/classic/m1004.mid").exists());
	}

	@Test
	public void deleteNeedsTheUploadersPassword() {
		openClassic();
		tapRow(R.id.list_pds_list_list, 2);
		waitFor("the detail", () -> text(R.id.textview_pds_detail_detail).length() > 0);
		// A wrong password leaves the entry in place.
		deleteWith("wrong");
		idle();
		assertEquals("The password is incorrect.", lastToast());
		assertTrue(new File(data, "board/classic/m1004.mid").exists());

		// The right password is accepted even with spaces around it.
		deleteWith(" secret ");
		waitFor("the delete", () -> "Succesfully deleted.".equals(lastToast()));
		// After the delete, the list reloads without the third entry and the list view is shown
		// again.
		waitFor("the list again", () -> titles().equals(Arrays.asList("Minuet in G", "Canon, in D")));
		assertTrue(shown(R.id.view_pds_list));
		assertFalse(new File(data, "board/classic/m1004.mid").exists());
		// Both the song and its detail file leave the server's data.
		assertFalse(new File(data, "board/classic/m1004.txt").exists());
	}

	@Test
	public void uploadNeedsEveryFieldThenListsTheNewEntry() throws Exception {
		File song = writeSong(new File(storage(), "mine.mid"));
		openClassic();
		click(R.id.button_pds_list_upload);
		assertTrue(shown(R.id.view_pds_upload));
		((EditText) activity.findViewById(R.id.edittext_pds_upload_title)).setText("My song");
		((EditText) activity.findViewById(R.id.edittext_pds_upload_id)).setText("dave");
		((EditText) activity.findViewById(R.id.edittext_pds_upload_password)).setText("pw");
		// Without a detail and an attached file, the upload is refused with this toast.
		click(R.id.button_pds_upload_upload);
		assertEquals("Fill the title, id, password and details and attach a file to upload.", lastToast());

		((EditText) activity.findViewById(R.id.edittext_pds_upload_detail)).setText("Four notes\nup.");
		((TextView) activity.findViewById(R.id.textview_pds_upload_filename)).setText(song.getAbsolutePath());
		click(R.id.button_pds_upload_upload);
		waitFor("the upload", () -> "Succesfully uploaded.".equals(lastToast()));
		// The new entry appears first, making four rows.
		waitFor("the new entry", () -> titles().size() == 4 && titles().get(0).equals("My song"));

		com.obvirix.funfunmidipds.PDSListList entry = (com.obvirix.funfunmidipds.PDSListList) list(R.id.list_pds_list_list).getItemAtPosition(0);
		assertEquals("mine.mid", entry.getRealFilename());
		assertEquals("dave", entry.getUploaderID());
		// The server's copies are fetched back by the entry's server-side names and compared with
		// what was sent.
		byte[] served = HttpRequest.get("http://pds.example/midi/classic/" + entry.getServerFilename()).bytes();
		assertArrayEquals(Files.readAllBytes(song.toPath()), served);
		String detail = HttpRequest.get("http://pds.example/midi/classic/" + entry.getDetailFilename()).body();
		// The stored detail starts with the MD5 hash of the id and password joined by an
		// underscore, then a newline, then the text with its own line breaks.
		assertEquals(Utility.getMD5Hash("dave_pw") + "\nFour notes\nup.", detail);

		tapRow(R.id.list_pds_list_list, 0);
		waitFor("the new detail", () -> text(R.id.textview_pds_detail_detail).length() > 0);
		assertEquals("My song", text(R.id.textview_pds_detail_title));
	}

	@Test
	public void quickListSampleDownloadFillsTheDownloadFolder() {
		launch();
		click(R.id.buttonQuickList);
		// The positive answer on the quick list's dialog starts the sample download.
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		File folder = new File(Option.getInstance().getDownloadPath());
		String[] names = { "moonlight.mid", "ave.mid", "g_aria.mid", "elise.mid", "brahms_hung_dance5.mid" };
		waitFor("five samples", () -> {
			for (String name : names) {
				// Fourteen bytes is the length of a Standard MIDI File header chunk, so a shorter
				// file is not yet a MIDI file.
				if (new File(folder, name).length() < 14)
					return false;
			}
			return true;
		});
		// One completion toast follows once all five files are in place.
		waitFor("the toast", () -> "Download Complete.".equals(lastToast()));
	}
}
