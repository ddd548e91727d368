/*
 * Drives the options panel of a launched MainActivity with the shared helpers and checks each
 * control against the Option singleton the app reads its settings from. Every test opens the panel
 * with buttonOption before touching its widgets. Values are read back from Option and from the
 * paired slider, field or label, so the app must keep them in step. The last test saves through
 * onPause, clears the singleton and builds a new activity, so the values must come back from
 * shared preferences.
 */
package com.obvirix.funfunmidiplayer;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obvirix.funfunmidioption.Option;

import org.junit.Test;
import org.robolectric.Robolectric;


import static org.junit.Assert.*;

/**
 * The options panel: tabs, each page's controls, and the values kept in prefs (jobs J20 to J23).
 */
public class OptionTest extends AppTestBase {
	/**
	 * Fetched on every use, because the last test replaces the singleton and a kept reference
	 * would point at the old one.
	 */
	private static Option option() {
		return Option.getInstance();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * setProgress calls the listener with fromUser false, so these checks hold only while the
	 * app's listeners accept such calls.
	 */
	private void seek(int id, int progress) {
		((SeekBar) activity.findViewById(id)).setProgress(progress);
	}

	@Test
	public void tabsShowOnePageAndCheckOneButton() {
		launch();
		click(R.id.buttonOption);
		// General is listed twice so that clicking a tab that is already open is checked too: it
		// must stay checked and keep its page. Comparing by id makes the duplicate count as the
		// same tab.
		int[][] tabs = { { R.id.buttonOptionVisual, R.id.optionVisual }, { R.id.buttonOptionEmotion, R.id.optionEmotion },
				{ R.id.buttonOptionImpact, R.id.optionImpact }, { R.id.buttonOptionLyrics, R.id.optionLyrics },
				{ R.id.buttonOptionGeneral, R.id.optionGeneral }, { R.id.buttonOptionGeneral, R.id.optionGeneral } };
		for (int[] tab : tabs) {
			click(tab[0]);
			for (int[] other : tabs) {
				assertEquals(other[1] == tab[1], shown(other[1]));
				assertEquals(other[0] == tab[0], ((ToggleButton) activity.findViewById(other[0])).isChecked());
			}
		}
	}

	@Test
	public void generalPageKeepsDelaysSliderAndTextInStep() {
		launch();
		click(R.id.buttonOption);
		click(R.id.checkBoxEmotionDelay);
		assertTrue(option().doesUseEmotionDelay());

		((EditText) activity.findViewById(R.id.editTextEmotionDelay)).setText("-120");
		assertEquals(-120, option().getEmotionDelay());
		// -120 sits at progress 380, so the slider runs 500 above the delay; progress 600 giving
		// 100 further down agrees with that offset.
		assertEquals(380, ((SeekBar) activity.findViewById(R.id.seekBarEmotionDelay)).getProgress());
		((EditText) activity.findViewById(R.id.editTextEmotionDelay)).setText("700");
		// 700 is past the top, so it is clamped to 500 and the field is rewritten to show 500.
		assertEquals(500, option().getEmotionDelay());
		assertEquals("500", text(R.id.editTextEmotionDelay));
		((EditText) activity.findViewById(R.id.editTextEmotionDelay)).setText("-");
		// A lone minus is not a number yet, so the last value, 500, is kept.
		assertEquals(500, option().getEmotionDelay());
		// Typed key by key, each digit lands behind the last one.
		for (int id : new int[] { R.id.editTextEmotionDelay, R.id.editTextImpactDelay }) {
			EditText field = activity.findViewById(id);
			field.setText("");
			for (String key : new String[] { "1", "5", "0" })
				field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), key);
			assertEquals("150", text(id));
		}
		assertEquals(150, option().getEmotionDelay());
		assertEquals(150, option().getImpactDelay());

		seek(R.id.seekBarImpactDelay, 600);
		assertEquals(100, option().getImpactDelay());
		assertEquals("100", text(R.id.editTextImpactDelay));
		// Reset zeroes both delays but leaves the delay checkbox on.
		click(R.id.buttonResetDelayZero);
		assertEquals(0, option().getEmotionDelay());
		assertEquals(0, option().getImpactDelay());
		assertTrue(option().doesUseEmotionDelay());

		click(R.id.checkBoxPlayNextAuto);
		click(R.id.checkBoxPlayShuffle);
		assertTrue(option().doesPlayNextAuto());
		assertTrue(option().doesPlayShuffle());

