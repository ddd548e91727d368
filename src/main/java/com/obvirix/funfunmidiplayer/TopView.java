/*
 * Scales raw touch coordinates by the renderer's width and height ratios and passes them to
 * MainView as down, move and up calls. Pause and resume are forwarded to the GL surface, MainView
 * and the thread, in that order. Frames are drawn only on request, not in a continuous loop.
 */
package com.obvirix.funfunmidiplayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * GL surface that hosts MainView and renders through MainDraw. Each construction starts a new
 * MainThread and replaces the static m_MainThread, interrupting the old one so that it ends.
 */
public class TopView extends GLSurfaceView {

    public MainDraw         m_GLRenderer;
    /**
     * Static, so it is shared across all instances.
     */
    public static MainThread m_MainThread;
    private MainView        m_MainView;
    /**
     * Pointer id of the finger that started the gesture.
     */
    int m_nMouseID = 0;

    public TopView( Context ContextRoot, Handler TopHandler ) {

        super( ContextRoot );
        Utility.getInstance().setHandler( TopHandler );

        m_MainView = new MainView();
        m_GLRenderer = new MainDraw();
        m_GLRenderer.setMainView( m_MainView );
        // Keeps the GL context across pause where the API allows it (level 11 and up), so GL
        // resources need not be rebuilt on resume.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
            setPreserveEGLContextOnPause( true );
        setRenderer( m_GLRenderer );
        // Frames are drawn only when requestRender is called or the surface changes.
        setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );

        if ( m_MainThread != null )
            m_MainThread.interrupt();
        m_MainThread = new MainThread( ContextRoot, this );
        m_MainThread.start();

        setFocusable( true );
        requestFocus();
        setFocusableInTouchMode( true );

    }

    @Override
    public void onPause() {
        super.onPause();
        m_MainView.pause();
        // The GL surface pauses first, then the view, then the thread.
        m_MainThread.pauseThread();
    }

    @Override
    public void onResume() {
        super.onResume();
        m_MainThread.resumeThread();
    }

    public MainView getMainView() {
        return m_MainView;
    }

    public void touchDown( int nX, int nY ) {
        // For example, with ratios of 0.5 a touch at (540, 960) reaches MainView as (270, 480).
        m_MainView.touchDown( ( int )( nX * m_GLRenderer.getWidthRatio() ), ( int )( nY * m_GLRenderer.getHeightRatio() ) );
    }

    public void touchUp( int nX, int nY ) {
        m_MainView.touchUp( ( int )( nX * m_GLRenderer.getWidthRatio() ), ( int )( nY * m_GLRenderer.getHeightRatio() ) );
    }

    public void touchMove( int nX, int nY ) {
        m_MainView.touchMove( ( int )( nX * m_GLRenderer.getWidthRatio() ), ( int )( nY * m_GLRenderer.getHeightRatio() ) );
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent( MotionEvent BaseEvent ) {
        // ACTION_MASK removes the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch ( BaseEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // If a DOWN reports several pointers, every one of them is pressed.
                if ( BaseEvent.getPointerCount() > 1 ) {
                    for ( int nIx = 0; nIx < BaseEvent.getPointerCount(); ++nIx ) {
                        touchDown( ( int )BaseEvent.getX( nIx ), ( int ) BaseEvent.getY( nIx ) );
                    }
                }
                else {
                    touchDown( ( int )BaseEvent.getX(), ( int )BaseEvent.getY() );
                    // Remembers the first finger's id so that POINTER_DOWN skips it. POINTER_DOWN
                    // presses only the finger that has just come down.
                    m_nMouseID = BaseEvent.getPointerId(0);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first pointer's position is passed on as a move.
                touchMove( ( int )BaseEvent.getX(), ( int )BaseEvent.getY() );
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if ( BaseEvent.getPointerCount() > 1 ) {
                    for ( int nIx = 0; nIx < BaseEvent.getPointerCount(); ++nIx ) {
                        // Example: the first finger has id 0 and a second one lands at action
                        // index 1 with id 1; only index 1 passes both tests, so only the new
                        // finger is pressed.
                        if ( m_nMouseID != BaseEvent.getPointerId( nIx ) && nIx == BaseEvent.getActionIndex() ) {
                            touchDown( ( int ) BaseEvent.getX( nIx ), ( int ) BaseEvent.getY( nIx ) );
                        }
                    }
                }
                else {
                    touchDown( ( int )BaseEvent.getX(), ( int ) BaseEvent.getY() );
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Both kinds of release use the first pointer's position, not the position of the
                // finger that lifted.
                touchUp( ( int )BaseEvent.getX(), ( int ) BaseEvent.getY() );
                performClick();
                break;
        }

        // Every event is consumed so the rest of the gesture keeps coming to this view.
        return true;
    }
}
