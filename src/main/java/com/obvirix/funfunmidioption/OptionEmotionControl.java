/*
 * Binds the emotion settings panel to the shared Option singleton: a seek bar for the fall-off
 * speed with its label and reset button, and five radio buttons for the bar colour style. The
 * constructor loads the current speed into the widgets and registers this object as the listener
 * for all of them. After that, each user change is written straight into Option and mirrored on
 * screen. refreshOption re-syncs the colour radios with the style stored in Option.
 */
package com.obvirix.funfunmidioption;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvirix.funfunmidiplayer.MainActivity;
import com.obvirix.funfunmidiplayer.R;

public class OptionEmotionControl implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
    TextView			m_textviewEmotionSpeed = null;

    SeekBar				m_seekBarEmotionFallOff;
    Button				m_buttonResetDefault;
    private RadioButton[]	m_RadioBarColor = new RadioButton[5];

    public OptionEmotionControl(MainActivity parent)
    {
        m_textviewEmotionSpeed = parent.findViewById(R.id.textviewEmotionSpeed);
        m_seekBarEmotionFallOff = parent.findViewById(R.id.seekBarEmotionFallOff);
        m_buttonResetDefault = parent.findViewById(R.id.buttonResetEmotionFallOffDefault);
        m_seekBarEmotionFallOff.setOnSeekBarChangeListener(this);
        // The bar is offset by 2 from the speed, so a stored speed of 10 shows as progress 8. The
        // listener is already attached, so this call also fires onProgressChanged.
        m_seekBarEmotionFallOff.setProgress(Option.getInstance().getFallOffSpeed() -2);
        m_textviewEmotionSpeed.setText(String.format("%d", Option.getInstance().getFallOffSpeed()));

        m_buttonResetDefault.setOnClickListener(this);

        m_RadioBarColor[0] = parent.findViewById(R.id.radioBarColor1);
        m_RadioBarColor[1] = parent.findViewById(R.id.radioBarColor2);
        m_RadioBarColor[2] = parent.findViewById(R.id.radioBarColor3);
        m_RadioBarColor[3] = parent.findViewById(R.id.radioBarColor4);
        m_RadioBarColor[4] = parent.findViewById(R.id.radioBarColor5);
        m_RadioBarColor[0].setOnClickListener(this);
        m_RadioBarColor[1].setOnClickListener(this);
        m_RadioBarColor[2].setOnClickListener(this);
        m_RadioBarColor[3].setOnClickListener(this);
        m_RadioBarColor[4].setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Reverses the offset: progress 0 gives speed 2 and progress 8 gives 10.
        int falloffspeed = progress + 2;
        Option.getInstance().setFallOffSpeed(falloffspeed);
        if(m_textviewEmotionSpeed != null)
        {
            m_textviewEmotionSpeed.setText(String.format("%d", falloffspeed));
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}


    @Override
    public void	onClick(View view)
    {
        if(view == m_buttonResetDefault)
        {
            // Option is written before the bar moves, so the callback from setProgress stores the
            // same value 10 again.
            Option.getInstance().setFallOffSpeed(10);
            m_seekBarEmotionFallOff.setProgress(Option.getInstance().getFallOffSpeed() - 2);
            m_textviewEmotionSpeed.setText("10");
            return;
        }

        // Each radio stores its index as the emotion style, then updates all five check marks to
        // match.
        if(view == m_RadioBarColor[0])          { Option.getInstance().setEmotionStyle(0); setBarColor(0); return;}
        else if(view == m_RadioBarColor[1])     { Option.getInstance().setEmotionStyle(1); setBarColor(1); return;}
        else if(view == m_RadioBarColor[2])     { Option.getInstance().setEmotionStyle(2); setBarColor(2); return;}
        else if(view == m_RadioBarColor[3])     { Option.getInstance().setEmotionStyle(3); setBarColor(3); return;}
        else if(view == m_RadioBarColor[4])     { Option.getInstance().setEmotionStyle(4); setBarColor(4); return;}
    }

    private void setBarColor(int color)
    {
        // A negative style falls back to the first radio.
        if(color < 0)
        {
            color = 0;
        }
        // All five are cleared first, so only the chosen radio is left checked.
        m_RadioBarColor[0].setChecked(false);
        m_RadioBarColor[1].setChecked(false);
        m_RadioBarColor[2].setChecked(false);
        m_RadioBarColor[3].setChecked(false);
        m_RadioBarColor[4].setChecked(false);

        m_RadioBarColor[color].setChecked(true);
    }

    public void refreshOption()
    {
        setBarColor(Option.getInstance().getEmotionStyle());
    }
}
