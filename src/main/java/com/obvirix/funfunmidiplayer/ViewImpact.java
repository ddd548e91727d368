/*
 * Draws the currently sounding note blocks onto a Canvas as bars whose vertical span is their
 * start and end time relative to nCurrentTime, scaled by the impact range option. The impact style
 * option picks plain, rounded, outlined or glow rendering. The glow rendering uses per-channel
 * bitmaps that checkAndLoadLight loads at the current key width and reloads when that width
 * changes. Outline paints for each channel are built once in the constructor from darker channel
 * colors.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;

import com.obvirix.funfunmidioption.Option;

import java.util.Iterator;

public class ViewImpact {
	private InkiMidiPlayer m_InkiMidiPlayer = null;
	private VisualOption m_VisualOption = null;
	private Paint m_PaintForImage = new Paint();

	private Paint m_PaintForLine = new Paint();
	/**
	 * Per-channel stroke paints at darkness 30 and 60 from getChannelColorDarker, used by style 2
	 * as inset outlines.
	 */
	private Paint[] m_PaintForNoteUp = new Paint[16];
	private Paint[] m_PaintForNoteUp2 = new Paint[16];

	/**
	 * Start null and are filled by checkAndLoadLight, which draw calls only for style 3.
	 */
	private Bitmap[] m_bmpGlowLight = new Bitmap[16];

	ViewImpact(InkiMidiPlayer InkiMidiPlayer, VisualOption visualopt) {
		m_InkiMidiPlayer = InkiMidiPlayer;
		m_VisualOption = visualopt;

		m_PaintForLine.setStyle(Style.FILL);

		// For style 3, draw replaces this paint's alpha with paintNote[0]'s alpha before blitting
		// bitmaps.
		m_PaintForImage.setARGB(255, 255, 255, 0);

		m_PaintForImage.setStrokeWidth(20.0f);
		m_PaintForImage.setStyle(Style.FILL);

		for (int i = 0; i < 16; i++) {
			m_bmpGlowLight[i] = null;

			m_PaintForNoteUp[i] = new Paint();

			m_PaintForNoteUp[i].setStyle(Style.STROKE);
			m_PaintForNoteUp[i].setColor(m_VisualOption.getChannelColorDarker(i, 30));
			m_PaintForNoteUp[i].setStrokeWidth(1.0f);
			m_PaintForNoteUp[i].setAlpha(255);

			m_PaintForNoteUp2[i] = new Paint();

			m_PaintForNoteUp2[i].setStyle(Style.STROKE);
			m_PaintForNoteUp2[i].setColor(m_VisualOption.getChannelColorDarker(i, 60));
			m_PaintForNoteUp2[i].setStrokeWidth(1.0f);
			m_PaintForNoteUp2[i].setAlpha(255);
		}
	}

	public void draw(Canvas canvas, int nWidth, int nHeight, int nViewNoteCount, int nStartNote, int nEndNote, int nCurrentTime, Paint[] paintNote) {
		if (m_InkiMidiPlayer == null) {
			return;
		}

		int nLine = 0;
		int impactRange = Option.getInstance().getImpactRange();

		Iterator<NoteProcessor.NoteBlock> itrPlayingBlock = m_InkiMidiPlayer.getActiveNoteList().iterator();
		NoteProcessor.NoteBlock block;

		int nImpactStyle = Option.getInstance().getImpactStyle();
		// Integer division, so keySize can be a pixel narrower than a block's l to r span; it
		// sizes the glow bitmaps and the center strip.
		int keySize = nWidth / nViewNoteCount;
		boolean topGlow = false;
		boolean bottomGlow = false;

		int l, t, r, b;
		int topPadding = 0;
		int bottomPadding = 0;

		if (nImpactStyle == 3) {
			checkAndLoadLight(keySize);
			m_PaintForImage.setAlpha(paintNote[0].getAlpha());
		}

		RectF rf = new RectF();
		int p1, p2;
		// Any exception in the loop is swallowed, so the remaining blocks of this frame are simply
		// not drawn.
		try {
			while (itrPlayingBlock.hasNext()) {
				block = itrPlayingBlock.next();

				// Times are relative to now; a negative p1 means the block has already started.
				p1 = block.nStartTime - nCurrentTime;
				p2 = block.nEndTime - nCurrentTime;

				// Only style 3 clamps to the visible window and sets paddings; the other styles
				// draw unclamped bars that can reach past the canvas edges.
				if (nImpactStyle == 3) {
					topPadding = keySize / 2;
					bottomPadding = keySize / 2;

					// A started block is cut at the bottom edge, its bottom bitmap is skipped and
					// the strip runs down without padding.
					if (p1 < 0) {
						topGlow = true;
						bottomPadding = 0;
						p1 = 0;
					}
					else {
						topGlow = false;
					}

					// A block ending past the range is cut at the top edge, its top bitmap is
					// skipped and the strip runs up without padding.
					if (p2 > impactRange) {
						bottomGlow = true;
						topPadding = 0;
						p2 = impactRange;
					}
					else {
						bottomGlow = false;
					}
				}

				l = (block.nNote - nStartNote) * nWidth / nViewNoteCount;
				// Example: nHeight 400 and impactRange 2000 with p2 1000 give t 200, and p1 0
				// gives b 399, the last pixel row.
				t = nHeight - (nHeight * p2 / impactRange);
				r = (block.nNote - nStartNote + 1) * nWidth / nViewNoteCount;
				b = nHeight - (nHeight * p1 / impactRange) - 1;

				if (nImpactStyle == 0) {
					canvas.drawRect(l, t, r, b, paintNote[block.nChannel]);
				}
				else if (nImpactStyle == 1) {
					rf.set(l, t, r, b);
					canvas.drawRoundRect(rf, 2.0f, 2.0f, paintNote[block.nChannel]);
				}
				else if (nImpactStyle == 2) {
					rf.set(l, t, r, b);
					canvas.drawRect(rf, paintNote[block.nChannel]);

					// Two outlines inset one pixel apart, the 60-darker paint outside and the
					// 30-darker paint inside.
					rf.set(l, t, r - 1, b - 1);
					canvas.drawRect(rf, m_PaintForNoteUp2[block.nChannel]);

					rf.set(l + 1, t + 1, r - 2, b - 2);
					canvas.drawRect(rf, m_PaintForNoteUp[block.nChannel]);
				}
				else {
					// The strip and bottom bitmap appear only when the bar is taller than one key;
					// shorter bars show just the top bitmap.
					if (t + keySize < b) {
						nLine = m_VisualOption.getChannelColor(block.nChannel);
						// Black at the quarter point turning to the channel color at the center,
						// then mirrored back; with keySize 20 the strip spans l+5 to l+15 and
						// peaks at l+10.
						m_PaintForLine.setShader(new LinearGradient(l + (keySize / 4), 0.0f, l + (keySize / 2), 0.0f, Color.BLACK, nLine, Shader.TileMode.MIRROR));
						m_PaintForLine.setAlpha(paintNote[0].getAlpha());
						// Half-key paddings make the strip start and end at the middle of the
						// key-sized bitmaps.
						canvas.drawRect(l + (keySize / 4), t + topPadding, l + keySize - (keySize / 4), b - bottomPadding, m_PaintForLine);

						if (!topGlow)
							canvas.drawBitmap(m_bmpGlowLight[block.nChannel], l, b - keySize, m_PaintForImage);
					}

					if (!bottomGlow)
						canvas.drawBitmap(m_bmpGlowLight[block.nChannel], l, t, m_PaintForImage);
				}
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Only the first bitmap's width is checked; when it is missing or differs from size, all 16
	 * existing bitmaps are recycled and each channel gets its image scaled to size by size, in the
	 * fixed order below.
	 */
	private void checkAndLoadLight(int size) {
		if (m_bmpGlowLight[0] == null || m_bmpGlowLight[0].getWidth() != size) {
			for (int i = 0; i < 16; i++) {
				if (m_bmpGlowLight[i] != null) {
					m_bmpGlowLight[i].recycle();
				}
			}

			m_bmpGlowLight[0] = Utility.getInstance().loadImageFromResource("gl11.png", size, size);
			m_bmpGlowLight[1] = Utility.getInstance().loadImageFromResource("gl5.png", size, size);
			m_bmpGlowLight[2] = Utility.getInstance().loadImageFromResource("gl1.png", size, size);
			m_bmpGlowLight[3] = Utility.getInstance().loadImageFromResource("gl7.png", size, size);
			m_bmpGlowLight[4] = Utility.getInstance().loadImageFromResource("gl13.png", size, size);
			m_bmpGlowLight[5] = Utility.getInstance().loadImageFromResource("gl3.png", size, size);
			m_bmpGlowLight[6] = Utility.getInstance().loadImageFromResource("gl9.png", size, size);
			m_bmpGlowLight[7] = Utility.getInstance().loadImageFromResource("gl4.png", size, size);
			m_bmpGlowLight[8] = Utility.getInstance().loadImageFromResource("gl15.png", size, size);
			m_bmpGlowLight[9] = Utility.getInstance().loadImageFromResource("gl10.png", size, size);
			m_bmpGlowLight[10] = Utility.getInstance().loadImageFromResource("gl6.png", size, size);
			m_bmpGlowLight[11] = Utility.getInstance().loadImageFromResource("gl2.png", size, size);
			m_bmpGlowLight[12] = Utility.getInstance().loadImageFromResource("gl12.png", size, size);
			m_bmpGlowLight[13] = Utility.getInstance().loadImageFromResource("gl17.png", size, size);
			m_bmpGlowLight[14] = Utility.getInstance().loadImageFromResource("gl18.png", size, size);
			m_bmpGlowLight[15] = Utility.getInstance().loadImageFromResource("gl19.png", size, size);
		}
	}
}
