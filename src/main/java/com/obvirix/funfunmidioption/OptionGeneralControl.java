/*
 * Connects the general settings panel to Option: delay checkboxes with paired text fields and seek
 * bars for emotion and impact delay, startup and download folder pickers, auto-play and shuffle
 * checkboxes, and a UI button size bar with an apply button. The constructor loads every widget
 * from Option and registers this object as the single listener for clicks, seek bars and text
 * edits, so each handler tells its sources apart by comparing them with the fields. Each delay
 * field and its bar update each other: dragging writes the text, typing moves the bar, and both
 * write to Option. A folder choice finishes later in a dialog callback, which reads m_nFolderType
 * to decide which path it updates.
 */
package com.obvirix.funfunmidioption;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvirix.funfunmidiplayer.DialogFolderSelector;
import com.obvirix.funfunmidiplayer.MainActivity;
import com.obvirix.funfunmidiplayer.R;
import com.obvirix.funfunmidiplayer.Utility;

public class OptionGeneralControl implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TextWatcher
{
	private MainActivity	m_MainActivity;

    CheckBox 	m_checkBoxEmotionDelay;
    EditText 	m_editTextEmotionDelay;
    SeekBar  	m_seekBarEmotionDelay;
    CheckBox 	m_checkBoxImpactDelay;
    EditText 	m_editTextImpactDelay;
    SeekBar  	m_seekBarImpactDelay;
    Button   	m_ButtonResetToZero;

    Button   	m_ButtonStartupFolder;
    Button   	m_ButtonDownloadFolder;
    TextView 	m_TextViewStartupFolder;
    TextView 	m_TextViewDownloadFolder;

    CheckBox	m_checkPlayNextAuto;
    CheckBox	m_checkPlayShuffle;

    TextView	m_TextViewUIButtonSize;
    SeekBar		m_seekBarUIButtonSize;
    Button		m_ButtonUIButtonSizeApply;

    private String	m_chosenDir = "";
    private boolean m_newFolderEnabled = true;
    /**
     * Set just before the folder dialog opens and read later in its callback, so it must be
     * assigned before folderSelect runs.
     */
    int				m_nFolderType = 0;		// 0 : startup, 1 : download

