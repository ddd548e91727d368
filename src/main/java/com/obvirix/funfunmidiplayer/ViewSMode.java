/*
 * Draws the active MIDI notes as glowing sprites on an Android Canvas in one of two layouts,
 * chosen on each draw call by Option's special style. Both layouts read the same active-note list
 * from the InkiMidiPlayer and map each note's start and end times, relative to the current time
 * and the impact range, onto screen positions. Bitmaps and layout coordinates are cached in fields
 * by checkAndLoadImage and checkAndLoadLine, which each draw method calls first and which reload
 * only when the display width changes.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.obvirix.funfunmidioption.Option;

import java.util.Iterator;
import java.util.LinkedList;

public class ViewSMode {
	/**
	 * Lane X positions for the 13 lanes (pitch classes 0-11 plus a percussion lane 12): m_anStartX
	 * is where a note sits at the far end of the impact range, and m_anFrontX is where it sits at
	 * the current time.
	 */
	private int[] m_anStartX;
	private int[] m_anFrontX;
	/**
	 * Vertical extent of the type-1 layout, scaled from a 549-high reference; drawType1 and the
	 * note pass of drawType2 use only their difference as the travel distance.
	 */
	private int m_nStartY;
	private int m_nFrontY;
	/**
	 * Half the width of each square glow size (and half the front-image width), subtracted so each
	 * sprite is centred on its computed point.
	 */
	private int m_nCenterL;
	private int m_nCenterM;
	private int m_nCenterS;
	private int m_nCenterF;
	private int m_nFrontImageY;
	private Bitmap m_bmpBaseLine;
	/**
	 * Glow sprite arrays are indexed by MIDI channel 0-15, not by lane, so each channel keeps its
	 * own colour in every lane.
	 */
	private Bitmap[] m_bmpGlowL;
	private Bitmap[] m_bmpGlowM;
	private Bitmap[] m_bmpGlowS;
	private Bitmap[] m_bmpGlowF;
	private Bitmap[] m_bmpGlowStart;
	private Bitmap[] m_bmpGlowLine;
	private Bitmap m_bmpGlowUp;
	private Bitmap m_bmpGlowDown;
	private Bitmap m_bmpGlowLineBase;
	private InkiMidiPlayer m_InkiMidiPlayer;

	private Paint m_paintDraw;
	
	/**
	 * 	@name 	ViewSMode
	 * 	@func	生成方法
	 * 	@param	InkiMidiPlayer inkiMidiPlayer
	 * 	@return	無し
	 */	
	ViewSMode(InkiMidiPlayer inkiMidiPlayer) {
		// Every bitmap stays null until the first draw call loads it at the current display size.
		m_InkiMidiPlayer = inkiMidiPlayer;
		m_bmpBaseLine = null;
		m_bmpGlowL = new Bitmap[16];
		m_bmpGlowM = new Bitmap[16];
		m_bmpGlowS = new Bitmap[16];
		m_bmpGlowF = new Bitmap[16];
		m_bmpGlowStart = new Bitmap[16];
		m_bmpGlowLine = new Bitmap[16];
		m_bmpGlowUp = null;
		m_bmpGlowDown = null;
		m_bmpGlowLineBase = null;
		m_anStartX = new int[13];
		m_anFrontX = new int[13];
		m_nStartY = 0;
		m_nFrontY = 0;
		m_nCenterS = 0;
		m_nCenterM = 0;
		m_nCenterL = 0;
		m_nCenterF = 0;
		m_nFrontImageY = 0;
		
		m_paintDraw = new Paint();
		// LIGHTEN keeps the brighter colour at each pixel, so overlapping glows add light instead
		// of hiding each other.
		m_paintDraw.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));

		for (int i = 0; i < 12; i++) {
			m_anStartX[i] = 0;
			m_anFrontX[i] = 0;
		}
	}

	/**
	 * 	@name 	draw
	 * 	@func	表示処理
	 * 	@param	Canvas canvas
	 * 	@param	int nWidth
	 * 	@param	int nHeight
	 * 	@param	int nTime
	 * 	@return	無し
	 */
	public void draw(Canvas canvas, int nWidth, int nHeight, int nTime) {
		//　スタイル設定に応じて描画方法を切り替え
		if (Option.getInstance().getSpecialStyle() == 0) {
			// Each variant loads its own images first, so switching styles between frames needs no
			// extra setup.
			drawType1(canvas, nWidth, nHeight, nTime);
		} else {
			drawType2(canvas, nWidth, nHeight, nTime);
		}
	}

	/**
	 * 	@name 	drawType1
	 * 	@func	表示処理
	 * 	@param	Canvas canvas
	 * 	@param	int nWidth
	 * 	@param	int nHeight
	 * 	@param	int nTime
	 * 	@return	無し
	 */
	public void drawType1(Canvas canvas, int nWidth, int nHeight, int nTime) {
		//　画像読み込み
		checkAndLoadImage(nWidth, nHeight);

		// Images are loaded even when there is no player, so the bitmap cache stays in step with
		// the display width.
		if (m_InkiMidiPlayer == null) {
			return;
		}

		// ベースライン
		canvas.drawBitmap(m_bmpBaseLine, 0, 0, m_paintDraw);
	
		// Notes are drawn only while they fall inside this time window ahead of nTime; it is also
		// the divisor for every position below, so it must not be zero.
		int nImpactTime = Option.getInstance().getImpactRange();
	
		Iterator<NoteProcessor.NoteBlock> it = m_InkiMidiPlayer.getActiveNoteList().iterator();
		// Any exception thrown while iterating or drawing ends the rest of this frame silently;
		// the base line drawn above stays on screen.
		try {
			while (it.hasNext()) {
				NoteProcessor.NoteBlock	pBlock = it.next();
	
				// 開始、終了時間を調整
				int nStartTime = pBlock.nStartTime - nTime;
				int nEndTime = pBlock.nEndTime - nTime;
	
				int nSize = 0;
				// The glow size comes from the note's length: for example, a length of 60 uses the
				// large glow, 30 the medium and 10 the small one.
				if (pBlock.nEndTime - pBlock.nStartTime > 50) {
					nSize = 0;
				} else if (pBlock.nEndTime - pBlock.nStartTime > 20) {
					nSize = 1;
				} else {
					nSize = 2;
				}
	
				boolean bNoFront = false;
				// A note that has already started is clamped to the current time and shows the
				// front image at the bottom instead of a glow.
				if (nStartTime < 0) {
					nStartTime = 0;
					bNoFront = true;
				}
				boolean bImpact = false;
				// A note that ends past the window is clamped to its far edge, and its attack glow
				// is drawn there.
				if (nEndTime > nImpactTime) {
					nEndTime = nImpactTime;
					bImpact = true;
				}
	
				//　座標算出
				int nChannel = pBlock.nChannel;
				int nDistanceY = m_nFrontY - m_nStartY;
					
				int nIndex;
				// Channel 9 (zero-based, the General MIDI percussion channel) always uses lane 12;
				// other channels use the note's pitch class.
				if (nChannel != 9) {
					nIndex = pBlock.nNote%12;
				} else {
					nIndex = 12;
				}
				// Linear interpolation along the lane, weighted by time: with width 1024, impact
				// 1000 and lane 0, an end time of 500 gives (325*500+47*500)/1000 = 186.
				int nPositionEndX = (m_anStartX[nIndex]*nEndTime+m_anFrontX[nIndex]*(nImpactTime-nEndTime))/nImpactTime;
				int nPositionStartX = (m_anStartX[nIndex]*nStartTime+m_anFrontX[nIndex]*(nImpactTime-nStartTime))/nImpactTime;
	
				// 縦位置の調整
				int nPositionEndY = nDistanceY - (nEndTime*nDistanceY)/nImpactTime;
				// Time 0 maps to the bottom (nDistanceY) and the impact time maps to 0: with
				// height 549 the distance is 523, so time 500 gives 523-261 = 262; the start point
				// is lifted one more pixel.
				int nPositionStartY = nDistanceY - (nStartTime*nDistanceY)/nImpactTime-1;
	
				//　アタック部分
				if (bImpact == true) {
					if (nSize == 0) {
						canvas.drawBitmap(m_bmpGlowL[nChannel],nPositionEndX - m_nCenterL, nPositionEndY - m_nCenterL, m_paintDraw);
					} else if (nSize == 1) {
						canvas.drawBitmap(m_bmpGlowM[nChannel],nPositionEndX - m_nCenterM, nPositionEndY - m_nCenterM, m_paintDraw);
					} else {
						canvas.drawBitmap(m_bmpGlowS[nChannel],nPositionEndX - m_nCenterS, nPositionEndY - m_nCenterS, m_paintDraw);
					}
				}
	
				//　持続部分
				if (bNoFront == true) {
					canvas.drawBitmap(m_bmpGlowF[nChannel],m_anFrontX[nIndex] - m_nCenterF,m_nFrontImageY, m_paintDraw);
				} else {
					if (nSize == 0) {
						canvas.drawBitmap(m_bmpGlowL[nChannel],nPositionStartX - m_nCenterL, nPositionStartY - m_nCenterL, m_paintDraw);
					} else if (nSize == 1) {
						canvas.drawBitmap(m_bmpGlowM[nChannel],nPositionStartX - m_nCenterM, nPositionStartY - m_nCenterM, m_paintDraw);
					} else {
						canvas.drawBitmap(m_bmpGlowS[nChannel],nPositionStartX - m_nCenterS, nPositionStartY - m_nCenterS, m_paintDraw);
					}
				}
			}
		} catch (Exception ex) {	
		}
	
		return;
	}

	/**
	 * 	@name 	drawType2
	 * 	@func	表示処理
	 * 	@param	Canvas canvas
	 * 	@param	int nWidth
	 * 	@param	int nHeight
	 * 	@param	int nTime
	 * 	@return	無し
	 */
	public void drawType2(Canvas canvas, int nWidth, int nHeight, int nTime) {
		//　画像読み込み
		checkAndLoadImage(nWidth, nHeight);
		checkAndLoadLine(nWidth, nHeight);

		if (m_InkiMidiPlayer == null) {
			return;
		}

		// Each lane column is as wide as the up box, which checkAndLoadLine sizes to a thirteenth
		// of the width.
		int nLineWidth = m_bmpGlowUp.getWidth();
		int nLineHeight = m_bmpGlowDown.getHeight();

		int nLineL = nLineWidth/2 - m_bmpGlowLineBase.getWidth()/2;
		int nArrowL = nLineWidth/2 - m_bmpGlowLine[0].getWidth()/2;
		// Left margin that centres the 13 columns: width 1000 gives columns of 76 and a margin of
		// (1000-988)/2 = 6.
		int nTop = (nWidth - nLineWidth*13)/2;
		
		int nLineWidth1 = m_bmpGlowLine[0].getWidth();


		//　ライン下地
		for (int i = 0; i < 13; i++) {
			// The background lines use no paint, so they overwrite the canvas normally instead of
			// using the lighten blend.
			canvas.drawBitmap(m_bmpGlowLineBase, nTop+i*nLineWidth+nLineL, 0, null);
		}

		int nImpactTime = Option.getInstance().getImpactRange();
	
		// The list is walked twice, first for the coloured lines and then for boxes and glows, so
		// the glows are drawn over the lines.
		LinkedList<NoteProcessor.NoteBlock> listNote =m_InkiMidiPlayer.getActiveNoteList(); 
		try {
			{
				//　ライン表示
				Iterator<NoteProcessor.NoteBlock> it = listNote.iterator();
				while (it.hasNext()) {
					NoteProcessor.NoteBlock	pBlock = it.next();
		
					// 開始、終了時間を調整
					int nStartTime = pBlock.nStartTime - nTime;
					int nEndTime = pBlock.nEndTime - nTime;
	
					//　チャンネル
					int nChannel = pBlock.nChannel;
					
					//　ライン位置
					int nIndex;
					if (nChannel != 9) {
						nIndex = pBlock.nNote%12;
					} else {
						nIndex = 12;
					}
					
					//　縦位置
					int nDistanceY = nHeight - m_bmpGlowUp.getHeight() - m_bmpGlowDown.getHeight();
					// The coloured lines use the height between the top and bottom boxes, unlike
					// the glow pass, which uses the type-1 layout distance.
					int nPositionEndY = nDistanceY - (nEndTime*nDistanceY)/nImpactTime;
					int nPositionStartY = nDistanceY - (nStartTime*nDistanceY)/nImpactTime-1;
	
					//　ライン表示
					Rect rcDst = new Rect(nTop+nIndex*nLineWidth+nArrowL, nPositionEndY, 
							nTop+nIndex*nLineWidth+nArrowL+nLineWidth1, 
							nPositionStartY);
					// The source rectangle covers the same rows as the destination, so each
					// segment shows the part of the full-height line bitmap that lies at that
					// screen height instead of stretching it.
					Rect rcSrc = new Rect(0, nPositionEndY, 
							nLineWidth1, 
							nPositionStartY);

					canvas.drawBitmap(m_bmpGlowLine[nChannel], rcSrc, rcDst, m_paintDraw);
				}
			}
		
			{
				//　ボックス表示
				for (int i = 0; i < 13; i++) {
					// The boxes are drawn after the lines so they cover the line ends at the top
					// and bottom edges.
					canvas.drawBitmap(m_bmpGlowUp, i*nLineWidth+nTop, 0, null);
					canvas.drawBitmap(m_bmpGlowDown, i*nLineWidth+nTop, nHeight-nLineHeight, null);
				}
			
				//　ノート表示
				Iterator<NoteProcessor.NoteBlock> it = listNote.iterator();
				while (it.hasNext()) {
					NoteProcessor.NoteBlock	pBlock = it.next();
		
					// 開始、終了時間を調整
					int nStartTime = pBlock.nStartTime - nTime;
					int nEndTime = pBlock.nEndTime - nTime;
	
					boolean bNoFront = false;
					if (nStartTime < 0) {
						nStartTime = 0;
						bNoFront = true;
					}
					boolean bImpact = false;
					if (nEndTime > nImpactTime) {
						nEndTime = nImpactTime;
						bImpact = true;
					}
	
					//　座標算出
					int nChannel = pBlock.nChannel;
					int nDistanceY = m_nFrontY - m_nStartY;
						
					int nIndex;
					if (nChannel != 9) {
						nIndex = pBlock.nNote%12;
					} else {
						nIndex = 12;
					}
	
					// 縦位置の調整
					int nPositionEndY = nDistanceY - (nEndTime*nDistanceY)/nImpactTime;
					int nPositionStartY = nDistanceY - (nStartTime*nDistanceY)/nImpactTime;
					// The glows are centred in the note's column, not on the perspective lanes
					// used by drawType1.
					int nPositionCenterX = nIndex*nLineWidth+nTop+nLineWidth/2;
	
					//　アタック部分
					if (bImpact == true) {
						// The start image has the same width as the front image, so m_nCenterF
						// centres it too.
						canvas.drawBitmap(m_bmpGlowStart[nChannel],nPositionCenterX - m_nCenterF, 0, m_paintDraw);
					}
		
					//　持続部分
					if (bNoFront == true) {
						canvas.drawBitmap(m_bmpGlowF[nChannel],nPositionCenterX - m_nCenterF, m_nFrontImageY, m_paintDraw);
					} else {
						canvas.drawBitmap(m_bmpGlowL[nChannel],nPositionCenterX - m_nCenterL, nPositionStartY - m_nCenterL, m_paintDraw);
					}
					// A second small glow marks the note's end point unless both ends fall on the
					// same row.
					if (nPositionStartY != nPositionEndY) {
						canvas.drawBitmap(m_bmpGlowS[nChannel], nPositionCenterX - m_nCenterS, nPositionEndY - m_nCenterS, m_paintDraw);
					}
				}
			}

		} catch (Exception ex) {	
		}
		return;
	}

	/**
	 * 	@name 	checkAndLoadImage
	 * 	@func	イメージを読み込む
	 * 	@param	int nDisplayWidth
	 * 	@param	int nDisplayHeight 
	 * 	@return	無し
	 */
	private void checkAndLoadImage(int nDisplayWidth, int nDisplayHeight) {
		// Reloads only when nothing is loaded yet or the width differs; a change in height alone
		// keeps the old images and coordinates.
		if (m_bmpBaseLine == null || m_bmpBaseLine.getWidth() != nDisplayWidth) {
			m_bmpBaseLine = Utility.getInstance().loadImageFromResource("baseline1024.png", nDisplayWidth, nDisplayHeight);
			int nBoxWidthS = nDisplayWidth/20;
			int nBoxWidthM = nDisplayWidth/17;
			int nBoxWidthL = nDisplayWidth/14;
			// At width 1024 the glows are 51, 60 and 73 pixels square, and the front and start
			// images are 170 by 42.
			int nFrontWidth = (int) (nDisplayWidth/6.0f);
			m_nCenterF = nFrontWidth/2;
			
			for (int i = 0 ; i < 16 ; ++i) {
				String filename = String.format("gl%d.png",i+1);
				m_bmpGlowS[i] = Utility.getInstance().loadImageFromResource(filename, nBoxWidthS, nBoxWidthS);
				m_bmpGlowM[i] = Utility.getInstance().loadImageFromResource(filename, nBoxWidthM, nBoxWidthM);
				m_bmpGlowL[i] = Utility.getInstance().loadImageFromResource(filename, nBoxWidthL, nBoxWidthL);
				filename = String.format("gf%d.png",i+1);
				m_bmpGlowF[i] = Utility.getInstance().loadImageFromResource(filename, nFrontWidth, nFrontWidth/4);
				filename = String.format("gs%d.png",i+1);
				m_bmpGlowStart[i] = Utility.getInstance().loadImageFromResource(filename, nFrontWidth, nFrontWidth/4);
			}
	
			m_nCenterS = nBoxWidthS/2;
			m_nCenterM = nBoxWidthM/2;
			m_nCenterL = nBoxWidthL/2;
	
			// Lane positions are given for a 1024-wide reference and scaled to the real width; the
			// far positions are 31 units apart and the front ones about 77 apart, which makes the
			// lanes fan out toward the bottom.
			m_anStartX[0] = nDisplayWidth*325/1024;
			m_anStartX[1] = nDisplayWidth*356/1024;
			m_anStartX[2] = nDisplayWidth*387/1024;
			m_anStartX[3] = nDisplayWidth*418/1024;
			m_anStartX[4] = nDisplayWidth*449/1024;
			m_anStartX[5] = nDisplayWidth*480/1024;
			m_anStartX[6] = nDisplayWidth*511/1024;
			m_anStartX[7] = nDisplayWidth*542/1024;
			m_anStartX[8] = nDisplayWidth*573/1024;
			m_anStartX[9] = nDisplayWidth*604/1024;
			m_anStartX[10] = nDisplayWidth*635/1024;
			m_anStartX[11] = nDisplayWidth*666/1024;
			m_anStartX[12] = nDisplayWidth*697/1024;
	
			m_anFrontX[0] = nDisplayWidth*47/1024;
			m_anFrontX[1] = nDisplayWidth*126/1024;
			m_anFrontX[2] = nDisplayWidth*202/1024;
			m_anFrontX[3] = nDisplayWidth*280/1024;
			m_anFrontX[4] = nDisplayWidth*357/1024;
			m_anFrontX[5] = nDisplayWidth*435/1024;
			m_anFrontX[6] = nDisplayWidth*512/1024;
			m_anFrontX[7] = nDisplayWidth*589/1024;
			m_anFrontX[8] = nDisplayWidth*667/1024;
			m_anFrontX[9] = nDisplayWidth*744/1024;
			m_anFrontX[10] = nDisplayWidth*822/1024;
			m_anFrontX[11] = nDisplayWidth*899/1024;
			m_anFrontX[12] = nDisplayWidth*977/1024;
	
			m_nStartY = nDisplayHeight*8/549;
			m_nFrontY = nDisplayHeight*531/549;
			// Puts the front image flush with the bottom edge, since its height is a quarter of
			// its width.
			m_nFrontImageY = nDisplayHeight - nFrontWidth/4;
		}
	}

	/**
	 * 	@name 	checkAndLoadLine
	 * 	@func	ラインイメージを読み込む
	 * 	@param	int nDisplayWidth
	 * 	@param	int nDisplayHeight 
	 * 	@return	無し
	 */
	private void checkAndLoadLine(int nDisplayWidth, int nDisplayHeight) {
		// Column width is a thirteenth of the display; the background line is drawn half of
		// width/70 wide and each channel's coloured line width/35 wide, both at full display
		// height.
		int nLineWidth = nDisplayWidth/13;
		int nLineWidthL = nDisplayWidth/70;
		int nLineWidthS = nDisplayWidth/35;
		// The up box width doubles as the cache key, so the line images reload whenever width/13
		// changes.
		if (m_bmpGlowUp == null || m_bmpGlowUp .getWidth() != nLineWidth) {
			m_bmpGlowUp = Utility.getInstance().loadImageFromResource("s_up.png", nLineWidth, nLineWidth/5);
			m_bmpGlowDown = Utility.getInstance().loadImageFromResource("s_down.png", nLineWidth, nLineWidth/5);
			m_bmpGlowLineBase = Utility.getInstance().loadImageFromResource("s_line.png", nLineWidthL/2, nDisplayHeight);
			for (int i = 0 ; i < 16 ; ++i) {
				String filename = String.format("s_line%d.png",i+1);
				m_bmpGlowLine[i] = Utility.getInstance().loadImageFromResource(filename, nLineWidthS, nDisplayHeight);
			}
		}
	}
}
