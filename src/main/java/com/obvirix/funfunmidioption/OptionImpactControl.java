/*
 * Binds the impact settings panel to Option: a seek bar for the impact time range with its label
 * and reset button, plus four impact style radios and five special style radios. The bar runs in
 * reverse, so a higher progress means a shorter range. The constructor loads the range from Option
 * and registers this object as the listener for every widget. refreshOption re-syncs the bar, the
 * label and both radio sets with the values stored in Option.
 */
package com.obvirix.funfunmidioption;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvirix.funfunmidiplayer.MainActivity;
import com.obvirix.funfunmidiplayer.R;

public class OptionImpactControl implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
	TextView		m_textviewImpactSpeed = null;

	SeekBar			m_seekBarImpactTimeRange;
	Button			m_buttonResetDefault;

	private RadioButton[]	m_RadioImpactStyle= new RadioButton[4];
	private RadioButton[]	m_RadioSpecialStyle= new RadioButton[5];

	public OptionImpactControl(MainActivity parent)
	{
		m_textviewImpactSpeed = parent.findViewById(R.id.textviewImpactSpeed);
		m_seekBarImpactTimeRange = parent.findViewById(R.id.seekBarImpactTimeRange);
		m_seekBarImpactTimeRange.setOnSeekBarChangeListener(this);
		m_buttonResetDefault = parent.findViewById(R.id.buttonResetImpactTimeRangeDefault);
		m_buttonResetDefault.setOnClickListener(this);
		// The stored value is subtracted from 2000, so a range of 500 sits at progress 1500. This
		// call also fires onProgressChanged, which rounds the progress before storing the range.
		m_seekBarImpactTimeRange.setProgress(2000 - Option.getInstance().getImpactRange() );
		m_textviewImpactSpeed.setText(String.format("%d", Option.getInstance().getImpactRange()));

		m_RadioImpactStyle[0] = parent.findViewById(R.id.radioImpactStyle1);
		m_RadioImpactStyle[1] = parent.findViewById(R.id.radioImpactStyle2);
		m_RadioImpactStyle[2] = parent.findViewById(R.id.radioImpactStyle3);
		m_RadioImpactStyle[3] = parent.findViewById(R.id.radioImpactStyle4);

		m_RadioSpecialStyle[0] = parent.findViewById(R.id.radioSpecialStyle1);
		m_RadioSpecialStyle[1] = parent.findViewById(R.id.radioSpecialStyle2);
		m_RadioSpecialStyle[2] = parent.findViewById(R.id.radioSpecialStyle3);
		m_RadioSpecialStyle[3] = parent.findViewById(R.id.radioSpecialStyle4);
		m_RadioSpecialStyle[4] = parent.findViewById(R.id.radioSpecialStyle5);

		m_RadioImpactStyle[0].setOnClickListener(this);
		m_RadioImpactStyle[1].setOnClickListener(this);
		m_RadioImpactStyle[2].setOnClickListener(this);
		m_RadioImpactStyle[3].setOnClickListener(this);

		m_RadioSpecialStyle[0].setOnClickListener(this);
		m_RadioSpecialStyle[1].setOnClickListener(this);
		m_RadioSpecialStyle[2].setOnClickListener(this);
		m_RadioSpecialStyle[3].setOnClickListener(this);
		m_RadioSpecialStyle[4].setOnClickListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress is rounded down to a multiple of 10 before the reversal: progress 1234 becomes
		// 1230, which gives a range of 770.
		int timerange = 2000 - (progress / 10) * 10;
		Option.getInstance().setImpactRange(timerange);
		if(m_textviewImpactSpeed != null)
		{
			m_textviewImpactSpeed.setText(String.format("%d", timerange));
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}


	@Override
	public void onClick(View view)
	{
		if(view == m_buttonResetDefault)
		{
			// Option takes the default first. setProgress then triggers onProgressChanged, which
			// stores the range rebuilt from the bar position.
			Option.getInstance().setImpactRange(Option.getInstance().getImpactRangeDefault());
			m_seekBarImpactTimeRange.setProgress(2000 - Option.getInstance().getImpactRange());
			m_textviewImpactSpeed.setText(String.format("%d", Option.getInstance().getImpactRangeDefault()));
			return;
		}
		// Impact radios pass their own index to setImpactStyle, while special radios let
		// setSpecialStyle read the stored index back from Option.
		if(view == m_RadioImpactStyle[0])			{Option.getInstance().setImpactStyle(0); setImpactStyle(0); return;}
		else if(view == m_RadioImpactStyle[1])		{Option.getInstance().setImpactStyle(1); setImpactStyle(1); return;}
		else if(view == m_RadioImpactStyle[2])		{Option.getInstance().setImpactStyle(2); setImpactStyle(2); return;}
		else if(view == m_RadioImpactStyle[3])		{Option.getInstance().setImpactStyle(3); setImpactStyle(3); return;}

		else if(view == m_RadioSpecialStyle[0])		{Option.getInstance().setSpecialStyle(0); setSpecialStyle(); return;}
		else if(view == m_RadioSpecialStyle[1])		{Option.getInstance().setSpecialStyle(1); setSpecialStyle(); return;}
		else if(view == m_RadioSpecialStyle[2])		{Option.getInstance().setSpecialStyle(2); setSpecialStyle(); return;}
		else if(view == m_RadioSpecialStyle[3])		{Option.getInstance().setSpecialStyle(3); setSpecialStyle(); return;}
		else if(view == m_RadioSpecialStyle[4])		{Option.getInstance().setSpecialStyle(4); setSpecialStyle(); return;}
	}

	private void setImpactStyle(int style)
	{
		// A negative style falls back to the first radio.
		if(style < 0)
		{
			style = 0;
		}
		// All four are cleared first, so only the chosen radio is left checked.
		m_RadioImpactStyle[0].setChecked(false);
		m_RadioImpactStyle[1].setChecked(false);
		m_RadioImpactStyle[2].setChecked(false);
		m_RadioImpactStyle[3].setChecked(false);

		m_RadioImpactStyle[style].setChecked(true);
	}

	public void refreshOption()
	{
		m_seekBarImpactTimeRange.setProgress(2000 - Option.getInstance().getImpactRange());
		m_textviewImpactSpeed.setText(String.format("%d", Option.getInstance().getImpactRange()));
		setImpactStyle(Option.getInstance().getImpactStyle());
		setSpecialStyle();
	}

	private void setSpecialStyle()
	{
		m_RadioSpecialStyle[0].setChecked(false);
		m_RadioSpecialStyle[1].setChecked(false);
		m_RadioSpecialStyle[2].setChecked(false);
		m_RadioSpecialStyle[3].setChecked(false);
		m_RadioSpecialStyle[4].setChecked(false);
		// Checks whichever radio matches the special style index that Option now holds.
		m_RadioSpecialStyle[Option.getInstance().getSpecialStyle()].setChecked(true);
	}
}
