/*
 * Connects the lyrics option widgets to the shared Option singleton, in both directions. The
 * constructor finds each view and registers this object as the seek bar and click listener. It
 * also fills the charset spinner and gives it its own selection listener. Widget input is written
 * straight into Option.getInstance(). refreshOption copies Option's values back into the widgets.
 * Text size and seek bar progress always differ by 10: size 30 is progress 20.
 */
package com.obvirix.funfunmidioption;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvirix.funfunmidiplayer.MainActivity;
import com.obvirix.funfunmidiplayer.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

public class OptionLyricsControl
	implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
    private SeekBar m_seekBarLyricsTextSizeRange;
    private TextView m_textviewLyricsTextSize   = null;
    private Button   m_buttonResetDefault;
    private RadioButton m_RadioBarShowLyrics, m_RadioBarHideLyrics;
    private CheckBox    m_CheckShowInfo;
    private Spinner     m_spinnerCharset;
    /**
     * Spinner entries: "default" at index 0, then every name from Charset.availableCharsets() in
     * that map's order. onItemSelected uses the spinner position as an index into this list.
     */
    private ArrayList<String> m_arrList      = new ArrayList<String>();

    public OptionLyricsControl(MainActivity activity)
    {
        m_textviewLyricsTextSize = activity.findViewById(R.id.textviewLyricsTextSize);

        m_seekBarLyricsTextSizeRange = activity.findViewById(R.id.seekBarLyricsTextSizeRange);
        m_seekBarLyricsTextSizeRange.setOnSeekBarChangeListener(this);

        m_buttonResetDefault = activity.findViewById(R.id.buttonResetLyricsTextSizeDefault);
        m_buttonResetDefault.setOnClickListener(this);

        m_RadioBarShowLyrics = activity.findViewById(R.id.radioShowLyrics);
        m_RadioBarHideLyrics = activity.findViewById(R.id.radioHideLyrics);
        m_RadioBarShowLyrics.setOnClickListener(this);
        m_RadioBarHideLyrics.setOnClickListener(this);

        m_CheckShowInfo = activity.findViewById(R.id.checkBoxShowLyricsInfo);
	m_CheckShowInfo.setOnClickListener(this);
	// Only the checkbox takes its stored value here; the seek bar, size label and radio buttons
	// get Option's values only when refreshOption is called.
	m_CheckShowInfo.setChecked(Option.getInstance().showInfoInLyrics());

        //charset
        m_spinnerCharset = activity.findViewById(R.id.spinnerCharset);
	// Added first so that a stored charset of "default" matches position 0.
	m_arrList.add("default");
        for(Map.Entry<String, Charset> entry : Charset.availableCharsets().entrySet())
        {
	    m_arrList.add(entry.getKey());
        }

	ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, m_arrList);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	//show initial value
	m_spinnerCharset.setAdapter(adapter);
	// The position is found by comparing names, so the stored charset string must equal one of the
	// list entries to be selected.
	m_spinnerCharset.setSelection(adapter.getPosition(Option.getInstance().getCharset()));

	m_spinnerCharset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
	    {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
		    // The view is checked for null before it is cast and recoloured.
		    if( view != null ) ((TextView)view).setTextColor(Color.BLUE);

		    // Stores the charset name, not the position, so the stored value stays readable.
		    Option.getInstance().setCharset(m_arrList.get(position));
		}
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	    });
    }

    //Seekbar
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
	// seek bar position 0 maps to text size 10
	int newLyricsSize = progress + 10;
	// fromUser is not checked, so setProgress calls from onClick and refreshOption also pass
	// through here and write the size back into Option.
	Option.getInstance().setLyricsSize(newLyricsSize);
	if( m_textviewLyricsTextSize != null )
	    {
		m_textviewLyricsTextSize.setText(String.format("%d", newLyricsSize));
	    }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
    //Button
    @Override
    public void onClick(View view)
    {
        // One listener serves the button, both radio buttons and the checkbox, so the source is
        // found by comparing view references.
        if(view == m_buttonResetDefault)
        {
            //default
            Option.getInstance().setLyricsSize(30);
            // Progress 30 - 10 = 20 re-enters onProgressChanged, which stores 30 again and sets
            // the label before the next line sets it once more.
            m_seekBarLyricsTextSizeRange.setProgress(Option.getInstance().getLyricsSize() - 10);
            m_textviewLyricsTextSize.setText("30");
        }
        else if(view == m_RadioBarShowLyrics)
        {
            Option.getInstance().setShowLyrics(true);
            // refreshOption sets both radio buttons explicitly, one checked and one unchecked, and
            // also resyncs the size and checkbox.
            refreshOption();
        }
	else if(view == m_RadioBarHideLyrics)
        {
            Option.getInstance().setShowLyrics(false);
            refreshOption();
        }
	else if(view == m_CheckShowInfo)
        {
            // The checkbox has already toggled when onClick runs, so isChecked gives the new
            // state.
            Option.getInstance().setShowInfoInLyrics(m_CheckShowInfo.isChecked());
        }
    }

    public void refreshOption()
    {
        // Stored size 30 gives progress 20; this call also re-enters onProgressChanged with the
        // same size.
        m_seekBarLyricsTextSizeRange.setProgress(Option.getInstance().getLyricsSize() - 10);
        m_textviewLyricsTextSize.setText(String.format("%d", Option.getInstance().getLyricsSize()));

        if(Option.getInstance().showLyrics())
        {
            m_RadioBarShowLyrics.setChecked(true);
            m_RadioBarHideLyrics.setChecked(false);
        }
        else
        {
            m_RadioBarShowLyrics.setChecked(false);
            m_RadioBarHideLyrics.setChecked(true);
        }

	m_CheckShowInfo.setChecked(Option.getInstance().showInfoInLyrics());
    }
}
