/*
 * Wires the start screen's buttons: the expand button opens or closes a panel of sample shortcuts,
 * and each other button forwards to a matching Utility show method. The panel's open state is
 * saved in Option on every change, so the constructor can restore it without animation. Views are
 * looked up from the activity, so the activity's layout must already be set when this is built.
 */
package com.obvirix.funfunmidiplayer;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obvirix.funfunmidioption.Option;

public class StartupControl implements View.OnClickListener {

    LinearLayout    m_LayoutSamples;
    ImageButton     m_ButtonExpand;
    ImageButton     m_ButtonSamples;
    ImageButton     m_ButtonTutorial;
    ImageButton     m_ButtonQuick;
    ImageButton     m_ButtonBrowse;
    ImageButton     m_ButtonOption;
    ImageButton     m_ButtonPDS;

    /**
     * Loaded once in the constructor and reused on every toggle.
     */
    private Animation m_AniShow;
    private Animation m_AniHide;

    StartupControl( Activity BaseActivity ) {

        m_LayoutSamples = BaseActivity.findViewById( R.id.layoutSamples );
        m_ButtonExpand = BaseActivity.findViewById( R.id.buttonExpand );
        m_ButtonSamples = BaseActivity.findViewById( R.id.buttonSamples );
        m_ButtonTutorial = BaseActivity.findViewById( R.id.buttonTutorial );
        m_ButtonQuick = BaseActivity.findViewById( R.id.buttonQuickList );
        m_ButtonBrowse = BaseActivity.findViewById( R.id.buttonBrowse );
        m_ButtonOption = BaseActivity.findViewById( R.id.buttonOption );
        m_ButtonPDS = BaseActivity.findViewById( R.id.buttonPDS );

        m_ButtonExpand.setOnClickListener( this );
        m_ButtonSamples.setOnClickListener( this );
        m_ButtonTutorial.setOnClickListener( this );
        m_ButtonQuick.setOnClickListener( this );
        m_ButtonBrowse.setOnClickListener( this );
        m_ButtonOption.setOnClickListener( this );
        m_ButtonPDS.setOnClickListener( this );

        m_AniShow = AnimationUtils.loadAnimation( BaseActivity, R.anim.view_show );
        m_AniHide = AnimationUtils.loadAnimation( BaseActivity, R.anim.view_hide );

        // Restores the saved state without animation so the panel simply appears as it was left;
        // this call also writes the same value back to Option.
        showHideSamples( Option.getInstance().showSamples(), false );

    }

    public void onClick( View BaseView ) {

        if ( BaseView == m_ButtonExpand ) {
            // The toggle works from what is on screen rather than from Option's flag; isShown is
            // true only when the panel and all its parents are visible.
            showHideSamples( !m_LayoutSamples.isShown(), true );
        }
        else if ( BaseView == m_ButtonSamples ) {
            Utility.getInstance().showSampleList();
        }
        else if ( BaseView == m_ButtonTutorial ) {
            Utility.getInstance().showTutorial();
        }
        else if ( BaseView == m_ButtonQuick ) {
            Utility.getInstance().showQuickList();
        }
        else if ( BaseView == m_ButtonBrowse ) {
            Utility.getInstance().showBrowse();
        }
        else if ( BaseView == m_ButtonOption ) {
            Utility.getInstance().showOption();
        }
        else if ( BaseView == m_ButtonPDS ) {
            Utility.getInstance().showPDS();
        }

    }

    private void showHideSamples( boolean bShow, boolean bAni ) {
        if ( bShow ) {
            // The icon shows the action the next tap will take: shrink while open, expand while
            // closed.
            m_ButtonExpand.setImageResource( R.drawable.btn_shink );
            m_LayoutSamples.setVisibility( View.VISIBLE );
            if ( bAni )
                m_LayoutSamples.startAnimation( m_AniShow );
            // Saved on every change, so the next construction restores this state.
            Option.getInstance().setShowSamples( true );
        }
        else {
            m_ButtonExpand.setImageResource( R.drawable.btn_expand );
            if ( bAni ) {
                m_LayoutSamples.startAnimation( m_AniHide );
                // The panel stays visible for 500 ms so the hide animation can play before it
                // leaves the layout; the delay is fixed here and is not read from the animation.
                m_LayoutSamples.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        m_LayoutSamples.setVisibility(View.GONE);
                    }
                }, 500);
            }
            else {
                // Without animation the panel is removed from the layout at once.
                m_LayoutSamples.setVisibility( View.GONE );
            }
            Option.getInstance().setShowSamples( false );
        }
    }
}
