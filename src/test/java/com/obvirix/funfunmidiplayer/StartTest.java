/*
 * Covers MainActivity from launch to its panels: the startup panel, the ad and storage requests,
 * the first-run dialog, permission results, the panel buttons, the tutorial pages, the back key
 * and the exit menu. assertOnlyPanel checks that exactly one of the seven panels is shown and that
 * the player view is hidden. Several tests launch more than once, so state kept in the Option
 * singleton, in shared preferences and in the render thread is checked across starts. Process
 * exits are read from ShadowProcess.
 */
package com.obvirix.funfunmidiplayer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obvirix.funfunmidioption.Option;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the panels around it (jobs J1 to J7).
 */
public class StartTest extends AppTestBase {
	private static final int[] PANELS = { R.id.viewStartup, R.id.viewTutorial, R.id.listViewSamples,
			R.id.layoutQuick, R.id.listViewBrowse, R.id.viewOption, R.id.viewPDS };

	private void assertOnlyPanel(int id) {
		for (int panel : PANELS)
			assertEquals("panel " + activity.getResources().getResourceEntryName(panel), panel == id, shown(panel));
		assertNotEquals(View.VISIBLE, activity.m_TopView.getVisibility());
	}

	@Test
	public void launchShowsTheStartupPanelLoadsTheAdAndAsksForStorage() throws Exception {
		launch();
		assertOnlyPanel(R.id.viewStartup);
		assertFalse(shown(R.id.ImageViewButton));

		// The ad view keeps the last request passed to loadAd, so a non-null value means an ad was
		// asked for.
		assertNotNull(field(activity.findViewById(R.id.adView), "m_LastRequest"));

		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
	}

	private AlertDialog firstRunDialog() {
		// The first-run dialog shows only after a delay, and 2 s of idle time is enough for it.
		idleFor(2000);
		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void aNewStartEndsTheRenderThreadOfTheOldScreen() throws Exception {
		launch();
		MainThread first = TopView.m_MainThread;
		launch();
		// The second launch must stop the first screen's render thread within 2 s while its own
		// keeps running.
		first.join(2000);
		assertFalse(first.isAlive());
		assertTrue(TopView.m_MainThread.isAlive());
	}

	@Test
	public void firstRunButtonsSetTheModeAndSkipStopsTheDialog() {
		// Each row holds the button, the expected EI mode, and 1 if lyrics end up on. Lyrics are
		// first set to the opposite of the expected result, so the check proves that the button
		// set them.
		int[][] expected = { { DialogInterface.BUTTON_POSITIVE, 4, 0 }, { DialogInterface.BUTTON_NEUTRAL, 1, 0 },
				{ DialogInterface.BUTTON_NEGATIVE, 4, 1 } };
		for (int[] button : expected) {
			launch();
			Option.getInstance().setEIMode(0);
			Option.getInstance().setShowLyrics(button[2] == 0);
			firstRunDialog().getButton(button[0]).performClick();
			idle();
			assertEquals(button[1], Option.getInstance().getEIMode());
			assertEquals(button[2] == 1, Option.getInstance().showLyrics());
			// The mode must also be written to the Option prefs under m_nEISMode at once.
			assertEquals(button[1], activity.getSharedPreferences("Option", 0).getInt("m_nEISMode", -1));
		}

		launch();
		AlertDialog dialog = firstRunDialog();
		((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Skip checked with OK stores "checked" under skipMessage.
		assertEquals("checked", activity.getSharedPreferences("showAgain", 0).getString("skipMessage", ""));

		launch();
		idleFor(2000);
		// No new dialog shows at the next start, so the latest is still the one from before.
		assertSame(dialog, latestDialog());
	}

	@Test
	public void grantedPermissionOffersARestartAndDeniedToasts() {
		launch();
		String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE };
		// A denial only shows a toast.
		activity.onRequestPermissionsResult(1, permissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("You have to allow the permission to play songs.", lastToast());

		activity.onRequestPermissionsResult(1, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		// Accepting the restart finishes the activity, starts MainActivity again and kills the
		// process.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void startupButtonsOpenTheirPanelsAndExpandIsSaved() {
		launch();
		View samples = activity.findViewById(R.id.layoutSamples);
		click(R.id.buttonExpand);
		// The collapse is checked after 500 ms of idle time, the expand right away; both are saved
		// in showSamples.
		idleFor(500);
		assertEquals(View.GONE, samples.getVisibility());
		assertFalse(Option.getInstance().showSamples());
		click(R.id.buttonExpand);
		assertEquals(View.VISIBLE, samples.getVisibility());
		assertTrue(Option.getInstance().showSamples());

		int[][] buttons = { { R.id.buttonSamples, R.id.listViewSamples }, { R.id.buttonTutorial, R.id.viewTutorial },
				{ R.id.buttonQuickList, R.id.layoutQuick }, { R.id.buttonBrowse, R.id.listViewBrowse },
				{ R.id.buttonOption, R.id.viewOption }, { R.id.buttonPDS, R.id.viewPDS } };
		for (int[] button : buttons) {
			click(button[0]);
			assertOnlyPanel(button[1]);
			// Menu item 4 is Home and must bring back only the startup panel.
			shadowOf(activity).clickMenuItem(4); // Home
			assertOnlyPanel(R.id.viewStartup);
		}
	}

	@Test
	public void tutorialPagesStayWithinOneToFour() {
		launch();
		click(R.id.buttonTutorial);
		ImageView image = activity.findViewById(R.id.imageTutorial);
		// Next stops at the fourth page, so the last click leaves tuto4.
		int[] pages = { R.drawable.tuto2, R.drawable.tuto3, R.drawable.tuto4, R.drawable.tuto4 };
		for (int page : pages) {
			click(R.id.buttonNext);
			assertEquals(page, shadowOf(image.getDrawable()).getCreatedFromResId());
		}
		click(R.id.buttonPrevious);
		click(R.id.buttonPrevious);
		click(R.id.buttonPrevious);
		assertEquals(R.drawable.tuto1, shadowOf(image.getDrawable()).getCreatedFromResId());
		// A Previous on the first page must leave the page index at 0.
		click(R.id.buttonPrevious);
		assertEquals(0, activity.m_TutorialControl.m_nPage);
	}

	@Test
	public void backReturnsToStartupAndTwoQuickPressesExit() {
		launch();
		int[][] buttons = { { R.id.buttonSamples }, { R.id.buttonTutorial }, { R.id.buttonQuickList }, { R.id.buttonOption } };
		for (int[] button : buttons) {
			click(button[0]);
			activity.onBackPressed();
			assertOnlyPanel(R.id.viewStartup);
		}

		// On startup the first Back only shows a toast; a press 2 s later counts as a first press
		// again, and only a second press soon after ends the process.
		activity.onBackPressed();
		assertEquals("Press back one more time to exit", lastToast());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		idleFor(2000);
		activity.onBackPressed();
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		activity.onBackPressed();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void menuExitSavesTheOptionsAndEndsTheProcess() {
		launch();
		click(R.id.buttonOption);
		click(R.id.checkBoxPlayShuffle);
		// Menu item 5 exits, and the shuffle option clicked just before must already be in the
		// prefs.
		shadowOf(activity).clickMenuItem(5);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(activity.getSharedPreferences("Option", 0).getBoolean("m_bPlayShuffle", false));
	}
}
