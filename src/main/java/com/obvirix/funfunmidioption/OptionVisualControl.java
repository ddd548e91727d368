/*
 * Mirrors three integer display settings held by Option onto three sets of radio buttons: note
 * mode 0 to 2, EI mode 0 to 5 and roll mode 0 to 4. The constructor looks up every button and
 * registers this object as their single click listener. It then calls refreshOption to check the
 * buttons that match the stored values. A click stores the chosen index in Option and then redraws
 * that button set. The set helpers clear every button in the set themselves and check only the
 * chosen one, so exclusivity within a set comes from this code. For the EI and roll sets, the
 * array index is the value stored in Option.
 */
package com.obvirix.funfunmidioption;

import android.view.View;
import android.widget.RadioButton;

import com.obvirix.funfunmidiplayer.MainActivity;
import com.obvirix.funfunmidiplayer.R;

public class OptionVisualControl implements View.OnClickListener
{
    private RadioButton m_RadioNoteFull, m_RadioNoteActive,  m_RadioNoteEach;
    /**
     * Index i is the button for EI mode i, read and written by setEIMode and onClick.
     */
    private RadioButton[] m_RadioNoteEIMode = new RadioButton[6];//emotion, EI, IE, Impact, Special, Special
    /**
     * Index i is the button for roll mode i; setRollMode checks m_RadioRoll[mode].
     */
    private RadioButton[] m_RadioRoll = new RadioButton[5];//off, half, full, half color, full color

    public OptionVisualControl(MainActivity activity)
    {
        //NoteMode radio button
        m_RadioNoteFull = activity.findViewById(R.id.radioNoteFull);
        m_RadioNoteActive = activity.findViewById(R.id.radioNoteActive);
        m_RadioNoteEach = activity.findViewById(R.id.radioNoteEach);
		//EIMode radio button
        m_RadioNoteEIMode[0] = activity.findViewById(R.id.radioNoteEmotion);
        m_RadioNoteEIMode[1] = activity.findViewById(R.id.radioNoteEI);
        m_RadioNoteEIMode[2] = activity.findViewById(R.id.radioNoteIE);
        m_RadioNoteEIMode[3] = activity.findViewById(R.id.radioNoteImpact);
        m_RadioNoteEIMode[4] = activity.findViewById(R.id.radioSpecial); 
        m_RadioNoteEIMode[5] = activity.findViewById(R.id.radioSpecial);
		//Roll mode radio button
        m_RadioRoll[0] = activity.findViewById(R.id.radioRollOff); 
        m_RadioRoll[1] = activity.findViewById(R.id.radioRollHalf); 
        m_RadioRoll[2] = activity.findViewById(R.id.radioRollFull);
        m_RadioRoll[3] = activity.findViewById(R.id.radioRollHalfColor); 
        m_RadioRoll[4] = activity.findViewById(R.id.radioRollFullColor);

        m_RadioNoteFull.setOnClickListener(this);
        m_RadioNoteActive.setOnClickListener(this);
        m_RadioNoteEach.setOnClickListener(this);
        m_RadioNoteEIMode[0].setOnClickListener(this);
        m_RadioNoteEIMode[1].setOnClickListener(this);
        m_RadioNoteEIMode[2].setOnClickListener(this);
        m_RadioNoteEIMode[3].setOnClickListener(this);
        m_RadioNoteEIMode[4].setOnClickListener(this);
        m_RadioNoteEIMode[5].setOnClickListener(this);
        m_RadioRoll[0].setOnClickListener(this);
        m_RadioRoll[1].setOnClickListener(this);
        m_RadioRoll[2].setOnClickListener(this);
        m_RadioRoll[3].setOnClickListener(this);
        m_RadioRoll[4].setOnClickListener(this);
	
        // Called last because it reaches every button field, so all lookups must be done first.
        refreshOption();
    }
    public void refreshOption()
    {
        // Each setter takes the stored value directly; setEIMode and setRollMode use it as an
        // array index.
        setNoteMode(Option.getInstance().getNoteMode());
        setEIMode(Option.getInstance().getEIMode());
        setRollMode(Option.getInstance().getRollMode());
    }

