/*
 * Runs a tabbed options screen in which five toggle buttons choose which of five layouts is
 * visible, with one sub-controller per tab built against the same activity. The constructor looks
 * up the views, registers itself as the click listener of all five buttons, builds the
 * sub-controllers and opens the general tab. onClick maps the clicked button to a show method.
 * Each show method makes exactly one layout visible and checks exactly its matching button, so the
 * visible tab and the checked buttons stay in step.
 */
package com.obvirix.funfunmidioption;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.obvirix.funfunmidiplayer.MainActivity;
import com.obvirix.funfunmidiplayer.R;

public class OptionControl implements View.OnClickListener {

	ToggleButton m_ButtonGeneal;
	ToggleButton m_ButtonVisual;
	ToggleButton m_ButtonEmotion;
	ToggleButton m_ButtonImpact;
	ToggleButton m_ButtonLyrics;

	LinearLayout m_LayoutGeneral;
	LinearLayout m_LayoutVisual;
	LinearLayout m_LayoutEmotion;
	LinearLayout m_LayoutImpact;
	LinearLayout m_LayoutLyrics;

	OptionGeneralControl	m_OptionGeneralControl;
	OptionVisualControl		m_OptionVisualControl;
	OptionEmotionControl	m_OptionEmotionControl;
	OptionImpactControl		m_OptionImpactControl;
	OptionLyricsControl		m_OptionLyricsControl;

	/**
	 * The activity must already hold views with these ids, of these fields' types. A missing id
	 * yields null and fails at setOnClickListener.
	 */
	public OptionControl(MainActivity activity) {
		m_ButtonGeneal= activity.findViewById(R.id.buttonOptionGeneral);
		m_ButtonVisual= activity.findViewById(R.id.buttonOptionVisual);
		m_ButtonEmotion= activity.findViewById(R.id.buttonOptionEmotion);
		m_ButtonImpact= activity.findViewById(R.id.buttonOptionImpact);
		m_ButtonLyrics= activity.findViewById(R.id.buttonOptionLyrics);

		m_LayoutGeneral = activity.findViewById(R.id.optionGeneral);
		m_LayoutVisual = activity.findViewById(R.id.optionVisual);
		m_LayoutEmotion = activity.findViewById(R.id.optionEmotion);
		m_LayoutImpact = activity.findViewById(R.id.optionImpact);
		m_LayoutLyrics = activity.findViewById(R.id.optionLyrics);

		m_ButtonGeneal.setOnClickListener(this);
		m_ButtonVisual.setOnClickListener(this);
		m_ButtonEmotion.setOnClickListener(this);
		m_ButtonImpact.setOnClickListener(this);
		m_ButtonLyrics.setOnClickListener(this);

		// Each sub-controller receives the activity. These objects are kept so that showVisual and
		// refresh can call them later.
		m_OptionGeneralControl = new OptionGeneralControl(activity);
		m_OptionVisualControl = new OptionVisualControl(activity);
		m_OptionEmotionControl = new OptionEmotionControl(activity);
		m_OptionImpactControl = new OptionImpactControl(activity);
		m_OptionLyricsControl = new OptionLyricsControl(activity);
		
		// Sets an explicit start state: after construction exactly one layout is visible and one
		// button is checked, whatever the view attributes held before.
		showGeneral();
	}

	@Override
	public void onClick(View v) {
		 // Matches by identity against the stored buttons, and a view that is none of them is
		 // ignored. A ToggleButton flips its own checked state before the listener runs, so
		 // clicking the active tab would leave it unchecked if the show method did not set it back
		 // to true.
		 if( v == m_ButtonGeneal ) {
			 showGeneral();
		 } else if( v == m_ButtonVisual ) {
			 showVisual();
		 } else if( v == m_ButtonEmotion ) {
			 showEmotion();
		 } else if( v == m_ButtonImpact ) {
			 showImpact();
		 } else if( v == m_ButtonLyrics ) {
			 showLyrics();
		 }
	}