		seek(R.id.seekBarUIButtonSize, 10);
		assertEquals(1.5f, option().getUIButtonSize(), 0.001f);
		assertEquals("1.5x", text(R.id.textviewUIButtonSize));
	}

	@Test
	public void visualEmotionImpactAndLyricsPagesSetTheirOptions() {
		launch();
		click(R.id.buttonOption);
		// Listed out of value order (Each is 2, Active is 1), so a mapping by position would fail.
		int[][] visual = { { R.id.radioNoteFull, 0 }, { R.id.radioNoteEach, 2 }, { R.id.radioNoteActive, 1 } };
		for (int[] radio : visual) {
			click(radio[0]);
			assertEquals(radio[1], option().getNoteMode());
		}
		// Modes follow this array order, 0 to 4, and after each click every other radio of the
		// five must be unchecked.
		int[] modes = { R.id.radioNoteEmotion, R.id.radioNoteEI, R.id.radioNoteIE, R.id.radioNoteImpact, R.id.radioSpecial };
		for (int i = 0; i < modes.length; i++) {
			click(modes[i]);
			assertEquals(i, option().getEIMode());
			for (int j = 0; j < modes.length; j++)
				assertEquals(i == j, ((RadioButton) activity.findViewById(modes[j])).isChecked());
		}
		int[] rolls = { R.id.radioRollOff, R.id.radioRollHalf, R.id.radioRollFull, R.id.radioRollHalfColor, R.id.radioRollFullColor };
		for (int i = 0; i < rolls.length; i++) {
			click(rolls[i]);
			assertEquals(i, option().getRollMode());
		}

		seek(R.id.seekBarEmotionFallOff, 20);
		assertEquals(22, option().getFallOffSpeed());
		click(R.id.buttonResetEmotionFallOffDefault);
		assertEquals(10, option().getFallOffSpeed());
		assertEquals("10", text(R.id.textviewEmotionSpeed));
		// The ids count from 1 and Option from 0: BarColor4 is 3, ImpactStyle1 is 0, SpecialStyle5
		// is 4.
		click(R.id.radioBarColor4);
		assertEquals(3, option().getEmotionStyle());

		// The range runs against the slider: the pairs 1250/750 and 950/1050 fit 2000 minus
		// progress, and 1234 gives 766, expected as 770.
		seek(R.id.seekBarImpactTimeRange, 1234);
		assertEquals(770, option().getImpactRange());
		click(R.id.buttonResetImpactTimeRangeDefault);
		assertEquals(1250, ((SeekBar) activity.findViewById(R.id.seekBarImpactTimeRange)).getProgress());
		assertEquals("750", text(R.id.textviewImpactSpeed));
		click(R.id.radioImpactStyle1);
		assertEquals(0, option().getImpactStyle());
		click(R.id.radioSpecialStyle5);
		assertEquals(4, option().getSpecialStyle());
		// The overlay's speed slider changes the range; the Impact page shows it when it opens.
		option().setImpactRange(1050);
		// Reopening the panel must reload the Impact page from Option, so the label and slider
		// follow a range that was set directly.
		activity.onBackPressed();
		click(R.id.buttonOption);
		assertEquals("1050", text(R.id.textviewImpactSpeed));
		assertEquals(950, ((SeekBar) activity.findViewById(R.id.seekBarImpactTimeRange)).getProgress());
		assertTrue(((RadioButton) activity.findViewById(R.id.radioSpecialStyle5)).isChecked());
		assertFalse(((RadioButton) activity.findViewById(R.id.radioSpecialStyle2)).isChecked());

		seek(R.id.seekBarLyricsTextSizeRange, 20);
		assertEquals(30, option().getLyricsSize());
		seek(R.id.seekBarLyricsTextSizeRange, 90);
		click(R.id.buttonResetLyricsTextSizeDefault);
		assertEquals(30, option().getLyricsSize());
		click(R.id.radioShowLyrics);
		assertTrue(option().showLyrics());
		assertFalse(((RadioButton) activity.findViewById(R.id.radioHideLyrics)).isChecked());
		click(R.id.radioHideLyrics);
		assertFalse(option().showLyrics());
		click(R.id.checkBoxShowLyricsInfo);
		// The box starts checked, so one click turns the info off.
		assertFalse(option().showInfoInLyrics());
		Spinner charset = activity.findViewById(R.id.spinnerCharset);
		assertEquals("default", charset.getSelectedItem());
		int position = -1;
		for (int i = 0; i < charset.getCount(); i++) {
			if ("UTF-16".equals(charset.getItemAtPosition(i)))
				position = i;
		}
		charset.setSelection(position);
		// A Spinner reports its selection through a posted callback, so the looper must run before
		// Option changes.
		idle();
		assertEquals("UTF-16", option().getCharset());
	}

	@Test
	public void optionsAreSavedOnPauseAndLoadedAtTheNextStart() throws Exception {
		launch();
		click(R.id.buttonOption);
		click(R.id.buttonOptionVisual);
		click(R.id.radioNoteImpact);
		click(R.id.radioRollOff);
		click(R.id.checkBoxPlayShuffle);
		option().setLyricsSize(44);
		option().setCharset("UTF-16");
		option().setUIButtonSize(0.5f);
		activity.onPause();

		// With the instance cleared, getInstance builds a new Option, which can only get these
		// values from what onPause saved.
		setStatic(Option.class, "s_instance", null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(3, option().getEIMode());
		assertEquals(0, option().getRollMode());
		assertTrue(option().doesPlayShuffle());
		assertEquals(44, option().getLyricsSize());
		assertEquals("UTF-16", option().getCharset());
		assertEquals(0.5f, option().getUIButtonSize(), 0.001f);
		// The saved values must also reach the widgets, here at once and in the panel once it
		// opens.
		assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxPlayShuffle)).isChecked());
		click(R.id.buttonOption);
		assertTrue(((RadioButton) activity.findViewById(R.id.radioNoteImpact)).isChecked());
		assertEquals("0.5x", text(R.id.textviewUIButtonSize));
	}
}