    /**
     * Any value other than 0 or 1 falls into the last branch, so both 2 and 7 check the Each
     * button.
     */
    private void setNoteMode(int mode)//radio
    {
        if(mode == 0)
        {
            m_RadioNoteFull.setChecked(true);
            m_RadioNoteActive.setChecked(false);
            m_RadioNoteEach.setChecked(false);
        }
        else if(mode == 1)
        {
            m_RadioNoteFull.setChecked(false);
            m_RadioNoteActive.setChecked(true);
            m_RadioNoteEach.setChecked(false);
        }
        else
        {
            m_RadioNoteFull.setChecked(false);
            m_RadioNoteActive.setChecked(false);
            m_RadioNoteEach.setChecked(true);
        }
    }
    @Override
    public void onClick(View view)
    {
        // Every branch first stores the value in Option, then redraws the matching set with the
        // same number, so the stored value and the display agree.
        if(view == m_RadioNoteFull)
        {
            Option.getInstance().setNoteMode(0);
            setNoteMode(0);
        }
        else if(view == m_RadioNoteActive)
        {
            Option.getInstance().setNoteMode(1);
            setNoteMode(1);
        }
        else if(view == m_RadioNoteEach)
        {
            Option.getInstance().setNoteMode(2);
            setNoteMode(2);
        }
        else if(view == m_RadioNoteEIMode[0])
        {
            Option.getInstance().setEIMode(0);
            setEIMode(0);
        }
        else if(view == m_RadioNoteEIMode[1])
        {
            Option.getInstance().setEIMode(1);
            setEIMode(1);
        }
        else if(view == m_RadioNoteEIMode[2])
        {
            Option.getInstance().setEIMode(2);
            setEIMode(2);
        }
        else if(view == m_RadioNoteEIMode[3])
        {
            Option.getInstance().setEIMode(3);
            setEIMode(3);
        }
        else if(view == m_RadioNoteEIMode[4])
        {
            Option.getInstance().setEIMode(4);
            setEIMode(4);
        }
        else if(view == m_RadioNoteEIMode[5])
        {
            Option.getInstance().setEIMode(5);
            setEIMode(5);
        }
        else if(view == m_RadioRoll[0])
        {
            Option.getInstance().setRollMode(0);
            setRollMode(0);
        }
        else if(view == m_RadioRoll[1])
        {
            Option.getInstance().setRollMode(1);
            setRollMode(1);
        }
        else if(view == m_RadioRoll[2])
        {
            Option.getInstance().setRollMode(2);
            setRollMode(2);
        }
        else if(view == m_RadioRoll[3])
        {
            Option.getInstance().setRollMode(3);
            setRollMode(3);
        }
        else if(view == m_RadioRoll[4])
        {
            Option.getInstance().setRollMode(4);
            setRollMode(4);
        }
    }

    private void setRollMode(int mode)
    {
        // A negative mode is clamped to 0 (Off). The mode must be at most 4, the last index.
        if(mode < 0) mode = 0;
        // All five buttons are cleared first so that only the checked one stays on.
        m_RadioRoll[0].setChecked(false);
        m_RadioRoll[1].setChecked(false);
        m_RadioRoll[2].setChecked(false);
        m_RadioRoll[3].setChecked(false);
        m_RadioRoll[4].setChecked(false);
        m_RadioRoll[mode].setChecked(true);
    }

    private void setEIMode(int mode)
    {
        // Unlike setRollMode there is no clamping here, so mode must already be within 0 to 5.
        for(int i = 0; i < 6; ++i)
        {
            m_RadioNoteEIMode[i].setChecked(false);
        }
        m_RadioNoteEIMode[mode].setChecked(true);
    }

}