    public OptionGeneralControl(MainActivity parent)
    {
    	m_MainActivity = parent;
    	
        m_checkBoxEmotionDelay     = parent.findViewById(R.id.checkBoxEmotionDelay);
        m_editTextEmotionDelay     = parent.findViewById(R.id.editTextEmotionDelay);
        m_seekBarEmotionDelay      = parent.findViewById(R.id.seekBarEmotionDelay);
        m_checkBoxImpactDelay      = parent.findViewById(R.id.checkBoxImpactDelay);
        m_editTextImpactDelay      = parent.findViewById(R.id.editTextImpactDelay);
        m_seekBarImpactDelay       = parent.findViewById(R.id.seekBarImpactDelay);
        m_ButtonResetToZero        = parent.findViewById(R.id.buttonResetDelayZero);
        m_ButtonStartupFolder      = parent.findViewById(R.id.buttonBrowseStartupFolder);
        m_ButtonDownloadFolder     = parent.findViewById(R.id.buttonBrowseDownloadFolder);
        m_TextViewStartupFolder    = parent.findViewById(R.id.textViewStartupFolder);
        m_TextViewDownloadFolder   = parent.findViewById(R.id.textViewDownloadFolder);
        m_checkPlayNextAuto        = parent.findViewById(R.id.checkBoxPlayNextAuto);
        m_TextViewUIButtonSize     = parent.findViewById(R.id.textviewUIButtonSize);
        m_seekBarUIButtonSize      = parent.findViewById(R.id.seekBarUIButtonSize);
        m_ButtonUIButtonSizeApply  = parent.findViewById(R.id.buttonUIButtonSizeApply);
        m_checkPlayShuffle		   = parent.findViewById(R.id.checkBoxPlayShuffle);

        m_checkBoxEmotionDelay.setOnClickListener(this);
        m_checkBoxImpactDelay.setOnClickListener(this);
        m_ButtonResetToZero.setOnClickListener(this);
        m_ButtonStartupFolder.setOnClickListener(this);
        m_ButtonDownloadFolder.setOnClickListener(this);
        m_seekBarEmotionDelay.setOnSeekBarChangeListener(this);
        m_editTextEmotionDelay.addTextChangedListener(this);
        m_seekBarImpactDelay.setOnSeekBarChangeListener(this);
        m_editTextImpactDelay.addTextChangedListener(this);
        m_checkPlayNextAuto.setOnClickListener(this);
        m_checkPlayShuffle.setOnClickListener(this);
        m_seekBarUIButtonSize.setOnSeekBarChangeListener(this);
        m_ButtonUIButtonSizeApply.setOnClickListener(this);

        m_TextViewStartupFolder.setText(Option.getInstance().getStartupPath());
        m_TextViewDownloadFolder.setText(Option.getInstance().getDownloadPath());
        m_checkBoxEmotionDelay.setChecked(Option.getInstance().doesUseEmotionDelay());
        m_editTextEmotionDelay.setText(String.format("%d", Option.getInstance().getEmotionDelay()));
        // Delays span -500 to 500 and the bar is offset by 500, so a delay of -120 sits at
        // progress 380 and zero sits at 500.
        m_seekBarEmotionDelay.setProgress(500 + Option.getInstance().getEmotionDelay());
        m_checkBoxImpactDelay.setChecked(Option.getInstance().doesUseImpactDelay());
        m_editTextImpactDelay.setText(String.format("%d", Option.getInstance().getImpactDelay()));
        m_seekBarImpactDelay.setProgress(500 + Option.getInstance().getImpactDelay());
        m_checkPlayNextAuto.setChecked(Option.getInstance().doesPlayNextAuto());
        m_checkPlayShuffle.setChecked(Option.getInstance().doesPlayShuffle());

        float buttonSize = Option.getInstance().getUIButtonSize();
        m_TextViewUIButtonSize.setText(String.format("%3.1fx",buttonSize));
        // Size is kept in tenths with an offset of 5, so a size of 1.0 gives progress 5. A size of
        // 1.25 truncates to 12 and then 7, and the callback this fires stores 1.2 and shows 1.2x.
        m_seekBarUIButtonSize.setProgress((int)(buttonSize *10) - 5);
    }
    public void onClick(View view)
    {
        if(view == m_checkBoxEmotionDelay)
        {
            Option.getInstance().setUseEmotionDelay(m_checkBoxEmotionDelay.isChecked());
        }
        else if(view == m_checkBoxImpactDelay)
        {
            Option.getInstance().setUseImpactDelay(m_checkBoxImpactDelay.isChecked());
        }
        else if(view == m_ButtonResetToZero)
        {
            // Setting each text and bar fires afterTextChanged and onProgressChanged as well. The
            // direct writes that follow leave Option holding zero for both delays.
            m_editTextEmotionDelay.setText(String.format("%d", 0));
            m_seekBarEmotionDelay.setProgress(500);
            m_editTextImpactDelay.setText(String.format("%d", 0));
            m_seekBarImpactDelay.setProgress(500);

            Option.getInstance().setEmotionDelay(0);
            Option.getInstance().setImpactDelay(0);
        }
        else if(view == m_ButtonStartupFolder)
        {
            m_nFolderType = 0;
            folderSelect(m_TextViewStartupFolder.getText().toString());
        }
        else if(view == m_ButtonDownloadFolder)
        {
            m_nFolderType = 1;
            folderSelect(m_TextViewDownloadFolder.getText().toString());
        }
        else if(view == m_checkPlayNextAuto)
        {
            Option.getInstance().setPlayNextAuto(m_checkPlayNextAuto.isChecked());
        }
        else if(view == m_checkPlayShuffle)
        {
            Option.getInstance().setPlayShuffle(m_checkPlayShuffle.isChecked());
        }
        else if(view == m_ButtonUIButtonSizeApply)
        {
        	// Only this button rebuilds the UI buttons; moving the size bar just stores the new
        	// size.
        	m_MainActivity.reloadUIButton();
        }
    }

