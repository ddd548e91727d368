/*
 * Renders the impact layer of falling notes with OpenGL ES. Each active note from the player
 * becomes a bar whose vertical extent comes from its start and end times relative to the current
 * time, scaled so the impact range spans the full height. Both draw and drawEach make two passes
 * over the same active-note list. The first pass batches colored quads into the shared square list
 * and draws them; the second draws per-note overlays on top, either translucent rectangles or glow
 * textures. The impact style read from Option selects the look, and style 3 loads one glow texture
 * per channel through checkAndLoadLight. Both methods clear and refill the same square and
 * rectangle buffers on every call.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.obvirix.cocos2d.RectangleListArray2D;
import com.obvirix.cocos2d.SquareListArray2D;
import com.obvirix.cocos2d.Texture2D;
import com.obvirix.funfunmidioption.Option;

import java.util.Iterator;
import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL10;

public class ViewImpactNew {
    private InkiMidiPlayer m_InkiMidiPlayer = null;
    private VisualOption m_VisualOption = null;
    private Paint m_PaintForImage = new Paint();
    private Paint m_PaintForLine = new Paint();
    /**
     * Per-channel stroke paints indexed 0 to 15, built from the channel color darkened by 30 for
     * the first set and 60 for the second.
     */
    private Paint[] m_PaintForNoteUp = new Paint[16];
    private Paint[] m_PaintForNoteUp2 = new Paint[16];
    /**
     * One glow texture per channel, indexed by NoteBlock.nChannel; null until checkAndLoadLight
     * first runs, which happens only when style 3 is active.
     */
    private Texture2D[] m_ImgGlowLight = new Texture2D[16];

    /**
     * The option must be non-null because the loop queries it for each of the 16 channels; a null
     * player is accepted and makes both draw methods do nothing.
     */
    ViewImpactNew(InkiMidiPlayer player, VisualOption option) {

        m_InkiMidiPlayer = player;
        m_VisualOption = option;
        m_PaintForLine.setStyle(Paint.Style.FILL);

        m_PaintForImage.setARGB(0xff, 0xff, 0xff, 0);
        m_PaintForImage.setStrokeWidth(20);
        m_PaintForImage.setStyle(Paint.Style.FILL);

        for (int i = 0; i < 16; i++) {
            m_ImgGlowLight[i] = null;

            m_PaintForNoteUp[i] = new Paint();
            m_PaintForNoteUp[i].setStyle(Paint.Style.STROKE);
            m_PaintForNoteUp[i].setColor(m_VisualOption.getChannelColorDarker(i, 30));
            m_PaintForNoteUp[i].setStrokeWidth(1);
            m_PaintForNoteUp[i].setAlpha(0xff);

            m_PaintForNoteUp2[i] = new Paint();
            m_PaintForNoteUp2[i].setStyle(Paint.Style.STROKE);
            m_PaintForNoteUp2[i].setColor(m_VisualOption.getChannelColorDarker(i, 60));
            m_PaintForNoteUp2[i].setStrokeWidth(1);
            m_PaintForNoteUp2[i].setAlpha(0xff);
        }
    }

    /**
     * Buffers refilled every frame: the squares carry the note bodies, and the rectangles carry
     * the translucent overlays of styles 1 and 2.
     */
    private SquareListArray2D m_squareList = new SquareListArray2D();
    private RectangleListArray2D m_rectList = new RectangleListArray2D();

    public void draw(GL10 gl, int width, int height,
                     int nNumOfNote, int nFirstNote, int nLastNote, int nCurrentTime,
                     boolean bMute) {

        if (m_InkiMidiPlayer != null) {
            // Standard alpha blending with texturing off, so the batched quads are flat-colored
            // and the mute alpha below can fade them.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glDisable(GL10.GL_TEXTURE_2D);

            // Impact range in the same units as the note times; it sets how far ahead of the
            // current time the top of the view reaches.
            final int TIME_INTERVAL = Option.getInstance().getImpactRange();

            LinkedList<NoteProcessor.NoteBlock> activeNoteList = m_InkiMidiPlayer.getActiveNoteList();
            Iterator<NoteProcessor.NoteBlock> it = activeNoteList.iterator();

            int nStyle = Option.getInstance().getImpactStyle();
            // Integer width of one key column, e.g. width 1280 and 64 notes give 20. It is
            // computed before the try block, so nNumOfNote must be nonzero, whereas a zero impact
            // range only fails inside the try.
            int nNoteWidth = width / nNumOfNote;

            // Glow textures are sized to the column width and reloaded only when that width
            // changes.
            if (nStyle == 3) {
                checkAndLoadLight(gl, nNoteWidth);
            }

            m_squareList.clear();
            m_rectList.clear();

            boolean canDrawGlowBottom = false;
            boolean canDrawGlowTop = false;
            int nLowerICon = 0;
            int nUpperICon = 0;

            try {
                while (it.hasNext()) {

                    NoteProcessor.NoteBlock nb = it.next();

                    // Times relative to now: a negative start means the note is already sounding,
                    // and an end beyond the impact range lies above the top of the view.
                    int nNoteStartTime = nb.nStartTime - nCurrentTime;
                    int nNoteEndTime = nb.nEndTime - nCurrentTime;

                    if (nStyle == 3) {
                        nUpperICon = nNoteWidth / 2;
                        nLowerICon = nNoteWidth / 2;

                        // Only style 3 clamps the times to 0..TIME_INTERVAL, so other styles pass
                        // coordinates that may extend past the view. A clipped end drops that
                        // end's half-width inset so the bar runs to the edge.
                        if (nNoteStartTime < 0) {
                            nLowerICon = 0;
                            nNoteStartTime = 0;
                            canDrawGlowBottom = true;
                        } else {
                            canDrawGlowBottom = false;
                        }

                        if (nNoteEndTime > TIME_INTERVAL) {
                            nUpperICon = 0;
                            nNoteEndTime = TIME_INTERVAL;
                            canDrawGlowTop = true;
                        } else {
                            canDrawGlowTop = false;
                        }
                    }

                    // Maps time to y with the current time at the bottom. With height 800, range
                    // 2000, start 500 and end 1500, nY1 = 800 - 200 - 1 = 599 and nY2 = 800 - 600
                    // = 200, so later notes sit higher.
                    int nY2 = height - nNoteEndTime * height / TIME_INTERVAL;
                    int nY1 = height - nNoteStartTime * height / TIME_INTERVAL - 1;
                    // Column of the note counted from nFirstNote; with width 1280, 64 notes and
                    // nNote = nFirstNote + 10, nX1 = 200 and nX2 = 220. Each edge is computed from
                    // the full product, so adjacent columns share edges exactly instead of
                    // accumulating rounding.
                    int nX1 = (nb.nNote - nFirstNote) * width / nNumOfNote;
                    int nX2 = (nb.nNote - nFirstNote + 1) * width / nNumOfNote;

                    int nColor = m_VisualOption.getChannelColor(nb.nChannel);
                    float colorR = Color.red(nColor) / 255f;
                    float colorG = Color.green(nColor) / 255f;
                    float colorB = Color.blue(nColor) / 255f;

                    // Styles 0, 1 and 2 share the same solid body and differ only in what the
                    // second pass adds.
                    if (nStyle == 0) {
                        m_squareList.addPosition(nX1, nY2, nX2, nY1);
                        m_squareList.addSingleColor(colorR, colorG, colorB);
                    } else if (nStyle == 1) {
                        m_squareList.addPosition(nX1, nY2, nX2, nY1);
                        m_squareList.addSingleColor(colorR, colorG, colorB);
                    } else if (nStyle == 2) {
                        m_squareList.addPosition(nX1, nY2, nX2, nY1);
                        m_squareList.addSingleColor(colorR, colorG, colorB);
                    } else if (nY2 + nNoteWidth < nY1) {
                        m_squareList.addPosition(nX1 + (nNoteWidth / 4), nY2 + nUpperICon, nX1 + (nNoteWidth / 2), nY1 - nLowerICon);
                        m_squareList.addPosition(nX1 + (nNoteWidth / 2), nY2 + nUpperICon, nX1 + (nNoteWidth - nNoteWidth / 4), nY1 - nLowerICon);
                        m_squareList.addColor(0, 0, 0, 0, 0, 0, colorR, colorG, colorB, colorR, colorG, colorB);
                        m_squareList.addColor(colorR, colorG, colorB, colorR, colorG, colorB, 0, 0, 0, 0, 0, 0);
                    }
                }// while

                // Muting fades the bodies to about a third of full opacity; the overlays of the
                // second pass keep their own alpha.
                if (bMute) {
                    m_squareList.draw(gl, 0.34f);
                } else {
                    m_squareList.draw(gl, 1f);
                }

                // Second pass over the same list, so overlays and glows land above every body
                // drawn by the first pass.
                it = activeNoteList.iterator();

                while (it.hasNext()) {
                    NoteProcessor.NoteBlock nb = it.next();

                    int nNoteStartTime = nb.nStartTime - nCurrentTime;
                    int nNoteEndTime = nb.nEndTime - nCurrentTime;

                    // Resets the clip flags for this note, because the values left by the first
                    // pass belong to whichever note came last.
                    if (nStyle == 3) {
                        canDrawGlowBottom = false;
                        canDrawGlowTop = false;
                        nUpperICon = nNoteWidth / 2;
                        nLowerICon = nNoteWidth / 2;

                        if (nNoteStartTime < 0) {
                            nNoteStartTime = 0;
                            canDrawGlowBottom = true;
                        }

                        if (nNoteEndTime > TIME_INTERVAL) {
                            nNoteEndTime = TIME_INTERVAL;
                            canDrawGlowTop = true;
                        }
                    }

                    int nY2 = height - nNoteEndTime * height / TIME_INTERVAL;
                    int nY1 = height - nNoteStartTime * height / TIME_INTERVAL - 1;
                    int nX1 = (nb.nNote - nFirstNote) * width / nNumOfNote;
                    int nX2 = (nb.nNote - nFirstNote + 1) * width / nNumOfNote;

                    if (nStyle == 1) {

                        // White at alpha 0.7 over the body; the +1 leaves a one-pixel gap at the
                        // column's left edge.
                        m_rectList.addRectangle(nX1 + 1, nY2, nX2, nY1, 1, 1, 1, 0.7f);

                    } else if (nStyle == 2) {

                        // Channel components come from separate float getters here, unlike the
                        // packed color unpacked for the bodies.
                        float colorR = m_VisualOption.getChannelR(nb.nChannel);
                        float colorG = m_VisualOption.getChannelG(nb.nChannel);
                        float colorB = m_VisualOption.getChannelB(nb.nChannel);

                        m_rectList.addRectangle(nX1 + 1, nY2, nX2, nY1, colorR, colorG, colorB, 0.7f);

                    } else if (nStyle == 3) {

                        // The bottom glow sits one column width above nY1 and appears only when
                        // the note has not started yet and is taller than a column. The top glow
                        // sits at nY2 unless the end lies past the range. A channel outside 0..15
                        // throws inside the try, which ends the frame.
                        if (nY2 + nNoteWidth < nY1 && !canDrawGlowBottom) {
                            m_ImgGlowLight[nb.nChannel].drawAtPoint(gl, nX1, nY1 - nNoteWidth);
                        }

                        if (!canDrawGlowTop)
                            m_ImgGlowLight[nb.nChannel].drawAtPoint(gl, nX1, nY2);
                    }
                }

                // Overlay rectangles are drawn last, above the glows that were drawn immediately
                // inside the loop.
                m_rectList.draw(gl, 1f);

            } catch (Exception e) {
                // Any exception in either pass abandons the rest of the frame, including the
                // rectangles still batched.
                return;
            }
        }
    }

    /**
     * Reloads all 16 channel textures when none exist yet or the first one's width differs from
     * noteWidth, freeing the old ones on the given GL context first. Only slot 0 is checked, so
     * the slots are treated as one set. Because drawEach asks for 32 and draw asks for the column
     * width, alternating between the two methods reloads every texture on each switch.
     */
    private void checkAndLoadLight(GL10 gl, int noteWidth) {
        if (m_ImgGlowLight[0] == null || (int) m_ImgGlowLight[0].getWidth() != noteWidth) {

            for (int i = 0; i < 16; i++) {
                if (m_ImgGlowLight[i] != null) {
                    m_ImgGlowLight[i].free(gl);
                }
            }

            // Each channel slot gets a fixed image file, not in file-number order, and the bitmap
            // is scaled to a square of noteWidth pixels.
            m_ImgGlowLight[0] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl11.png", noteWidth, noteWidth));
            m_ImgGlowLight[1] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl5.png", noteWidth, noteWidth));
            m_ImgGlowLight[2] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl1.png", noteWidth, noteWidth));
            m_ImgGlowLight[3] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl7.png", noteWidth, noteWidth));
            m_ImgGlowLight[4] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl13.png", noteWidth, noteWidth));
            m_ImgGlowLight[5] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl3.png", noteWidth, noteWidth));
            m_ImgGlowLight[6] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl9.png", noteWidth, noteWidth));
            m_ImgGlowLight[7] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl4.png", noteWidth, noteWidth));
            m_ImgGlowLight[8] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl15.png", noteWidth, noteWidth));
            m_ImgGlowLight[9] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl10.png", noteWidth, noteWidth));
            m_ImgGlowLight[10] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl6.png", noteWidth, noteWidth));
            m_ImgGlowLight[11] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl2.png", noteWidth, noteWidth));
            m_ImgGlowLight[12] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl12.png", noteWidth, noteWidth));
            m_ImgGlowLight[13] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl17.png", noteWidth, noteWidth));
            m_ImgGlowLight[14] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl18.png", noteWidth, noteWidth));
            m_ImgGlowLight[15] = new Texture2D(Utility.getInstance().loadImageFromResource("light/gl19.png", noteWidth, noteWidth));
        }
    }

    /**
     * Same as draw but for a single channel, placed inside targetRect. The time mapping
     * still uses the height argument, offset by the rectangle's top.
     */
    public void drawEach(GL10 gl, Rect targetRect, int height,
                         int nChannel, int nNumOfNote, int nFirstNote, int nLastNote, int nCurrentTime,
                         boolean bMute) {
        // A null player makes this a no-op, as in draw.
        if (m_InkiMidiPlayer != null) {

            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            gl.glDisable(GL10.GL_TEXTURE_2D);

            final int TIME_INTERVAL = Option.getInstance().getImpactRange();
            LinkedList<NoteProcessor.NoteBlock> activeNoteList = m_InkiMidiPlayer.getActiveNoteList();
            Iterator<NoteProcessor.NoteBlock> it = activeNoteList.iterator();

            int nStyle = Option.getInstance().getImpactStyle();
            int nNoteWidth = targetRect.width() / nNumOfNote;

            // Glow textures here are loaded at a fixed 32 pixels and scaled at draw time with
            // drawWithSize, so a change in the rectangle's width does not reload them.
            final int nImageSize = 32;

            if (nStyle == 3) {
                checkAndLoadLight(gl, nImageSize);
            }

            m_squareList.clear();
            m_rectList.clear();

            boolean canDrawGlowBottom = false;
            boolean canDrawGlowTop = false;
            int nLowerICon = 0;
            int nUpperICon = 0;

            try {
                while (it.hasNext()) {

                    NoteProcessor.NoteBlock nb = it.next();

                    // Only notes of the requested channel are drawn, but the whole list is still
                    // scanned.
                    if (nb.nChannel != nChannel) {
                        continue;
                    }

                    int nNoteStartTime = nb.nStartTime - nCurrentTime;
                    int nNoteEndTime = nb.nEndTime - nCurrentTime;

                    if (nStyle == 3) {
                        nUpperICon = nNoteWidth / 2;
                        nLowerICon = nNoteWidth / 2;

                        if (nNoteStartTime < 0) {
                            nLowerICon = 0;
                            nNoteStartTime = 0;
                            canDrawGlowBottom = true;
                        } else {
                            canDrawGlowBottom = false;
                        }

                        if (nNoteEndTime > TIME_INTERVAL) {
                            nUpperICon = 0;
                            nNoteEndTime = TIME_INTERVAL;
                            canDrawGlowTop = true;
                        } else {
                            canDrawGlowTop = false;
                        }
                    }

                    int nY2 = height - nNoteEndTime * height / TIME_INTERVAL;
                    int nY1 = height - nNoteStartTime * height / TIME_INTERVAL - 1;
                    int nX1 = (nb.nNote - nFirstNote) * targetRect.width() / nNumOfNote;
                    int nX2 = (nb.nNote - nFirstNote + 1) * targetRect.width() / nNumOfNote;

                    // Shifts the bar into the rectangle, then clamps y so bars of every style stay
                    // inside it. For example, with top 100 an unclamped nY2 of -300 becomes -200
                    // after the shift and is clamped to 100.
                    nX1 += targetRect.left;
                    nX2 += targetRect.left;
                    nY1 += targetRect.top;
                    nY2 += targetRect.top;

                    if (nY2 < targetRect.top) {
                        nY2 = targetRect.top;
                    }

                    if (nY1 > targetRect.bottom) {
                        nY1 = targetRect.bottom;
                    }

                    int nColor = m_VisualOption.getChannelColor(nb.nChannel);
                    float colorR = Color.red(nColor) / 255f;
                    float colorG = Color.green(nColor) / 255f;
                    float colorB = Color.blue(nColor) / 255f;

                    if (nStyle == 0) {
                        m_squareList.addPosition(nX1, nY2, nX2, nY1);
                        m_squareList.addSingleColor(colorR, colorG, colorB);
                    } else if (nStyle == 1) {
                        m_squareList.addPosition(nX1, nY2, nX2, nY1);
                        m_squareList.addSingleColor(colorR, colorG, colorB);
                    } else if (nStyle == 2) {
                        m_squareList.addPosition(nX1, nY2, nX2, nY1);
                        m_squareList.addSingleColor(colorR, colorG, colorB);
                    } else if (nY2 + nNoteWidth < nY1) {
                        m_squareList.addPosition(nX1 + (nNoteWidth / 4), nY2 + nUpperICon, nX1 + (nNoteWidth / 2), nY1 - nLowerICon);
                        m_squareList.addPosition(nX1 + (nNoteWidth / 2), nY2 + nUpperICon, nX1 + (nNoteWidth - nNoteWidth / 4), nY1 - nLowerICon);
                        m_squareList.addColor(0, 0, 0, 0, 0, 0, colorR, colorG, colorB, colorR, colorG, colorB);
                        m_squareList.addColor(colorR, colorG, colorB, colorR, colorG, colorB, 0, 0, 0, 0, 0, 0);
                    }
                }// while

                if (bMute) {
                    m_squareList.draw(gl, 0.34f);
                } else {
                    m_squareList.draw(gl, 1f);
                }

                it = activeNoteList.iterator();

                while (it.hasNext()) {
                    NoteProcessor.NoteBlock nb = it.next();

                    if (nb.nChannel != nChannel) {
                        continue;
                    }

                    int nNoteStartTime = nb.nStartTime - nCurrentTime;
                    int nNoteEndTime = nb.nEndTime - nCurrentTime;

                    if (nStyle == 3) {
                        canDrawGlowBottom = false;
                        canDrawGlowTop = false;
                        nUpperICon = nNoteWidth / 2;
                        nLowerICon = nNoteWidth / 2;

                        if (nNoteStartTime < 0) {
                            nNoteStartTime = 0;
                            canDrawGlowBottom = true;
                        }

                        if (nNoteEndTime > TIME_INTERVAL) {
                            nNoteEndTime = TIME_INTERVAL;
                            canDrawGlowTop = true;
                        }
                    }

                    int nY2 = height - nNoteEndTime * height / TIME_INTERVAL;
                    int nY1 = height - nNoteStartTime * height / TIME_INTERVAL - 1;
                    int nX1 = (nb.nNote - nFirstNote) * targetRect.width() / nNumOfNote;
                    int nX2 = (nb.nNote - nFirstNote + 1) * targetRect.width() / nNumOfNote;

                    nX1 += targetRect.left;
                    nX2 += targetRect.left;
                    nY1 += targetRect.top;
                    nY2 += targetRect.top;

                    if (nY2 < targetRect.top) {
                        nY2 = targetRect.top;
                    }

                    if (nY1 > targetRect.bottom) {
                        nY1 = targetRect.bottom;
                    }

                    if (nStyle == 1) {

                        m_rectList.addRectangle(nX1 + 1, nY2, nX2, nY1, 1, 1, 1, 0.7f);

                    } else if (nStyle == 2) {

                        float colorR = m_VisualOption.getChannelR(nb.nChannel);
                        float colorG = m_VisualOption.getChannelG(nb.nChannel);
                        float colorB = m_VisualOption.getChannelB(nb.nChannel);

                        m_rectList.addRectangle(nX1 + 1, nY2, nX2, nY1, colorR, colorG, colorB, 0.7f);

                    } else if (nStyle == 3) {

                        if (nY2 + nNoteWidth < nY1 && !canDrawGlowBottom) {
                            // The glow is scaled to the column's pixel width nX2 - nX1, which can
                            // differ by one from nNoteWidth because each edge is rounded
                            // separately.
                            m_ImgGlowLight[nb.nChannel].drawWithSize(gl, nX1, nY1 - nNoteWidth, nX2 - nX1, nX2 - nX1);
                        }


                        if (!canDrawGlowTop) {
                            m_ImgGlowLight[nb.nChannel].drawWithSize(gl, nX1, nY2, nX2 - nX1, nX2 - nX1);
                        }
                    }
                }

                m_rectList.draw(gl, 1f);

            } catch (Exception e) {

            }
        }
    }
}
