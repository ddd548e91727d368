/*
 * Renders per-note level bars with OpenGL for a window of notes, either merging all 16 channels or
 * for one channel inside a target rectangle. Each call clears the shared square list, adds one or
 * two quads and their colors per note as chosen by the emotion style option, then draws the whole
 * list once. Each level is divided by 128 and scaled to the given height, and bars rise from the
 * bottom edge.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Color;
import android.graphics.Rect;

import com.obvirix.cocos2d.SquareListArray2D;
import com.obvirix.funfunmidioption.Option;

import javax.microedition.khronos.opengles.GL10;

public class ViewEmotionNew {
	private InkiMidiPlayer m_InkiMidiPlayer = null;
	private VisualOption m_VisualOption = null;
	/**
	 * Shared by both draw methods and cleared at the start of each, so quads from an earlier frame
	 * are never drawn again.
	 */
	private SquareListArray2D m_squareList = new SquareListArray2D();

	ViewEmotionNew(InkiMidiPlayer InkiMidiPlayer, VisualOption visualopt) {
		m_InkiMidiPlayer = InkiMidiPlayer;
		m_VisualOption = visualopt;
	}

	public void draw(GL10 gl, int nWidth, int nHeight, int nViewNoteCount, int nStartNote, int nEndNote, boolean bIsGray) {
		// Sets standard alpha blending and turns texturing off before any quads are drawn.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		m_squareList.clear();

		int nColor;
		float fR, fG, fB;
		int nThreshold = 0;
		int nChannelIdx = 0;
		int nChannelAvgValue = 0;

		int nNoteValue;

		// The range includes nEndNote, and nViewNoteCount must be nonzero or the divisions below
		// throw ArithmeticException.
		for (int nNote = nStartNote; nNote <= nEndNote; nNote++) {
			nChannelAvgValue = 0;
			nThreshold = 0;

			for (nChannelIdx = 0; nChannelIdx < 16; nChannelIdx++) {

				// Despite its name this keeps the largest value over the 16 channels, not an
				// average; a note with no active channel stays 0 and gets a zero-height box.
				nChannelAvgValue = Math.max(nChannelAvgValue, m_InkiMidiPlayer.getNoteValue(nNote, nChannelIdx));

				// The highest channel index with a positive value wins, so when channels 2 and 9
				// both sound, channel 9's color is used.
				if (m_InkiMidiPlayer.getNoteValue(nNote, nChannelIdx) > 0) {
					nThreshold = nChannelIdx;
				}
			}

			// Example: a value of 64 with nHeight 256 gives a 128-pixel bar whose top is at y 128.
			nNoteValue = nChannelAvgValue * nHeight / 128;
			int l = (nNote - nStartNote) * nWidth / nViewNoteCount;
			int t = nHeight - nNoteValue;
			// Width is the next note's left edge minus this one, so rounding leaves no gaps:
			// nWidth 100 over three notes gives edges 0, 33, 66, 100 and widths 33, 33, 34.
			int boxWidth = (nNote - nStartNote + 1) * nWidth / nViewNoteCount - l;
			int boxHeight = nNoteValue;

			nColor = m_VisualOption.getChannelColor(nThreshold);

			fR = Color.red(nColor) / 255.0f;
			fG = Color.green(nColor) / 255.0f;
			fB = Color.blue(nColor) / 255.0f;

			int nStyle = Option.getInstance().getEmotionStyle();

			// Styles up to 2 use one quad per note; styles 0 and 2 pass swapped color and white
			// arrays, while style 1 or any negative value falls to the flat default.
			if (nStyle <= 2) {
				m_squareList.addPosition(l, t, l + boxWidth, t + boxHeight);

				switch (Option.getInstance().getEmotionStyle()) {
				case 0:
					m_squareList.addColor(fR, fG, fB, 1.0f, 1.0f, 1.0f, fR, fG, fB, 1.0f, 1.0f, 1.0f);
					break;

				default:
					m_squareList.addSingleColor(fR, fG, fB);
					break;

				case 2:
					m_squareList.addColor(1.0f, 1.0f, 1.0f, fR, fG, fB, 1.0f, 1.0f, 1.0f, fR, fG, fB);
					break;
				}
			}
			else {
				// Higher styles split the bar into two half-width quads with mirrored color
				// arrays, mixing in black for style 3 and white otherwise; an odd width puts the
				// extra pixel in the right half.
				m_squareList.addPosition(l, t, l + (boxWidth / 2), t + boxHeight);
				m_squareList.addPosition(l + (boxWidth / 2), t, l + boxWidth, t + boxHeight);

				if (Option.getInstance().getEmotionStyle() == 3) {
					m_squareList.addColor(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, fR, fG, fB, fR, fG, fB);
					m_squareList.addColor(fR, fG, fB, fR, fG, fB, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
				}
				else {
					m_squareList.addColor(fR, fG, fB, fR, fG, fB, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
					m_squareList.addColor(1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, fR, fG, fB, fR, fG, fB);
				}
			}
		}

		// Gray mode passes 0.34 instead of 1.0 to the list's draw.
		if (bIsGray)
			m_squareList.draw(gl, 0.34f);
		else
			m_squareList.draw(gl, 1.0f);
	}

	/**
	 * Uses the same styles as draw, but reads values and color only from nChannel; x positions are
	 * scaled to targetRect's width and then shifted by its left edge, while the baseline is
	 * targetRect.top plus nHeight.
	 */
	public void drawEach(GL10 gl, Rect targetRect, int nHeight, int nChannel, int nViewNoteCount, int nStartNote, int nEndNote, boolean bIsGray) {
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glDisable(GL10.GL_TEXTURE_2D);

		int nColor = m_VisualOption.getChannelColor(nChannel);
		float fR = Color.red(nColor) / 255.0f;
		float fG = Color.green(nColor) / 255.0f;
		float fB = Color.blue(nColor) / 255.0f;

		int nNoteValue;

		m_squareList.clear();

		for (int nNote = nStartNote; nNote <= nEndNote; nNote++) {
			nNoteValue = m_InkiMidiPlayer.getNoteValue(nNote, nChannel) * nHeight / 128;
			int l = targetRect.width() * (nNote - nStartNote) / nViewNoteCount;
			int t = targetRect.top + nHeight - nNoteValue;
			int boxWidth = targetRect.width() * (nNote - nStartNote + 1) / nViewNoteCount - l;
			int boxHeight = nNoteValue;

			l = l + targetRect.left;

			int nStyle = Option.getInstance().getEmotionStyle();

			if (nStyle <= 2) {
				m_squareList.addPosition(l, t, l + boxWidth, t + boxHeight);

				switch (Option.getInstance().getEmotionStyle()) {
				case 0:
					m_squareList.addColor(fR, fG, fB, 1.0f, 1.0f, 1.0f, fR, fG, fB, 1.0f, 1.0f, 1.0f);
					break;

				default:
					m_squareList.addSingleColor(fR, fG, fB);
					break;

				case 2:
					m_squareList.addColor(1.0f, 1.0f, 1.0f, fR, fG, fB, 1.0f, 1.0f, 1.0f, fR, fG, fB);
					break;
				}
			}
			else {
				m_squareList.addPosition(l, t, l + (boxWidth / 2), t + boxHeight);
				m_squareList.addPosition(l + (boxWidth / 2), t, l + boxWidth, t + boxHeight);

				if (Option.getInstance().getEmotionStyle() == 3) {
					m_squareList.addColor(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, fR, fG, fB, fR, fG, fB);
					m_squareList.addColor(fR, fG, fB, fR, fG, fB, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
				}
				else {
					m_squareList.addColor(fR, fG, fB, fR, fG, fB, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
					m_squareList.addColor(1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, fR, fG, fB, fR, fG, fB);
				}
			}
		}

		if (bIsGray)
			m_squareList.draw(gl, 0.34f);
		else
			m_squareList.draw(gl, 1.0f);
	}
}