	private void showGeneral() {
		// INVISIBLE hides a layout but keeps the space it takes up, unlike GONE.
		m_LayoutGeneral.setVisibility(View.VISIBLE);
		m_LayoutVisual.setVisibility(View.INVISIBLE);
		m_LayoutEmotion.setVisibility(View.INVISIBLE);
		m_LayoutImpact.setVisibility(View.INVISIBLE);
		m_LayoutLyrics.setVisibility(View.INVISIBLE);

		m_ButtonGeneal.setChecked(true);
		m_ButtonVisual.setChecked(false);
		m_ButtonEmotion.setChecked(false);
		m_ButtonImpact.setChecked(false);
		m_ButtonLyrics.setChecked(false);
	}

	private void showVisual() {
		// Only the visual tab calls refreshOption before it becomes visible; the other show
		// methods switch visibility without refreshing their controllers.
		m_OptionVisualControl.refreshOption();

		m_LayoutGeneral.setVisibility(View.INVISIBLE);
		m_LayoutVisual.setVisibility(View.VISIBLE);
		m_LayoutEmotion.setVisibility(View.INVISIBLE);
		m_LayoutImpact.setVisibility(View.INVISIBLE);
		m_LayoutLyrics.setVisibility(View.INVISIBLE);

		m_ButtonGeneal.setChecked(false);
		m_ButtonVisual.setChecked(true);
		m_ButtonEmotion.setChecked(false);
		m_ButtonImpact.setChecked(false);
		m_ButtonLyrics.setChecked(false);
	}

	private void showEmotion() {
		m_LayoutGeneral.setVisibility(View.INVISIBLE);
		m_LayoutVisual.setVisibility(View.INVISIBLE);
		m_LayoutEmotion.setVisibility(View.VISIBLE);
		m_LayoutImpact.setVisibility(View.INVISIBLE);
		m_LayoutLyrics.setVisibility(View.INVISIBLE);

		m_ButtonGeneal.setChecked(false);
		m_ButtonVisual.setChecked(false);
		m_ButtonEmotion.setChecked(true);
		m_ButtonImpact.setChecked(false);
		m_ButtonLyrics.setChecked(false);
	}

	private void showImpact() {
		m_LayoutGeneral.setVisibility(View.INVISIBLE);
		m_LayoutVisual.setVisibility(View.INVISIBLE);
		m_LayoutEmotion.setVisibility(View.INVISIBLE);
		m_LayoutImpact.setVisibility(View.VISIBLE);
		m_LayoutLyrics.setVisibility(View.INVISIBLE);

		m_ButtonGeneal.setChecked(false);
		m_ButtonVisual.setChecked(false);
		m_ButtonEmotion.setChecked(false);
		m_ButtonImpact.setChecked(true);
		m_ButtonLyrics.setChecked(false);
	}
	
	private void showLyrics() {
		m_LayoutGeneral.setVisibility(View.INVISIBLE);
		m_LayoutVisual.setVisibility(View.INVISIBLE);
		m_LayoutEmotion.setVisibility(View.INVISIBLE);
		m_LayoutImpact.setVisibility(View.INVISIBLE);
		m_LayoutLyrics.setVisibility(View.VISIBLE);
		
		m_ButtonGeneal.setChecked(false);
		m_ButtonVisual.setChecked(false);
		m_ButtonEmotion.setChecked(false);
		m_ButtonImpact.setChecked(false);
		m_ButtonLyrics.setChecked(true);
	}

	/**
	 * Calls refreshOption on four of the five sub-controllers; the general controller is not
	 * included and is not changed here.
	 */
	public void refresh() {
		m_OptionVisualControl.refreshOption();
		m_OptionEmotionControl.refreshOption();
		m_OptionImpactControl.refreshOption();
		m_OptionLyricsControl.refreshOption();
	}
}
