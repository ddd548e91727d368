/*
 * Pages through four tutorial images with previous and next buttons, keeping the page between 0
 * and 3. The page starts at 0, and loadPage is not called in the constructor, so the first image
 * is whatever the layout sets.
 */
package com.obvirix.funfunmidiplayer;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class TutorialControl implements View.OnClickListener {

    ImageButton m_ButtonPrevious;
    ImageButton m_ButtonNext;
    ImageView   m_imageTutorial;
    int m_nPage = 0;

    TutorialControl( Activity BaseActivity ) {
        m_ButtonPrevious = BaseActivity.findViewById( R.id.buttonPrevious );
        m_ButtonNext = BaseActivity.findViewById( R.id.buttonNext );
        m_imageTutorial = BaseActivity.findViewById( R.id.imageTutorial );

        m_ButtonPrevious.setOnClickListener( this );
        m_ButtonNext.setOnClickListener( this );
    }

    @Override
    public void onClick( View BaseView ) {
        if ( BaseView == m_ButtonPrevious ) {
            if ( m_nPage > 0 ) {
                --m_nPage;
                loadPage();
            }
        }
        else if ( BaseView == m_ButtonNext ) {
            // The limit 3 matches the last case in loadPage, so adding a page means changing both.
            if ( m_nPage < 3 ) {
                ++m_nPage;
                loadPage();
            }
        }
    }

    private void loadPage() {
        // For example, pressing next once moves the page from 0 to 1 and shows the second image.
        switch( m_nPage ) {
            case 0:
                m_imageTutorial.setImageResource( R.drawable.tuto1 );
                break;
            case 1:
                m_imageTutorial.setImageResource( R.drawable.tuto2 );
                break;
            case 2:
                m_imageTutorial.setImageResource( R.drawable.tuto3 );
                break;
            case 3:
                m_imageTutorial.setImageResource( R.drawable.tuto4 );
                break;
        }
    }
}