    private int getGeneralValue(Editable s)
    {
        // Empty or non-numeric text makes parseInt throw, and afterTextChanged catches that and
        // ignores the edit. Numbers outside -500..500 are clamped, so typing 900 stores 500.
        int ret = Integer.parseInt(s.toString());
        if(ret < -500)
        {
            ret = -500;
        }
        else if(ret > 500)
        {
            ret = 500;
        }
        return ret;
    }

    public void afterTextChanged(Editable s)
    {
        if(s == null)
        {
            return;
        }
        try
        {
            int value = getGeneralValue(s);
            // Compares hash codes to decide whether the edited text belongs to the emotion field;
            // any other edit is handled as the impact field.
            if(m_editTextEmotionDelay.getText().hashCode() == s.hashCode())
            {
                // Moving the bar fires onProgressChanged, which rewrites this text with the bar's
                // value.
                m_seekBarEmotionDelay.setProgress(value + 500);
                Option.getInstance().setEmotionDelay(value);
            }
            else
            {
                m_seekBarImpactDelay.setProgress(value +500);
                Option.getInstance().setImpactDelay(value);
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Reverses the 500 offset: progress 0 gives -500 and progress 500 gives 0.
        int val = progress - 500;

        if(seekBar == m_seekBarEmotionDelay)
        {
            Option.getInstance().setEmotionDelay(val);
            m_editTextEmotionDelay.setText(String.format("%d", val));
            // Replacing the text moves the cursor, so it is put back at the end to let the user
            // keep typing.
            m_editTextEmotionDelay.setSelection(m_editTextEmotionDelay.length());
        }
        else if(seekBar == m_seekBarUIButtonSize)
        {
        	// Button size starts at (0+5)/10 = 0.5 and rises in steps of 0.1; for example,
        	// progress 15 gives 2.0.
        	Option.getInstance().setUIButtonSize((progress + 5)/10.0f);
            m_TextViewUIButtonSize.setText(String.format("%3.1fx", Option.getInstance().getUIButtonSize()));
        }
        else
        {
            Option.getInstance().setImpactDelay(val);
            m_editTextImpactDelay.setText(String.format("%d", val));
            m_editTextImpactDelay.setSelection(m_editTextImpactDelay.length());
        }
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // Starting to drag a delay bar also switches that delay on, in both its checkbox and
        // Option. The size bar is left alone.
        if(seekBar == m_seekBarEmotionDelay)
        {
            m_checkBoxEmotionDelay.setChecked(true);
            Option.getInstance().setUseEmotionDelay(true);
        }
        else if(seekBar != m_seekBarUIButtonSize)
        {
            m_checkBoxImpactDelay.setChecked(true);
            Option.getInstance().setUseImpactDelay(true);
        }
    }

    public void onStopTrackingTouch(SeekBar seekBar) {}

    private void folderSelect(String folder)
    {
        // The listener runs when the user picks a folder, after this method has returned. It
        // updates whichever path m_nFolderType names at that moment, in both the label and Option.
        DialogFolderSelector folderDialog = new DialogFolderSelector(Utility.getInstance().getContext(), folder, new DialogFolderSelector.ChosenDirectoryListener()
        {
            public void onChosenDir(String chosenDir)
            {
                if(m_nFolderType == 0)
                {
                    m_TextViewStartupFolder.setText(chosenDir);
                    Option.getInstance().setStartupPath(chosenDir);
                }
                else
                {
                    m_TextViewDownloadFolder.setText(chosenDir);
                    Option.getInstance().setDownloadPath(chosenDir);
                }
            }
        });
        // The new-folder setting is applied before chooseDirectory opens the dialog.
        folderDialog.setNewFolderEnabled(m_newFolderEnabled);
        folderDialog.chooseDirectory(m_chosenDir);
    }
}
