/*
 * Draws an additive elliptical ring of small glow sprites centered on the view, 36 angles by 10
 * radius levels, and the ellipse widens with the listSize argument. The sprites are loaded at a
 * twentieth of the width and reused until the width changes.
 */
package com.obvirix.funfunmidiplayer;

import com.obvirix.cocos2d.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class ViewLight {
    private Texture2D[] m_ImgGlowTiny = new Texture2D[16];
    private int m_nCenterTiny = 0;
    private InkiMidiPlayer m_InkiMidiPlayer = null;

    public ViewLight(InkiMidiPlayer player) {
        m_InkiMidiPlayer = player;
    }

    /**
     * Additive blending makes overlapping sprites brighten; the call then sets GL_ONE with
     * GL_ONE_MINUS_SRC_ALPHA for whatever draws next.
     */
    public void draw(GL10 gl, int width, int height, int frameCount, int listSize) {
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
        //draw
        drawType1(gl, width, height, frameCount, listSize);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    private void drawType1(GL10 gl, int width, int height, int frameCount, int listSize) {
        checkAndLoadTinyImage(gl, width, height);

        int nCenterX = width / 2;
        int nCenterY = height / 2;


        // The radius runs from 0.5 to 1.4 of the half size in tenths, and each axis adds listSize
        // * 3; width 800 with listSize 0 gives x radii from 200 to 560. Only slot 0 is drawn,
        // offset by half its size so it is centered.
        for (float angle = 0; angle < 360; angle = angle + 10) {
            for (int level = 5; level < 15; level++) {
                int newRadiusX = nCenterX * level / 10;
                int newRadiusY = nCenterY * level / 10 + listSize * 3;

                double tempX = newRadiusX + listSize * 3;
                double tempAngle = angle * Math.PI / 180;
                double rotatedX = tempX * Math.cos(tempAngle);

                double rotatedY = newRadiusY * Math.sin(tempAngle);

                m_ImgGlowTiny[0].drawAtPoint(gl, (nCenterX + (int) rotatedX - m_nCenterTiny), (nCenterY + (int) rotatedY - m_nCenterTiny));

            }// for level
        }// for angle

    }

    /**
     * The size is width / 20, e.g. 40 pixels for width 800; all 16 slots are freed and reloaded
     * together when it changes, so slot 0 stands for the set.
     */
    private void checkAndLoadTinyImage(GL10 gl, int width, int height) {
        int nTinyImageSize= width / 20;
        if (m_ImgGlowTiny[0] == null || (int) m_ImgGlowTiny[0].getWidth() != nTinyImageSize) {
            m_nCenterTiny = nTinyImageSize / 2;

            if (m_ImgGlowTiny[0] != null) {
                for (int i = 0; i < 16; i++) {
                    m_ImgGlowTiny[i].free(gl);
                }
            }

            for (int i = 0; i < 16; i++) {
                m_ImgGlowTiny[i] = new Texture2D(Utility.getInstance().loadImageFromResource(String.format("light/glightfull%d.png", i + 1), nTinyImageSize, nTinyImageSize));
            }
        }
    }
}
