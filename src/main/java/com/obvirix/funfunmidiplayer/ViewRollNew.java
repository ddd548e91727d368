/*
 * Draws a piano keyboard strip along the bottom of a drawing area with OpenGL ES. It either tiles
 * a keyboard image once per octave, or builds the keys as coloured quads and lights up the notes
 * sounding at the current playback time in their channel's colour. draw and drawEach are the entry
 * points: they read the EI mode and roll mode from Option, set premultiplied-alpha blending, and
 * dispatch to a private routine. The quad routines share one note-to-channel scratch array and
 * reusable square and line lists, which every call clears and refills before drawing, so calls
 * must not run concurrently. getHeight turns the available height into the strip height for the
 * current roll mode.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Color;
import android.graphics.Rect;

import com.obvirix.cocos2d.LineListArray;
import com.obvirix.cocos2d.SquareListArray2D;
import com.obvirix.cocos2d.Texture2D;
import com.obvirix.funfunmidioption.Option;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class ViewRollNew {

    private InkiMidiPlayer	m_InkiMidiPlayer	= null;
    private VisualOption	m_VisualOption		= null;

    /**
     * Indexed by MIDI note 0..127; holds the channel of a note sounding now, or -1 when none is.
     * It is refilled at the start of every pressing routine, so nothing carries over between
     * frames.
     */
    private int[]			m_arrNotePressing	= new int[128];
    /**
     * Batches every key rectangle of one frame so they go to GL in a single draw call; it is
     * cleared before each rebuild.
     */
    private SquareListArray2D	m_squareList = new SquareListArray2D();
    private LineListArray	m_lineList = new LineListArray();

    /**
     * Keyboard image covering one octave; it is stretched to each octave's span when tiled.
     */
    private Texture2D m_ImgRoll;

    ViewRollNew(InkiMidiPlayer mp, VisualOption vo) {
        m_InkiMidiPlayer = mp;
        m_VisualOption = vo;

        m_ImgRoll = Utility.getInstance().loadTextureFromAssets("roll.jpg");
    }

    // roll
    private void drawRoll(GL10 gl, int xs, int bottom, int startNote,
            int octave) {
        int width = xs;
        // The strip height comes from the roll mode; in modes outside 1..4 it is 0 and the tiles
        // collapse to nothing.
        int height = getHeight(bottom);
        // n1 is the number of note columns that fit across the width. The x of any note is its
        // distance from startNote scaled by width / n1.
        int n1 = m_InkiMidiPlayer.getNoteLength(startNote, octave);
        // Places the strip's bottom edge exactly on bottom.
        int offset = bottom-height;
        gl.glColor4f(1.f, 1.f, 1.f, 1.0f);
        // Visits octave starts 0, 12, ..., 120. With width 960, startNote 24 and n1 48, octave 24
        // maps to 0..240. Octave 12 gives -240..0 and is skipped because dx2 is not > 0, and
        // octave 72 starts at 960 and is skipped as off-screen.
        for (int n = 0; n < 128; n += 12) {
            int dx1 = (n - startNote) * width / n1;
            int dx2 = (n + 12 - startNote) * width / n1;
            if (dx2 > 0 && dx1 < xs)
                m_ImgRoll.drawWithSize(gl, dx1, offset, dx2 - dx1, height);
        }
    }

    // GET HEIGHT
    public int getHeight(int h) {
        int height = 0;
        // Modes 2 and 4 use a ninth of h and modes 1 and 3 a seventeenth; any other mode yields 0.
        // For h = 900 that is 100 or 52, since 900 / 17 truncates from 52.9.
        if (Option.getInstance().getRollMode() == 2
                || Option.getInstance().getRollMode() == 4) {
            height = h / 9;
        } else if (Option.getInstance().getRollMode() == 1
                || Option.getInstance().getRollMode() == 3) {
            height = h / 17;
        }
        return height;
    }

    // roll + press
    private void drawRollPressing(GL10 gl, int xs, int ys, int h,
            int octaveCount, int startNote, int octave) {
        int width = xs;
        int height = h;
        // Clears last frame's marks; -1 is the "not sounding" sentinel tested below.
        Arrays.fill(m_arrNotePressing, -1);
        int curtime = m_InkiMidiPlayer.getCurrentPlayTimeForImpact();
        for (NoteProcessor.NoteBlock noteBlock : m_InkiMidiPlayer.getActiveNoteList()) {
            int d1 = noteBlock.nStartTime - curtime;
            int d2 = noteBlock.nEndTime - curtime;
            // Selects blocks whose start ≤ curtime ≤ end, both edges inclusive. When several
            // blocks cover the same note, the one later in the list decides its colour.
            if (d1 <= 0 && d2 >= 0) {
                // The % 128 keeps an out-of-range note number inside the array instead of
                // throwing.
                m_arrNotePressing[noteBlock.nNote % 128] = noteBlock.nChannel;
            }
        }
        int fBlackDist0 = 0;
        int fWhiteDist0 = 0;
        // Black keys cover the top two thirds of the strip. Below that depth the white keys widen
        // under their black neighbours, so every lower-part rectangle starts at ys - height +
        // fBlackDist0.
        fBlackDist0 = height*2/3;
        m_squareList.clear();
        m_lineList.clear();
        // Runs to note 127 whatever the width, so keys past the right edge are still added to the
        // lists. A negative startNote would index the array out of bounds.
        for (int n = startNote; n < 128; n++) {
            float fR, fG, fB;
            if (m_arrNotePressing[n] != -1) {
                int color = m_VisualOption.getChannelColor(m_arrNotePressing[n]);
                fR = Color.red(color) / 255.f;
                fG = Color.green(color) / 255.f;
                fB = Color.blue(color) / 255.f;
            } else {
                int n1 = n % 12;
                // Pitch classes 1, 3, 6, 8 and 10 are the black keys; every other class is white.
                if ( n1 == 1 || n1 == 3 || n1 == 6 || n1 == 8 || n1 == 10 ) {
                    fR = 0.f;
                    fG = 0.f;
                    fB = 0.f;
                } else {
                    fR = 1.f;
                    fG = 1.f;
                    fB = 1.f;
                }
            }
            // octaveCount is used as the number of semitone columns across the width, not a count
            // of octaves. Multiplying before dividing spreads the rounding: width 120 with 12
            // columns gives each key a 10-pixel slot.
            int kx0 = (n - startNote) * width / octaveCount;
            int kx1 = (n - startNote + 1) * width / octaveCount;

            int k = kx1 - kx0;
            // fWhiteDist0 carries, from one iteration to the next, the right edge of the previous
            // white key's lower part. The next white key fills from there to its own slot, so keys
            // must be processed in ascending order.
            switch (n % 12) {
            case 0:
                // C: the full-height slot, a separator on its left edge (no black key precedes C),
                // then a lower extension under C#. With a 10-pixel slot at 0..10, the extension
                // runs 10..16 because 10 * 2 / 3 = 6.
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                m_lineList.addLine(kx0, ys - height, kx0, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                fWhiteDist0 = kx1 + k * 2 / 3;
                m_squareList.addSquare(kx1, ys - height + fBlackDist0, fWhiteDist0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0, fWhiteDist0, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                break;

            // D fills the lower part from C's edge to its own slot, then extends half a slot under
            // D#. Continuing the example, 16..20 is filled and the new edge is 30 + 5 = 35.
            case 2://D
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0, fWhiteDist0, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                m_squareList.addSquare(fWhiteDist0, ys - height + fBlackDist0, kx0, ys, fR, fG, fB);
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                fWhiteDist0 = kx1 + k / 2;
                m_squareList.addSquare(kx1, ys - height + fBlackDist0, fWhiteDist0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0, fWhiteDist0, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                break;

            case 4://E
                // E takes over the edge from D# and draws a separator on its right, since no black
                // key lies between E and F.
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                m_squareList.addSquare(fWhiteDist0, ys - height + fBlackDist0, kx0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0, fWhiteDist0, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                m_lineList.addLine(kx1, ys - height, kx1, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                break;

            case 5://F
                // F repeats the C pattern, starting the second group of black keys.
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                m_lineList.addLine(kx0, ys - height, kx0, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                fWhiteDist0 = kx1 + k * 2 / 3;
                m_squareList.addSquare(kx1, ys - height + fBlackDist0, fWhiteDist0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0, fWhiteDist0, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                break;

            case 7://G
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                m_squareList.addSquare(fWhiteDist0, ys - height + fBlackDist0, kx0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0, fWhiteDist0, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                // G extends half a slot under G#.
                fWhiteDist0 = kx1 + k / 2;
                m_squareList.addSquare(kx1, ys - height + fBlackDist0, fWhiteDist0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0, fWhiteDist0, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                break;

            case 9://A
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                m_squareList.addSquare(fWhiteDist0, ys - height + fBlackDist0, kx0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0, fWhiteDist0, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                // A extends only a third of a slot under A#, leaving B the larger share of the
                // gap.
                fWhiteDist0 = kx1 + k / 3;
                m_squareList.addSquare(kx1, ys - height + fBlackDist0, fWhiteDist0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0, fWhiteDist0, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                break;

            case 11://B
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                // B closes the octave with a right-edge separator against the next C.
                m_lineList.addLine(kx1, ys - height, kx1, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                m_squareList.addSquare(fWhiteDist0, ys - height + fBlackDist0, kx0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0, fWhiteDist0, ys, 0.53F, 0.53F, 0.53F, 1.0F);
                break;

            case 1://C#
            case 3://D#
            case 6://F#
            case 8://G#
            case 10://A#
                // Black keys occupy only the upper two thirds of their own slot. They never touch
                // fWhiteDist0, so the edge passes straight from the white key before them to the
                // one after.
                m_squareList.addSquare(kx0, ys - height, kx1, ys - height + fBlackDist0, fR, fG, fB);
                break;
            }
        }

        gl.glColor4f(1.f, 1.f, 1.f, 1.0f);
        // Squares go first so the gray separator lines are drawn over the key fills.
        m_squareList.draw(gl, 1.f);
        m_lineList.draw(gl, 1.f);
    }

    /**
     * Tiles the keyboard image, then overlays quads only for keys that are sounding. Unpressed
     * keys draw nothing and just keep the white-key edge moving.
     */
    private void drawRollPressingV2(GL10 gl, int xs, int ys, int h, int octaveCount, int startNote, int octave) {
        // Draw Roll only ..
        gl.glColor4f(1.f, 1.f, 1.f, 1.0f);
        // Tile spacing uses octaveCount as the column count, unlike drawRoll, which asks the
        // player for it.
        for (int n = 0; n < 128; n += 12) {
            int dx1 = (n - startNote) * xs / octaveCount;
            int dx2 = (n + 12 - startNote) * xs / octaveCount;
            if (dx2 > 0 && dx1 < xs)
                m_ImgRoll.drawWithSize(gl, dx1, ys - h, dx2 - dx1, h);
        }

        int width = xs;
        int height = h;
        int n1 = octaveCount;
        Arrays.fill(m_arrNotePressing, -1);
        int curtime = m_InkiMidiPlayer.getCurrentPlayTimeForImpact();
        for (NoteProcessor.NoteBlock noteBlock : m_InkiMidiPlayer.getActiveNoteList()) {
            int d1 = noteBlock.nStartTime - curtime;
            int d2 = noteBlock.nEndTime - curtime;
            if (d1 <= 0 && d2 >= 0) {
                m_arrNotePressing[noteBlock.nNote % 128] = noteBlock.nChannel;
            }
        }
        int fBlackDist0 = 0;
        int fWhiteDist0 = 0;
        // Black-key depth here is computed from height + 2, e.g. h = 100 gives 68 rather than 66.
        fBlackDist0 = (height + 2) * 2 / 3;
        m_squareList.clear();
        for (int n = startNote; n < 128; n++) {
            if (m_arrNotePressing[n] != -1) {
                int color = m_VisualOption.getChannelColor(m_arrNotePressing[n]);

                float fR = Color.red(color) / 255.f;
                float fG = Color.green(color) / 255.f;
                float fB = Color.blue(color) / 255.f;

                int kx0 = (n - startNote) * width / n1;
                int kx1 = (n - startNote + 1) * width / n1;

                int k = kx1 - kx0;
                switch (n % 12) {
                    case 0:
                        // The +1 on left edges leaves one pixel of the image uncovered where a
                        // pressed white key meets its neighbour.
                        m_squareList.addSquare(kx0 + 1, ys - height, kx1, ys, fR, fG, fB);
                        fWhiteDist0 = kx1 + k * 2 / 3;
                        m_squareList.addSquare(kx1, ys - height + fBlackDist0, fWhiteDist0, ys, fR,
                                fG, fB);
                        break;

                    case 2:// D
                        m_squareList.addSquare(fWhiteDist0 + 1, ys - height + fBlackDist0, kx0, ys, fR,
                                fG, fB);
                        m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                        fWhiteDist0 = kx1 + k / 3;
                        m_squareList.addSquare(kx1, ys - height + fBlackDist0, fWhiteDist0, ys, fR,
                                fG, fB);
                        break;

                    case 4:// E
                        m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                        m_squareList.addSquare(fWhiteDist0 + 1, ys - height + fBlackDist0, kx0, ys, fR,
                                fG, fB);
                        break;

                    case 5:// F
                        m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                        fWhiteDist0 = kx1 + k * 2 / 3;
                        m_squareList.addSquare(kx1, ys - height + fBlackDist0, fWhiteDist0, ys, fR,
                                fG, fB);
                        break;

                    case 7:// G
                        m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                        m_squareList.addSquare(fWhiteDist0 + 1, ys - height + fBlackDist0, kx0, ys, fR,
                                fG, fB);
                        fWhiteDist0 = kx1 + k / 2;
                        m_squareList.addSquare(kx1, ys - height + fBlackDist0, fWhiteDist0, ys, fR,
                                fG, fB);
                        break;

                    case 9:// A
                        m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                        m_squareList.addSquare(fWhiteDist0 + 1, ys - height + fBlackDist0, kx0, ys, fR,
                                fG, fB);
                        // The extension under A# stops one pixel short of a third of a slot.
                        fWhiteDist0 = kx1 + k / 3 - 1;
                        m_squareList.addSquare(kx1, ys - height + fBlackDist0, fWhiteDist0, ys, fR,
                                fG, fB);
                        break;

                    case 11:// B
                        m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                        m_squareList.addSquare(fWhiteDist0 + 1, ys - height + fBlackDist0, kx0, ys, fR,
                                fG, fB);
                        break;

                    case 1:// C#
                    case 3:// D#
                    case 6:// F#
                    case 8:// G#
                    case 10:// A#
                        m_squareList.addSquare(kx0, ys - height, kx1, ys - height + fBlackDist0, fR, fG, fB);
                        break;
                    }

            } else {
                // not pressed: only advance the white key edge
                int kx0 = (n - startNote) * width / n1;
                int kx1 = (n - startNote + 1) * width / n1;

                int k = kx1 - kx0;
                // E and B are absent because they never move the edge in the pressed branch
                // either. Both branches must update fWhiteDist0 identically, or the next pressed
                // key starts its fill from a stale x.
                switch (n % 12) {
                case 0:
                    fWhiteDist0 = kx1 + k * 2 / 3;
                    break;

                case 2:// D
                    fWhiteDist0 = kx1 + k / 3;
                    break;

                case 5:// F
                    fWhiteDist0 = kx1 + k * 2 / 3;
                    break;

                case 7:// G
                    fWhiteDist0 = kx1 + k / 2;
                    break;

                case 9:// A
                    fWhiteDist0 = kx1 + k / 3 - 1;
                    break;
                }
            }
        }

        // No line list is drawn here; the tiled image underneath supplies the key outlines.
        m_squareList.draw(gl, 1.f);
    }

    /**
     * bottom is both the strip's bottom y and the value getHeight scales to find the strip height.
     */
    public void draw(GL10 gl, int width, int bottom, int octaveCount, int startNote, int octave) {
        // EI mode 4 draws no roll; roll modes 3 and 4 show pressed keys, 1 and 2 only the roll image
        if (Option.getInstance().getEIMode() != 4) {
            // Source colours are taken as premultiplied by alpha. This is set every call so a
            // blend mode left over from earlier drawing does not apply here.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            if (Option.getInstance().getRollMode() > 2)
                drawRollPressing(gl, width, bottom, getHeight(bottom), octaveCount, startNote, octave);
            else if (Option.getInstance().getRollMode() > 0)
                drawRoll(gl, width, bottom, startNote, octave);
        }
    }

    /**
     * Per-channel variant drawn inside rect instead of across the full width.
     */
    public void drawEach(GL10 gl, Rect rect, int channel, int octaveCount, int startNote, int octave) {
        if (Option.getInstance().getEIMode() != 4) {
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            // In modes above 2 only notes of the given channel light up.
            if (Option.getInstance().getRollMode() > 2)
                drawRollPressingEach(gl, rect, channel, octaveCount, startNote, octave);
            else if (Option.getInstance().getRollMode() > 0)
                drawRollPressingEach(gl, rect, -1, octaveCount, startNote, octave);
        }
    }

    private void drawRollPressingEach(GL10 gl, Rect rect, int midiChannel,
            int octaveCount, int startNote, int octave) {
        // The strip height is scaled from this rect's height, not from the screen's.
        int height = getHeight(rect.height());

        final float grayLineR = 0.53F;
        final float grayLineG = 0.53F;
        final float grayLineB = 0.53F;
        final float grayLineAlpha = 1.0f;

        Arrays.fill(m_arrNotePressing, -1);
        int curtime = m_InkiMidiPlayer.getCurrentPlayTimeForImpact();
        for ( NoteProcessor.NoteBlock noteBlock : m_InkiMidiPlayer.getActiveNoteList() ) {
            int d1 = noteBlock.nStartTime - curtime;
            int d2 = noteBlock.nEndTime - curtime;
            if (d1 <= 0 && d2 >= 0 ) {
                // Notes from other channels are ignored, so this keyboard shows only midiChannel.
                if (noteBlock.nChannel == midiChannel) {
                    m_arrNotePressing[noteBlock.nNote % 128] = noteBlock.nChannel;
                }
            }
        }

        int fBlackDist0 = 0;
        // Starts the white-key edge at rect.left. If startNote is not a C or F, the first white
        // key's lower fill reaches back to the rect's left edge.
        int fWhiteDist0 = rect.left;

        // The strip sits on the rect's bottom edge.
        int ys = rect.bottom;

        fBlackDist0 = height * 2 / 3;
        m_squareList.clear();
        m_lineList.clear();
        for (int n = startNote; n < 128; n++) {
            float fR, fG, fB;
            if (m_arrNotePressing[n] != -1) {
                int color = m_VisualOption
                        .getChannelColor(m_arrNotePressing[n]);
                fR = Color.red(color) / 255.f;
                fG = Color.green(color) / 255.f;
                fB = Color.blue(color) / 255.f;
            } else {
                int n1 = n % 12;
                if ( n1 == 1 || n1 == 3 || n1 == 6 || n1 == 8 || n1 == 10 ) {
                    fR = 0.f;
                    fG = 0.f;
                    fB = 0.f;
                } else {
                    fR = 1.f;
                    fG = 1.f;
                    fB = 1.f;
                }
            }
            // Slot positions are relative to the rect; e.g. rect width 240 with 24 columns gives
            // 10-pixel slots, shifted right by rect.left below.
            int kx0 = rect.width() * (n - startNote) / octaveCount;
            int kx1 = rect.width() * (n - startNote + 1) / octaveCount;

            kx0 += rect.left;
            kx1 += rect.left;

            int k = kx1 - kx0;
            switch (n % 12) {
            case 0:
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                m_lineList.addLine(kx0, ys - height, kx0, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);
                fWhiteDist0 = kx1 + k * 2 / 3;
                m_squareList.addSquare(kx1, ys - height + fBlackDist0,
                        fWhiteDist0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0,
                        fWhiteDist0, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);
                break;

            case 2:// D
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0,
                        fWhiteDist0, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);
                m_squareList.addSquare(fWhiteDist0, ys - height + fBlackDist0,
                        kx0, ys, fR, fG, fB);

                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                // From here the switch matches drawRollPressing, with the gray line colour named
                // once above.
                fWhiteDist0 = kx1 + k / 2;
                m_squareList.addSquare(kx1, ys - height + fBlackDist0,
                        fWhiteDist0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0,
                        fWhiteDist0, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);
                break;

            case 4:// E
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                m_squareList.addSquare(fWhiteDist0, ys - height + fBlackDist0,
                        kx0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0,
                        fWhiteDist0, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);

                m_lineList.addLine(kx1, ys - height, kx1, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);
                break;

            case 5:// F
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                m_lineList.addLine(kx0, ys - height, kx0, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);
                fWhiteDist0 = kx1 + k * 2 / 3;
                m_squareList.addSquare(kx1, ys - height + fBlackDist0,
                        fWhiteDist0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0,
                        fWhiteDist0, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);
                break;

            case 7:// G
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                m_squareList.addSquare(fWhiteDist0, ys - height + fBlackDist0,
                        kx0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0,
                        fWhiteDist0, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);

                fWhiteDist0 = kx1 + k / 2;
                m_squareList.addSquare(kx1, ys - height + fBlackDist0,
                        fWhiteDist0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0,
                        fWhiteDist0, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);
                break;

            case 9:// A
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                m_squareList.addSquare(fWhiteDist0, ys - height + fBlackDist0,
                        kx0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0,
                        fWhiteDist0, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);

                fWhiteDist0 = kx1 + k / 3;
                m_squareList.addSquare(kx1, ys - height + fBlackDist0,
                        fWhiteDist0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0,
                        fWhiteDist0, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);
                break;

            case 11:// B
                m_squareList.addSquare(kx0, ys - height, kx1, ys, fR, fG, fB);
                m_lineList.addLine(kx1, ys - height, kx1, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);
                m_squareList.addSquare(fWhiteDist0, ys - height + fBlackDist0,
                        kx0, ys, fR, fG, fB);
                m_lineList.addLine(fWhiteDist0, ys - height + fBlackDist0,
                        fWhiteDist0, ys, grayLineR, grayLineG, grayLineB, grayLineAlpha);
                break;

            case 1:// C#
            case 3:// D#
            case 6:// F#
            case 8:// G#
            case 10:// A#
                m_squareList.addSquare(kx0, ys - height, kx1, ys - height
                        + fBlackDist0, fR, fG, fB);
                break;
            }
        }
        gl.glColor4f(1.f, 1.f, 1.f, 1.0f);
        m_squareList.draw(gl, 1.f);
        m_lineList.draw(gl, 1.f);
    }

}
