/*
 * Draws the player's translucent playback overlay with OpenGL ES textures and turns touches on it
 * into player commands and option changes. drawInfomation runs once per frame and works in a fixed
 * order: it loads the button textures on first use, reloads them when setReloadImage has flagged
 * it, and lays out the button rectangles once. It then draws the title, times, mode, lyrics,
 * transport, progress and speed controls. touchDown, touchMove and touchUp hit-test those same
 * rectangles, which stay empty until a frame has laid them out. A touch counter raised by touches
 * and lowered by update keeps the overlay shown and fades the title, and a close counter briefly
 * stops it from reopening; modes live in the Option singleton, and transport commands go to the
 * InkiMidiPlayer.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.obvirix.cocos2d.Texture2D;
import com.obvirix.cocos2d.textCache;
import com.obvirix.funfunmidioption.Option;

import javax.microedition.khronos.opengles.GL10;

public class DisplayUINew {

    /**
     * Starts null, and drawInfomation treats that null as the sign that loadImage has not run yet.
     */
    private Texture2D         m_ImgFull             = null;
    private Texture2D         m_ImgActive;
    private Texture2D         m_ImgEach;
    private Texture2D         m_ImgToList;
    private Texture2D         m_ImgClose;

    private Texture2D         m_ImgRollColor;
    private Texture2D         m_ImgRollOn;
    private Texture2D         m_ImgRollOff;

    private Texture2D         m_ImgEmotionMode;
    private Texture2D         m_ImgEmImMode;
    private Texture2D         m_ImgImEmMode;
    private Texture2D         m_ImgImpactMode;
    private Texture2D         m_ImgSpecialMode;
    private Texture2D         m_ImgLightMode;

    /**
     * The array sizes bound the style options: drawInfomation indexes these arrays directly, so
     * emotion and special style must stay within 0..4 and impact style within 0..3.
     */
    private Texture2D[]       m_ImgEmotionStyle     = new Texture2D[5];
    private Texture2D[]       m_ImgImpactStyle      = new Texture2D[4];
    private Texture2D[]       m_ImgSpecialStyle     = new Texture2D[5];

    private Texture2D         m_ImgLyricsOn;
    private Texture2D         m_ImgLyricsOff;
    private Texture2D         m_ImgLyricsPlus;
    private Texture2D         m_ImgLyricsMinus;

    private Texture2D         m_ImgPlay;
    private Texture2D         m_ImgPause;
    private Texture2D         m_ImgStop;
    private Texture2D         m_ImgRewind;
    private Texture2D         m_ImgForward;
    private Texture2D         m_ImgPreviousSong;
    private Texture2D         m_ImgNextSong;

    private Texture2D         m_ImgSpeed;
    private Texture2D         m_ImgSpeedReset;
    private Texture2D         m_ImgSpeedProgress;
    private Texture2D         m_ImgProgressBar;
    private Texture2D         m_ImgProgress;

    private Texture2D         m_ImgPaused;
    /**
     * Holds the ten digit glyphs at indexes 0..9 and the separator glyph at index 10, which
     * drawNumberString picks by character.
     */
    private Texture2D[]       m_ImgTimeNumber       = new Texture2D[11];

    private textCache         m_tcFilename          = new textCache();
    private textCache         m_tcMessage           = new textCache();
    private Paint             m_paintFontTime;

    /**
     * Counts the updates left for the overlay to stay shown. setTouched sets it to 50,
     * decreaseTouchCount lowers it by one per update, and 0 means the overlay is hidden, so the
     * next touch only wakes it.
     */
    private int               m_nTouchCount         = 0;
    /**
     * Holds the song length in milliseconds. It must be non-zero before the first drawProgress,
     * which divides by it.
     */
    private int               m_nTotalTime          = 0;

    private Rect              m_rectToList          = new Rect();
    private Rect              m_rectClose           = new Rect();
    private Rect              m_rectSize            = new Rect();
    private Rect              m_rectShowRoll        = new Rect();

    private Rect              m_rectEmotionStyle    = new Rect();
    private Rect              m_rectImpactStyle     = new Rect();
    private Rect              m_rectSpecialStyle    = new Rect();

    private Rect              m_rectEmImMode        = new Rect();

    private Rect              m_rectLyricsMode      = new Rect();
    private Rect              m_rectLyricsPlus      = new Rect();
    private Rect              m_rectLyricsMinus     = new Rect();

    private Rect              m_rectPreviousSong    = new Rect();
    private Rect              m_rectNextSong        = new Rect();

    private Rect              m_rectRewind          = new Rect();
    private Rect              m_rectForward         = new Rect();
    private Rect              m_rectPlayPause       = new Rect();
    private Rect              m_rectStop            = new Rect();

    private Rect              m_rectBoundTime       = new Rect();
    private InkiMidiPlayer    m_InkiMidiPlayer;

    private String            m_StrFilename         = new String(" ");
    private String            m_StrDisplayname      = new String(" ");
    private String            m_StrMessage          = null;
    private int               m_nTotalNote          = 0;

    /**
     * Counts the updates left during which setTouched does nothing. The close button sets it to 3.
     */
    private int               m_nCloseCount         = 0;
    private boolean           m_bHaveMessage        = false;

    /**
     * drawProgress rebuilds this on every call, so the touch handlers test against the bar as it
     * was last drawn.
     */
    private Rect              m_rectProgress        = new Rect(0, 0, 0, 0);
    /**
     * Is true from a touchDown on the progress bar until touchUp, so touchMove keeps seeking while
     * the finger drags.
     */
    private boolean           m_bPressPosition      = false;
    /**
     * setReloadImage sets this, and drawInfomation consumes it, because freeing textures needs the
     * GL object that only the draw call has.
     */
    private boolean           m_bReloadImage        = false;

    private Rect              m_rectSpeed           = new Rect();
    private Rect              m_rectSpeedReset      = new Rect();
    private Rect              m_rectSpeedProgress   = new Rect(0, 0, 0, 0);
    /**
     * Is true from a touchDown on the speed slider until touchUp, so touchMove keeps changing the
     * impact range.
     */
    private boolean           m_bPressSpeedPosition = false;

    /**
     * Sets up a monospace paint of 20 px in pale yellow; drawInfomation later resizes it to a
     * fraction of the screen height.
     */
    DisplayUINew(InkiMidiPlayer inkiMidiPlayer) {
        m_InkiMidiPlayer = inkiMidiPlayer;

        m_paintFontTime = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_paintFontTime.setTypeface(Typeface.MONOSPACE);
        m_paintFontTime.setTextSize(20);
        m_paintFontTime.setColor(Color.rgb(255, 255, 128));
    }

    /**
     * Creates each overlay texture from resources at sizes derived from the screen height. It
     * frees nothing, so a repeat load after the first goes through reloadImage, which frees first.
     */
    void loadImage(int screenHeight) {
        // All button sizes derive from screen height, scaled by the UI button size option. For
        // example, 720 px at 1.0x gives 90 px buttons and 180 px mode images; the speed buttons
        // are 180x90 and the paused label is 225x90.
        int uisize = (int)(screenHeight / 8 * Option.getInstance().getUIButtonSize());
        int usize2 = uisize * 2;

        m_ImgFull       = new Texture2D(Utility.getInstance().loadImageFromResource("full.png", uisize, uisize));
        m_ImgActive     = new Texture2D(Utility.getInstance().loadImageFromResource("active.png", uisize, uisize));
        m_ImgEach       = new Texture2D(Utility.getInstance().loadImageFromResource("each.png", uisize, uisize));

        m_ImgToList     = new Texture2D(Utility.getInstance().loadImageFromResource("tolist.png", uisize, uisize));
        m_ImgClose      = new Texture2D(Utility.getInstance().loadImageFromResource("close.png", uisize, uisize));

        m_ImgRollColor  = new Texture2D(Utility.getInstance().loadImageFromResource("rollc.png", uisize, uisize));
        m_ImgRollOn     = new Texture2D(Utility.getInstance().loadImageFromResource("rollon.png", uisize, uisize));
        m_ImgRollOff    = new Texture2D(Utility.getInstance().loadImageFromResource("rolloff.png", uisize, uisize));

        m_ImgEmotionStyle[0] = new Texture2D(Utility.getInstance().loadImageFromResource("e1.png", uisize, uisize));
        m_ImgEmotionStyle[1] = new Texture2D(Utility.getInstance().loadImageFromResource("e2.png", uisize, uisize));
        m_ImgEmotionStyle[2] = new Texture2D(Utility.getInstance().loadImageFromResource("e3.png", uisize, uisize));
        m_ImgEmotionStyle[3] = new Texture2D(Utility.getInstance().loadImageFromResource("e4.png", uisize, uisize));
        m_ImgEmotionStyle[4] = new Texture2D(Utility.getInstance().loadImageFromResource("e5.png", uisize, uisize));

        m_ImgImpactStyle[0] = new Texture2D(Utility.getInstance().loadImageFromResource("i1.png", uisize, uisize));
        m_ImgImpactStyle[1] = new Texture2D(Utility.getInstance().loadImageFromResource("i2.png", uisize, uisize));
        m_ImgImpactStyle[2] = new Texture2D(Utility.getInstance().loadImageFromResource("i3.png", uisize, uisize));
        m_ImgImpactStyle[3] = new Texture2D(Utility.getInstance().loadImageFromResource("i4.png", uisize, uisize));

        m_ImgSpecialStyle[0] = new Texture2D(Utility.getInstance().loadImageFromResource("s1.png", uisize, uisize));
        m_ImgSpecialStyle[1] = new Texture2D(Utility.getInstance().loadImageFromResource("s2.png", uisize, uisize));
        m_ImgSpecialStyle[2] = new Texture2D(Utility.getInstance().loadImageFromResource("s3.png", uisize, uisize));
        m_ImgSpecialStyle[3] = new Texture2D(Utility.getInstance().loadImageFromResource("s4.png", uisize, uisize));
        m_ImgSpecialStyle[4] = new Texture2D(Utility.getInstance().loadImageFromResource("s5.png", uisize, uisize));

        m_ImgEmotionMode    = new Texture2D(Utility.getInstance().loadImageFromResource("playui/modee.png", usize2, usize2));
        m_ImgEmImMode       = new Texture2D(Utility.getInstance().loadImageFromResource("playui/modeei.png", usize2, usize2));
        m_ImgImEmMode       = new Texture2D(Utility.getInstance().loadImageFromResource("playui/modeie.png", usize2, usize2));
        m_ImgImpactMode     = new Texture2D(Utility.getInstance().loadImageFromResource("playui/modei.png", usize2, usize2));
        m_ImgSpecialMode    = new Texture2D(Utility.getInstance().loadImageFromResource("playui/modes.png", usize2, usize2));
        m_ImgLightMode      = new Texture2D(Utility.getInstance().loadImageFromResource("playui/modes.png", usize2, usize2));

        m_ImgPlay           = new Texture2D(Utility.getInstance().loadImageFromResource("playui/button_play.png", uisize, uisize));
        m_ImgPause          = new Texture2D(Utility.getInstance().loadImageFromResource("playui/button_pause.png", uisize, uisize));
        m_ImgStop           = new Texture2D(Utility.getInstance().loadImageFromResource("playui/button_stop.png", uisize, uisize));

        m_ImgRewind         = new Texture2D(Utility.getInstance().loadImageFromResource("rewind.png", uisize, uisize));
        m_ImgForward        = new Texture2D(Utility.getInstance().loadImageFromResource("forward.png", uisize, uisize));
        m_ImgPreviousSong   = new Texture2D(Utility.getInstance().loadImageFromResource("previoussong.png", uisize, uisize));
        m_ImgNextSong       = new Texture2D(Utility.getInstance().loadImageFromResource("nextsong.png", uisize, uisize));

        m_ImgLyricsOn       = new Texture2D(Utility.getInstance().loadImageFromResource("lyrics_on.png", uisize, uisize));
        m_ImgLyricsOff      = new Texture2D(Utility.getInstance().loadImageFromResource("lyrics_off.png", uisize, uisize));
        m_ImgLyricsPlus     = new Texture2D(Utility.getInstance().loadImageFromResource("lyrics_plus.png", uisize, uisize));
        m_ImgLyricsMinus    = new Texture2D(Utility.getInstance().loadImageFromResource("lyrics_minus.png", uisize, uisize));

        m_ImgSpeed          = new Texture2D(Utility.getInstance().loadImageFromResource("playui/btn_speed.png", usize2, uisize));
        m_ImgSpeedReset     = new Texture2D(Utility.getInstance().loadImageFromResource("playui/btn_reset.png", usize2, uisize));

        // The digit images load at their resource size rather than uisize, so the time readout
        // does not follow the button size option.
        m_ImgTimeNumber[0]  = new Texture2D(Utility.getInstance().loadImageFromResource("playui/n0.png"));
        m_ImgTimeNumber[1]  = new Texture2D(Utility.getInstance().loadImageFromResource("playui/n1.png"));
        m_ImgTimeNumber[2]  = new Texture2D(Utility.getInstance().loadImageFromResource("playui/n2.png"));
        m_ImgTimeNumber[3]  = new Texture2D(Utility.getInstance().loadImageFromResource("playui/n3.png"));
        m_ImgTimeNumber[4]  = new Texture2D(Utility.getInstance().loadImageFromResource("playui/n4.png"));
        m_ImgTimeNumber[5]  = new Texture2D(Utility.getInstance().loadImageFromResource("playui/n5.png"));
        m_ImgTimeNumber[6]  = new Texture2D(Utility.getInstance().loadImageFromResource("playui/n6.png"));
        m_ImgTimeNumber[7]  = new Texture2D(Utility.getInstance().loadImageFromResource("playui/n7.png"));
        m_ImgTimeNumber[8]  = new Texture2D(Utility.getInstance().loadImageFromResource("playui/n8.png"));
        m_ImgTimeNumber[9]  = new Texture2D(Utility.getInstance().loadImageFromResource("playui/n9.png"));
        m_ImgTimeNumber[10] = new Texture2D(Utility.getInstance().loadImageFromResource("playui/semi.png"));

        // Makes the paused label two and a half buttons wide and one button high.
        m_ImgPaused         = new Texture2D(Utility.getInstance().loadImageFromResource("playui/paused.png", uisize * 5 / 2, uisize));
    }

    /**
     * Frees each texture that loadImage made and loads them again at the current button size
     * option. The progress textures are not touched here, because drawProgress and drawSpeedPanel
     * rebuild them whenever their width changes.
     */
    private void reloadImage(GL10 gl, int screenHeight) {
        // A zero width is the trigger drawInfomation checks, so the next frame recomputes every
        // rectangle from the new texture sizes.
        m_rectToList.set(0, 0, 0, 0);

        m_ImgFull.free(gl);
        m_ImgActive.free(gl);
        m_ImgEach.free(gl);

        m_ImgToList.free(gl);
        m_ImgClose.free(gl);

        m_ImgRollColor.free(gl);
        m_ImgRollOn.free(gl);
        m_ImgRollOff.free(gl);

        m_ImgEmotionStyle[0].free(gl);
        m_ImgEmotionStyle[1].free(gl);
        m_ImgEmotionStyle[2].free(gl);
        m_ImgEmotionStyle[3].free(gl);
        m_ImgEmotionStyle[4].free(gl);

        m_ImgImpactStyle[0].free(gl);
        m_ImgImpactStyle[1].free(gl);
        m_ImgImpactStyle[2].free(gl);
        m_ImgImpactStyle[3].free(gl);

        m_ImgSpecialStyle[0].free(gl);
        m_ImgSpecialStyle[1].free(gl);
        m_ImgSpecialStyle[2].free(gl);
        m_ImgSpecialStyle[3].free(gl);
        m_ImgSpecialStyle[4].free(gl);

        m_ImgEmotionMode.free(gl);
        m_ImgEmImMode.free(gl);
        m_ImgImEmMode.free(gl);
        m_ImgImpactMode.free(gl);
        m_ImgSpecialMode.free(gl);
        m_ImgLightMode.free(gl);

        m_ImgPlay.free(gl);
        m_ImgPause.free(gl);
        m_ImgStop.free(gl);

        m_ImgRewind.free(gl);
        m_ImgForward.free(gl);
        m_ImgPreviousSong.free(gl);
        m_ImgNextSong.free(gl);

        m_ImgLyricsOn.free(gl);
        m_ImgLyricsOff.free(gl);
        m_ImgLyricsPlus.free(gl);
        m_ImgLyricsMinus.free(gl);

        m_ImgSpeed.free(gl);
        m_ImgSpeedReset.free(gl);

        m_ImgTimeNumber[0].free(gl);
        m_ImgTimeNumber[1].free(gl);
        m_ImgTimeNumber[2].free(gl);
        m_ImgTimeNumber[3].free(gl);
        m_ImgTimeNumber[4].free(gl);
        m_ImgTimeNumber[5].free(gl);
        m_ImgTimeNumber[6].free(gl);
        m_ImgTimeNumber[7].free(gl);
        m_ImgTimeNumber[8].free(gl);
        m_ImgTimeNumber[9].free(gl);
        m_ImgTimeNumber[10].free(gl);

        m_ImgPaused.free(gl);

        loadImage(screenHeight);
    }

    /**
     * Places every button from the active-button texture size. With a 1280x720 screen and 90 px
     * buttons, the to-list button covers (1189,1)-(1279,91) on the right edge, and the close
     * button sits below it at y 135..225, centred on a quarter of the height.
     */
    private void calculateUIPosition(int screenWidth, int screenHeight) {
        int imw = (int) m_ImgActive.getWidth();
        int imh = (int) m_ImgActive.getHeight();

        m_rectToList.set(screenWidth - imw - 1, 1, screenWidth - 1, imh + 1);
        m_rectClose.set(screenWidth - imw - 1,
                1 * screenHeight / 4 - imh / 2,
                screenWidth - 1,
                1 * screenHeight / 4 - imh / 2 + imh );

        // The mode image is two buttons square in the top-left corner. The size and roll buttons
        // form a column to its right, and the emotion and impact style buttons form a further
        // column, with a few pixels between them.
        m_rectEmImMode.set(3, 3, imw * 2 + 3 , imh * 2 + 3 );

        m_rectSize.set(imw * 2 + 5, 1, imw * 3 + 5, imh + 1 );
        m_rectShowRoll.set(imw * 2 + 5, imh + 5, imw * 3 + 5, imh * 2 + 5 );

        m_rectEmotionStyle.set(imw * 3 + 9, 1, imw * 4 + 9, imh + 1 );
        m_rectImpactStyle.set(imw * 3 + 9, imh + 5, imw * 4 + 9, imh * 2 + 5 );

        // The special style button shares the size button's rectangle. drawInfomation draws only
        // one of them, and touchDown picks between them by testing for EI mode 4.
        m_rectSpecialStyle.set(imw * 2 + 5, 1, imw * 3 + 5, imh + 1 );

        // The lyrics row sits just under the two-button-high top block: the toggle first, then
        // plus, then minus.
        m_rectLyricsMode.set(1, imh * 2 + 9 , imw + 1, imh * 3 + 9 );
        m_rectLyricsPlus.set(imw + 5, imh * 2 + 9, imw * 2 + 5, imh * 3 + 9 );
        m_rectLyricsMinus.set(imw * 2 + 9, imh * 2 + 9, imw * 3 + 9 , imh * 3 + 9 );

        // The transport row is centred on three quarters of the screen height. At 720 px that is
        // 540, so the buttons span y 495..585; at width 1280 play/pause covers x 460..550 and stop
        // covers x 730..820.
        int nCenterY = screenHeight * 3 / 4;

        // Previous and next take their widths from the pause and stop textures, which load at the
        // same uisize as the other buttons.
        m_rectPreviousSong.set(1, nCenterY - imh / 2, 1 + (int)m_ImgPause.getWidth(), nCenterY + imh / 2);
        m_rectNextSong.set(screenWidth - 1 - (int)m_ImgStop.getWidth(), nCenterY - imh / 2, screenWidth, nCenterY + imh / 2);

        m_rectRewind.set(1 + screenWidth / 4 - imw, nCenterY - imh / 2, 1 + screenWidth / 4, nCenterY + imh / 2 );
        m_rectForward.set(screenWidth - screenWidth / 4, nCenterY - imh / 2, screenWidth - screenWidth / 4 + imw, nCenterY + imh / 2 );

        m_rectPlayPause.set( screenWidth / 2 - imw * 2, nCenterY - imh / 2, screenWidth / 2 - imw, nCenterY + imh / 2);
        m_rectStop.set( screenWidth / 2 + imw, nCenterY - imh / 2, screenWidth / 2 + imw * 2, nCenterY + imh / 2);

        // The speed row runs along the bottom edge. At 720 px with 90 px buttons, speedY is 625
        // and speedDiff is 36, so the slider runs from x 221 to 1059 between the speed and reset
        // buttons on a 1280 px screen.
        int speedY = screenHeight - 5 - imh;
        int speedDiff = screenHeight / 20;
        m_rectSpeed.set(1, speedY, imw * 2 + 1, speedY + imh );
        m_rectSpeedReset.set(screenWidth - 1 - imw * 2, speedY, screenWidth - 1, speedY + imh);
        m_rectSpeedProgress.set(imw * 2 + 5 + speedDiff, speedY, screenWidth - imw * 2 - 5 - speedDiff, speedY + imh);
    }

    /**
     * Each call counts down the close block and the overlay's remaining display time by one.
     */
    public void update() {
        if (m_nCloseCount > 0)
            m_nCloseCount--;

        decreaseTouchCount();
    }

    /**
     * Each step is lazy and runs in order: load textures if never loaded, reload if flagged, then
     * lay out if the layout was cleared. This keeps the texture sizes and rectangles in step.
     */
    public void drawInfomation(GL10 gl, int screenWidth, int screenHeight, int nPlayingTime, boolean bPausedPlaytime) {
        if (m_ImgFull == null)
            loadImage(screenHeight);
        if (m_bReloadImage) {
            m_bReloadImage = false;
            reloadImage(gl, screenHeight);
        }

        if (m_rectToList.width() == 0)
            calculateUIPosition(screenWidth, screenHeight);

        // Alpha stays at 255 while more than 20 updates remain, then falls linearly; a count of 10
        // gives 127. It is applied to the title through glColor4f.
        int alpha = 255;
        if ( m_nTouchCount < 20 )
            alpha = m_nTouchCount * 255 / 20;

        // Sets the text height to an eighteenth of the screen height, which is 40 px at 720.
        int ts = screenHeight / 18;

        m_paintFontTime.setAlpha(255);
        m_paintFontTime.setTextSize(ts);
        // The title is blended by its own alpha. The blend switches to ONE, ONE_MINUS_SRC_ALPHA
        // below for the button images, which is the blend for premultiplied-alpha textures.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        Texture2D t = m_tcFilename.getText(gl, m_StrDisplayname, "monospace", ts);
        // Centres the title and places it 19 px from the top. drawTime gets the title height so it
        // can stack the two time rows under it.
        int tx = (screenWidth - (int)t.getWidth()) / 2;
        gl.glColor4f(1.0f, 1.0f, 1.0f, alpha / 255.0f );
        t.drawAtPoint(gl, tx, 2 + 17 );
        drawTime(gl, screenWidth, screenHeight, (int)t.getHeight(), nPlayingTime, alpha);

        if ( bPausedPlaytime ){
            int nX = (screenWidth - (int)m_ImgPaused.getWidth()) / 2;
            // Places the paused label above the progress bar, whose knob drawProgress loads at
            // height / 10, later in this frame.
            int nY = screenHeight / 2 - screenHeight / 10 / 2 - (int)m_ImgPaused.getHeight() - 20;
            m_ImgPaused.drawAtPoint(gl, nX, nY);
        }
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        m_ImgToList.drawAtPoint(gl, m_rectToList.left, m_rectToList.top);
        m_ImgClose.drawAtPoint(gl, m_rectClose.left, m_rectClose.top);

        // EI mode 0 to 5 picks the mode image. Modes 0-3 also show the note-mode and roll buttons;
        // style icons appear as emotion for 0, both for 1 and 2, impact for 3 and special for 4.
        // Mode 5 shows the mode image alone, and any other value draws no mode controls.
        if ( Option.getInstance().getEIMode() == 0 ) {
            m_ImgEmotionMode.drawAtPoint(gl, m_rectEmImMode.left, m_rectEmImMode.top);
            drawFullOrActive(gl);
            drawRoll(gl);

            m_ImgEmotionStyle[Option.getInstance().getEmotionStyle()].drawAtPoint(gl, m_rectEmotionStyle.left, m_rectEmotionStyle.top);
        }
        else if ( Option.getInstance().getEIMode() == 1 ) {
            m_ImgEmImMode.drawAtPoint(gl, m_rectEmImMode.left, m_rectEmImMode.top);
            drawFullOrActive(gl);
            drawRoll(gl);

            m_ImgEmotionStyle[Option.getInstance().getEmotionStyle()].drawAtPoint(gl, m_rectEmotionStyle.left, m_rectEmotionStyle.top);
            m_ImgImpactStyle[Option.getInstance().getImpactStyle()].drawAtPoint(gl, m_rectImpactStyle.left, m_rectImpactStyle.top);
        }
        else if ( Option.getInstance().getEIMode() == 2 ) {
            m_ImgImEmMode.drawAtPoint(gl, m_rectEmImMode.left, m_rectEmImMode.top);
            drawFullOrActive(gl);
            drawRoll(gl);

            m_ImgEmotionStyle[Option.getInstance().getEmotionStyle()].drawAtPoint(gl, m_rectEmotionStyle.left, m_rectEmotionStyle.top);
            m_ImgImpactStyle[Option.getInstance().getImpactStyle()].drawAtPoint(gl, m_rectImpactStyle.left, m_rectImpactStyle.top);
        }
        else if ( Option.getInstance().getEIMode() == 3 ) {
            m_ImgImpactMode.drawAtPoint(gl, m_rectEmImMode.left, m_rectEmImMode.top);
            drawFullOrActive(gl);
            drawRoll(gl);

            m_ImgImpactStyle[Option.getInstance().getImpactStyle()].drawAtPoint(gl, m_rectImpactStyle.left, m_rectImpactStyle.top);
        }
        else if ( Option.getInstance().getEIMode() == 4 ) {
            m_ImgSpecialMode.drawAtPoint(gl, m_rectEmImMode.left, m_rectEmImMode.top);
            m_ImgSpecialStyle[Option.getInstance().getSpecialStyle()].drawAtPoint(gl, m_rectSpecialStyle.left, m_rectSpecialStyle.top);
        }
        else if ( Option.getInstance().getEIMode() == 5 ){
            m_ImgLightMode.drawAtPoint(gl, m_rectEmImMode.left, m_rectEmImMode.top);
        }

        if ( Option.getInstance().showLyrics() ){
            m_ImgLyricsOn.drawAtPoint(gl, m_rectLyricsMode.left, m_rectLyricsMode.top);
            m_ImgLyricsPlus.drawAtPoint(gl, m_rectLyricsPlus.left, m_rectLyricsPlus.top);
            m_ImgLyricsMinus.drawAtPoint(gl, m_rectLyricsMinus.left, m_rectLyricsMinus.top);
        }
        else {
            m_ImgLyricsOff.drawAtPoint(gl, m_rectLyricsMode.left, m_rectLyricsMode.top);
        }

        // While paused, the shared rectangle shows play; while playing, it shows pause. touchDown
        // sends both to playOrPause.
        if ( bPausedPlaytime ) {
            m_ImgPlay.drawAtPoint(gl, m_rectPlayPause.left, m_rectPlayPause.top);
        }
        else{
            m_ImgPause.drawAtPoint(gl, m_rectPlayPause.left, m_rectPlayPause.top);
        }
        m_ImgStop.drawAtPoint(gl, m_rectStop.left, m_rectStop.top);

        m_ImgNextSong.drawAtPoint(gl, m_rectNextSong.left, m_rectNextSong.top);
        m_ImgPreviousSong.drawAtPoint(gl, m_rectPreviousSong.left, m_rectPreviousSong.top);

        m_ImgRewind.drawAtPoint(gl, m_rectRewind.left, m_rectRewind.top);
        m_ImgForward.drawAtPoint(gl, m_rectForward.left, m_rectForward.top);

        // The message shows only while the overlay is up, because decreaseTouchCount clears the
        // flag when the count reaches zero.
        if ( m_bHaveMessage )
            drawMessage(gl, screenWidth, screenHeight);

        // drawProgress must run before drawSpeedPanel, because it loads m_ImgProgressBar, the knob
        // texture that the speed slider reuses.
        drawProgress(gl, screenWidth, screenHeight, nPlayingTime);
        drawSpeedPanel(gl, screenWidth, screenHeight);
    }

    /**
     * Formats times as minutes, seconds and hundredths: 125430 ms gives 02:05:43. The total time
     * row is drawn first, with the playing time 10 px below it. Nothing is drawn until the digit
     * textures exist.
     */
    private void drawTime(GL10 gl, int screenWidth, int screenHeight, int textHeight, int nPlayingTime, int alpha) {
        if ( m_ImgTimeNumber[0] == null )
            return;

        String strTotalTime = String.format("%02d:%02d:%02d",
                m_nTotalTime / 1000 / 60, m_nTotalTime / 1000 % 60, m_nTotalTime % 1000 / 10 );
        String strPlayingTime = String.format("%02d:%02d:%02d",
                nPlayingTime / 1000 / 60, nPlayingTime / 1000 % 60, nPlayingTime % 1000 / 10 );

        // Centres the row by treating every glyph as the width of the 0 digit, so eight glyphs
        // span eight digit widths.
        int iStartX = (screenWidth - strTotalTime.length() * (int)m_ImgTimeNumber[0].getWidth()) / 2;
        int iStartY = textHeight + 2 + 27;
        int iSep = 10;

        drawNumberString(gl, iStartX, iStartY, strTotalTime);
        iStartY += (int)m_ImgTimeNumber[0].getHeight() + iSep;

        drawNumberString(gl, iStartX, iStartY, strPlayingTime);
    }

    /**
     * Any character that is not a digit, such as the colon, uses the separator glyph. Every glyph
     * advances x by the width of 0, giving fixed-pitch digits.
     */
    private void drawNumberString(GL10 gl, int startX, int startY, String strNumber) {
        int i;
        int nW = (int)m_ImgTimeNumber[0].getWidth();

        int x = startX;
        for ( i = 0; i < strNumber.length(); i++ ) {
            int n = strNumber.charAt(i);
            if ( '0' <= n && n <= '9' )
                m_ImgTimeNumber[n-'0'].drawAtPoint(gl, x, startY);
            else
                m_ImgTimeNumber[10].drawAtPoint(gl, x, startY);
            x += nW;
        }
    }

    /**
     * Renders the title and both times as text bitmaps through m_paintFontTime. It creates one
     * texture per time string on each call and frees it right after drawing, so no texture
     * outlives the call.
     */
    private void drawTimeOld(GL10 gl, int screenWidth, int screenHeight, int nPlayingTime, int alpha) {
        int ts = screenHeight / 18;

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        Texture2D t = m_tcFilename.getText(gl, m_StrDisplayname, "monospace", ts);
        int tx = (screenWidth - (int)t.getWidth()) / 2;
        gl.glColor4f(1.0f, 1.0f, 1.0f, alpha / 255.0f );
        t.drawAtPoint(gl, tx, 2 + 17 );

        m_paintFontTime.setAlpha(255);
        m_paintFontTime.setTextSize(ts);

        String strTotalTime = String.format("%02d:%02d:%02d",
                m_nTotalTime / 1000 / 60, m_nTotalTime / 1000 % 60, m_nTotalTime % 1000 / 10 );
        String strPlayingTime = String.format("%02d:%02d:%02d",
                nPlayingTime / 1000 / 60, nPlayingTime / 1000 % 60, nPlayingTime % 1000 / 10 );

        // Measures the total-time string once and uses its width to centre both time rows.
        m_paintFontTime.getTextBounds(strTotalTime, 0, strTotalTime.length(), m_rectBoundTime );

        int nTextHeight = (int)t.getHeight();

        int nStartX = (screenWidth - m_rectBoundTime.width()) / 2;
        int nStartY = nTextHeight + 2 + 27;

        Bitmap image = Utility.getTextImage(strTotalTime, "88:88:88", m_paintFontTime, ts, Color.rgb(255,255,128), false);
        Texture2D texLabel = new Texture2D(image);
        texLabel.drawAtPoint(gl, nStartX, nStartY);
        texLabel.free(gl);

        image = Utility.getTextImage(strPlayingTime, "88:88:88", m_paintFontTime, ts, Color.rgb(255,255,128), false);
        texLabel = new Texture2D(image);
        texLabel.drawAtPoint(gl, nStartX, nStartY + (int)texLabel.getHeight() + 10);
        texLabel.free(gl);
    }

    /**
     * A roll mode above 2 shows the colour icon, 1 or 2 shows the on icon, and any other value
     * shows the off icon.
     */
    private void drawRoll(GL10 gl) {
        if (Option.getInstance().getRollMode() > 2 )
            m_ImgRollColor.drawAtPoint(gl, m_rectShowRoll.left, m_rectShowRoll.top);
        else if ( Option.getInstance().getRollMode() > 0 )
            m_ImgRollOn.drawAtPoint(gl, m_rectShowRoll.left, m_rectShowRoll.top);
        else
            m_ImgRollOff.drawAtPoint(gl, m_rectShowRoll.left, m_rectShowRoll.top);
    }

    /**
     * Note mode 0 shows the full icon, 1 shows active, and any other value shows each.
     */
    private void drawFullOrActive(GL10 gl) {
        if ( Option.getInstance().getNoteMode() == 0 )
            m_ImgFull.drawAtPoint(gl, m_rectSize.left, m_rectSize.top);
        else if ( Option.getInstance().getNoteMode() == 1 )
            m_ImgActive.drawAtPoint(gl, m_rectSize.left, m_rectSize.top);
        else
            m_ImgEach.drawAtPoint(gl, m_rectSize.left, m_rectSize.top);
    }

    /**
     * The bar is 80% of the screen width, starting at a tenth of it, so it is centred. The knob is
     * a square a tenth of the height, and the track is a twentieth high, drawn half its height
     * down so it is centred on the knob.
     */
    private void drawProgress(GL10 gl, int screenWidth, int screenHeight, int nPlayingTime) {
        int nW = screenWidth * 80 / 100;
        int nH = screenHeight / 10;
        int nH2 = screenHeight / 20;

        checkAndLoadProgress(gl, nW, nH2, nH);

        m_rectProgress.left = screenWidth / 10;
        m_rectProgress.top = screenHeight / 2 - nH / 2;
        m_rectProgress.right = m_rectProgress.left + nW;
        m_rectProgress.bottom = m_rectProgress.top + nH;

        m_ImgProgress.drawAtPoint(gl, m_rectProgress.left, m_rectProgress.top + nH2 / 2 );

        // Puts the knob centre at the played fraction of the width. With a 1024 px bar, a 120000
        // ms song and 30000 ms played, the fraction gives 256, less half of a 72 px knob, so x =
        // 220.
        int nPos = (int)(nPlayingTime * m_rectProgress.width() / m_nTotalTime - m_ImgProgressBar.getWidth() / 2.0f);
        m_ImgProgressBar.drawAtPoint(gl, m_rectProgress.left + nPos, m_rectProgress.top);
    }

    /**
     * Rebuilds the track and knob only when the requested track width changes, freeing the old
     * pair first. The knob size follows the height passed in at that moment.
     */
    private void checkAndLoadProgress(GL10 gl, int width, int barWidth, int height) {
        if ( m_ImgProgress == null || m_ImgProgress.getWidth() != width ) {
            if ( m_ImgProgress != null ){
                m_ImgProgress.free(gl);
                m_ImgProgressBar.free(gl);
            }
            m_ImgProgress = new Texture2D(Utility.getInstance().loadImageFromResource("playui/progress.png", width, barWidth));
            m_ImgProgressBar = new Texture2D(Utility.getInstance().loadImageFromResource("playui/pbar.png", height, height));
        }
    }

    /**
     * Reloads the slider track when the slider rectangle's width changes. The track and the knob
     * are each centred vertically within the speed button height by nDiff.
     */
    private void drawSpeedPanel(GL10 gl, int screenWidth, int screenHeight) {
        m_ImgSpeed.drawAtPoint(gl, m_rectSpeed.left, m_rectSpeed.top);
        m_ImgSpeedReset.drawAtPoint(gl, m_rectSpeedReset.left, m_rectSpeedReset.top);

        int nH = screenHeight / 20;
        if ( m_ImgSpeedProgress == null || m_ImgSpeedProgress.getWidth() != m_rectSpeedProgress.width() ) {
            if ( m_ImgSpeedProgress != null )
                m_ImgSpeedProgress.free(gl);
            m_ImgSpeedProgress = new Texture2D(Utility.getInstance().loadImageFromResource("playui/sprogress.png", m_rectSpeedProgress.width(), nH));
        }

        int nImpactRange = Option.getInstance().getImpactRange();

        int nDiff = (m_rectSpeed.height() - (int)m_ImgSpeedProgress.getHeight()) / 2;
        m_ImgSpeedProgress.drawAtPoint(gl, m_rectSpeedProgress.left, m_rectSpeedProgress.top + nDiff);

        // smaller impact range (faster) is drawn further to the right
        int nPos = (int)((1900 - (nImpactRange - 100)) * m_rectSpeedProgress.width() / 1900 - m_ImgProgressBar.getWidth() / 2.0f);
        // The knob reuses the progress knob texture. A range of 2000 puts its centre at the left
        // end and 100 at the right end, while 1050 falls halfway, at 419 on an 838 px track.
        nDiff = (m_rectSpeed.height() - (int)m_ImgProgressBar.getHeight()) / 2;
        m_ImgProgressBar.drawAtPoint(gl, m_rectSpeedProgress.left + nPos, m_rectSpeedProgress.top + nDiff);
    }

    /**
     * Hides the overlay at once; unlike decreaseTouchCount, this leaves the message flag as it is.
     */
    public void setTouchToZero() {
        m_nTouchCount = 0;
    }

    public boolean isTouched() {
        return m_nTouchCount > 0;
    }

    /**
     * Clearing the message as the count reaches zero makes it vanish together with the overlay.
     */
    private void decreaseTouchCount() {
        if ( m_nTouchCount > 0 ) {
            m_nTouchCount--;

            if ( m_nTouchCount == 0 )
                m_bHaveMessage = false;
        }
    }

    /**
     * Keeps the overlay up for 50 updates; the call is ignored while the close block is counting
     * down.
     */
    public void setTouched() {
        if ( m_nCloseCount == 0 )
            m_nTouchCount = 50;
    }

    public void setTotalTime(int nTotalTime) { m_nTotalTime = nTotalTime; }

    /**
     * Resets the shown name to the bare filename. setTotalNote appends the note count to
     * m_StrFilename, so it must be called after this.
     */
    public void setDisplayFilename(String filename) {
        m_StrFilename = filename;
        m_StrDisplayname = m_StrFilename;
    }

    public void setTotalNote(int nTotalNote) {
        m_nTotalNote = nTotalNote;
        // A file named song.mid with 1234 notes is shown as "song.mid Note:1234".
        m_StrDisplayname = String.format("%s Note:%d", m_StrFilename, nTotalNote);
    }

    public void setNoMessage() {
        m_bHaveMessage = false;
    }

    /**
     * The message stays until the overlay times out or setNoMessage is called.
     */
    public void setMessage(String msg) { m_StrMessage = msg; m_bHaveMessage = true; }

    /**
     * Draws the message at a fixed 20 px size, centred horizontally with its top at half the
     * screen height.
     */
    public void drawMessage(GL10 gl, int screenWidth, int screenHeight) {
        Texture2D t = m_tcMessage.getText(gl, m_StrMessage, "monospace", 20);
        t.drawAtPoint(gl, (screenWidth - (int)t.getWidth()) / 2, screenHeight / 2);
    }

    /**
     * A touch while the overlay is hidden only shows it. The method returns true only for the
     * to-list and close buttons, which both hide the overlay; every other hit falls through to
     * re-arm the display time.
     */
    public boolean touchDown(int x, int y) {
        if ( m_nTouchCount == 0 ) {
            setTouched();
            return false;
        }

        if ( m_rectToList.contains(x, y) ) {
            // Opens the file list and hides the overlay.
            Utility.getInstance().showFileListView(false);
            m_nTouchCount = 0;
            return true;
        }

        if ( m_rectClose.contains(x, y) ) {
            // Hides the overlay and blocks setTouched for three updates, so later events of the
            // same gesture cannot reopen it.
            m_nTouchCount = 0;
            m_nCloseCount = 3;
            return true;
        }

        // The else-if chain lets one touch trigger at most one of these controls; the style
        // buttons below are tested separately.
        if ( m_rectEmImMode.contains(x, y) ) {
            Option.getInstance().setNextEIMode();
        }
        else if (m_rectPlayPause.contains(x, y) ) {
            m_InkiMidiPlayer.playOrPause();
        }
        else if (m_rectStop.contains(x, y) ) {
            m_InkiMidiPlayer.stopPlay();
        }
        else if ( m_rectRewind.contains(x, y) ) {
            m_InkiMidiPlayer.rewind();
        }
        else if ( m_rectForward.contains(x, y) ) {
            m_InkiMidiPlayer.forward();
        }
        else if ( m_rectPreviousSong.contains(x, y) ) {
            m_InkiMidiPlayer.playPreviousSong();
        }
        else if ( m_rectNextSong.contains(x, y) ) {
            m_InkiMidiPlayer.playNextSong();
        }
        else if ( m_rectProgress.contains(x, y) ) {
            m_bPressPosition = true;
            // Maps x to a time in proportion. On a 1024 px bar with a 120000 ms song, x 256 px
            // past the left edge seeks to 30000 ms.
            int nPosition = (x - m_rectProgress.left) * m_nTotalTime / m_rectProgress.width();
            if ( nPosition < 0 )
                nPosition = 0;

            m_InkiMidiPlayer.gotoX(nPosition);
        }
        else if ( m_rectLyricsMode.contains(x, y) ) {
            Option.getInstance().setShowLyrics(!Option.getInstance().showLyrics());
        }
        else if ( m_rectLyricsPlus.contains(x, y) ) {
            // Lyrics size moves in steps of 2 and stays within 10..200.
            Option.getInstance().setLyricsSize(Math.min(Option.getInstance().getLyricsSize() + 2, 200));
        }
        else if ( m_rectLyricsMinus.contains(x, y) ) {
            Option.getInstance().setLyricsSize(Math.max(Option.getInstance().getLyricsSize() - 2, 10));
        }
        else if ( m_rectSpeedReset.contains(x, y) ) {
            // Reset restores the default impact range that Option reports.
            Option.getInstance().setImpactRange(Option.getInstance().getImpactRangeDefault());
        }
        else if ( (x >= m_rectSpeedProgress.left - m_rectSpeedProgress.height()) && (x <= m_rectSpeedProgress.right + m_rectSpeedProgress.height())
                && y >= m_rectSpeedProgress.top && y <= m_rectSpeedProgress.bottom){
            // The hit band stretches one slider height past each end, so the extreme values can be
            // reached; setImpactRange clamps anything beyond the ends.
            m_bPressSpeedPosition = true;
            setImpactRange(x, y);
        }

        // In special mode, only the special style button answers here, since it shares the size
        // button's rectangle; in the other modes, the note, roll and style buttons respond.
        if ( Option.getInstance().getEIMode() == 4 ) {
            if ( m_rectSpecialStyle.contains(x, y) )
                Option.getInstance().setNextSpecialStyle();
        } else {
            if (m_rectSize.contains(x, y))
                Option.getInstance().setNextNoteMode();
            else if (m_rectShowRoll.contains(x, y))
                Option.getInstance().toggleShowRoll();
            else if (m_rectEmotionStyle.contains(x, y))
                Option.getInstance().setNextEmotionStyle();
            else if (m_rectImpactStyle.contains(x, y))
                Option.getInstance().setNextImpactStyle();
        }

        // Each handled touch restarts the 50-update display time.
        if ( m_nCloseCount == 0 )
            setTouched();

        return false;
    }

    // Maps the slider position to an impact range of 100..2000 in steps of 50, larger to the left
    private void setImpactRange(int x, int y) {
        int nVal = 1900 - ((x - m_rectSpeedProgress.left)) * 1900 / m_rectSpeedProgress.width();
        // Rounds down to a multiple of 50 after shifting by 100. On an 838 px track, a touch 100
        // px from the left gives 1674, then 1750; a touch 20 px left of the track gives 1945, then
        // 2045, which rounds to 2000.
        nVal = (nVal + 100) / 50 * 50;
        if ( nVal < 100 )
            nVal = 100;
        if ( nVal > 2000 )
            nVal = 2000;
        Option.getInstance().setImpactRange(nVal);
    }

    /**
     * Ends both drags; neither changes the overlay's display time.
     */
    public void touchUp(int x, int y){
        m_bPressPosition = false;
        m_bPressSpeedPosition = false;
    }

    /**
     * Acts only on a drag that touchDown started, and re-arms the overlay's display time like a
     * touch.
     */
    public void touchMove(int x, int y) {
        if ( m_bPressPosition ) {
            int nPosition = (x - m_rectProgress.left) * m_nTotalTime / m_rectProgress.width();
            if ( nPosition < 0 )
                nPosition = 0;
            else if ( nPosition > m_nTotalTime )
                nPosition = m_nTotalTime - 1000;

            m_InkiMidiPlayer.gotoX(nPosition);
        }
        if ( m_bPressSpeedPosition ) {
            setImpactRange(x, y);
        }
        if ( m_nCloseCount == 0 )
            setTouched();
    }

    /**
     * Only sets a flag; the frees and reloads happen in the next drawInfomation, which has the GL
     * object.
     */
    public void setReloadImage() {
        m_bReloadImage = true;
    }
}
