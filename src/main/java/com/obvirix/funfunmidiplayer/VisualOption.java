/*
 * Holds the fixed colour scheme for the 16 MIDI channels and derives from it every per-channel
 * drawing resource: normalised RGB floats, opaque and faint fill Paints, and colour-box textures
 * loaded from assets. Everything is built once in the constructor; the getters return stored
 * values or computed shades, and each is indexed by a channel number that must lie from 0 to 15.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Color;
import android.graphics.Paint;

import com.obvirix.cocos2d.Texture2D;

public class VisualOption {
	/**
	 * One colour per channel; the float arrays below are filled from it in the constructor and are
	 * not updated if it is changed afterwards.
	 */
	public int[] acrChannelColor = new int[16];
	public float[] afChannelColorR = new float[16];
	public float[] afChannelColorG = new float[16];
	public float[] afChannelColorB = new float[16];
	
	/**
	 * Two Paints per channel in the same colour, one opaque and one faint.
	 */
	private Paint[] m_PaintForNote = new Paint[16];
	private Paint[] m_PaintForNoteHalf = new Paint[16];
	private Texture2D[]	m_Box = new Texture2D[16];

	VisualOption() {
		acrChannelColor[0] = Color.rgb(255,   0,   0);
		acrChannelColor[1] = Color.rgb(0  , 255,   0);
		acrChannelColor[2] = Color.rgb(0  ,   0, 255);
		acrChannelColor[3] = Color.rgb(255, 255,   0);
		acrChannelColor[4] = Color.rgb(255,   0, 255);
		acrChannelColor[5] = Color.rgb(0  , 255, 255);
		acrChannelColor[6] = Color.rgb(255, 128, 0);
		acrChannelColor[7] = Color.rgb(0  , 255, 128);
		acrChannelColor[8] = Color.rgb(128, 0  , 255);
		acrChannelColor[9] = Color.rgb(200, 200, 255);
		acrChannelColor[10] = Color.rgb(128, 255,   0);
		acrChannelColor[11] = Color.rgb( 0 , 128, 255);
		acrChannelColor[12] = Color.rgb(255,   0, 128);
		acrChannelColor[13] = Color.rgb(128, 255, 128);
		acrChannelColor[14] = Color.rgb(128, 128, 255);
		acrChannelColor[15] = Color.rgb(255, 128, 128);

		for (int i = 0 ; i < 16 ; ++i) {
			// Components are scaled to 0.0-1.0: for example, channel 6, (255,128,0), becomes 1.0,
			// about 0.502 and 0.0.
			afChannelColorR[i] = Color.red(acrChannelColor[i])/255.0f;
			afChannelColorG[i] = Color.green(acrChannelColor[i])/255.0f;
			afChannelColorB[i] = Color.blue(acrChannelColor[i])/255.0f;
		}
		
		for (int i = 0 ; i < 16 ; ++i) {
			m_PaintForNote[i] = new Paint();
			m_PaintForNote[i].setStyle(Paint.Style.FILL);
			m_PaintForNote[i].setColor(getChannelColor(i));
			m_PaintForNote[i].setAlpha(255);
			m_PaintForNoteHalf[i] = new Paint();
			m_PaintForNoteHalf[i].setStyle(Paint.Style.FILL);
			m_PaintForNoteHalf[i].setColor(getChannelColor(i));
			// An alpha of 85 is one third of 255.
			m_PaintForNoteHalf[i].setAlpha(85);
		}
		
		// The textures are loaded once here, one per channel in channel order.
		m_Box[0] = Utility.getInstance().loadTextureFromAssets("colorbox/box1.png");
		m_Box[1] = Utility.getInstance().loadTextureFromAssets("colorbox/box2.png");
		m_Box[2] = Utility.getInstance().loadTextureFromAssets("colorbox/box3.png");
		m_Box[3] = Utility.getInstance().loadTextureFromAssets("colorbox/box4.png");
		m_Box[4] = Utility.getInstance().loadTextureFromAssets("colorbox/box5.png");
		m_Box[5] = Utility.getInstance().loadTextureFromAssets("colorbox/box6.png");
		m_Box[6] = Utility.getInstance().loadTextureFromAssets("colorbox/box7.png");
		m_Box[7] = Utility.getInstance().loadTextureFromAssets("colorbox/box8.png");
		m_Box[8] = Utility.getInstance().loadTextureFromAssets("colorbox/box9.png");
		m_Box[9] = Utility.getInstance().loadTextureFromAssets("colorbox/box10.png");
		m_Box[10] = Utility.getInstance().loadTextureFromAssets("colorbox/box11.png");
		m_Box[11] = Utility.getInstance().loadTextureFromAssets("colorbox/box12.png");
		m_Box[12] = Utility.getInstance().loadTextureFromAssets("colorbox/box13.png");
		m_Box[13] = Utility.getInstance().loadTextureFromAssets("colorbox/box14.png");
		m_Box[14] = Utility.getInstance().loadTextureFromAssets("colorbox/box15.png");
		m_Box[15] = Utility.getInstance().loadTextureFromAssets("colorbox/box16.png");
	}

	/**
	 * 	@name	getChannelColor()
	 * 	@func	チャンネルの色を取得
	 * 	@param	int nChannel
	 * 	@return	int カラーコード
	 */
	public int getChannelColor(int nChannel) {
		// Channels outside 0-15 throw ArrayIndexOutOfBoundsException, as in every per-channel
		// getter here.
		return acrChannelColor[nChannel];
	}

	/**
	 * 	@name	getChannelR()
	 * 	@func	チャンネルの赤色成分を取得
	 * 	@param	int nChannel
	 * 	@return	float 赤色の度合（0.0f～1.0f）
	 */
	public float getChannelR(int nChannel) {
		return afChannelColorR[nChannel];
	}

	/**
	 * 	@name	getChannelG()
	 * 	@func	チャンネルのグリーン成分を取得
	 * 	@param	int nChannel
	 * 	@return	float 緑色の度合（0.0f～1.0f）
	 */
	public float getChannelG(int nChannel) {
		return afChannelColorG[nChannel];
	}

	/**
	 * 	@name	getChannelB()
	 * 	@func	チャンネルの青色成分を取得
	 * 	@param	int nChannel
	 * 	@return	float 青色の度合（0.0f～1.0f）
	 */
	public float getChannelB(int nChannel) {
		return afChannelColorB[nChannel];
	}

	/**
	 * 	@name	getColorBox()
	 * 	@func	チャンネルのカラーボックスへのアクセッサ
	 * 	@param	int nChannel
	 * 	@return	Texture2D カラーボックステクスチャへの参照
	 */
	public Texture2D getColorBox(int nChannel) {
		return m_Box[nChannel];
	}

	/**
	 * 	@name	getChannelColorLighter()
	 * 	@func	チャンネルの色取得（明るい色）
	 * 	@param	int nChannel
	 * 	@param	int nPercent
	 * 	@return	int カラーコード
	 */
	public int getChannelColorLighter(int nChannel, int nPercent) {
		int nR = Color.red(acrChannelColor[nChannel]);
		int nG = Color.green(acrChannelColor[nChannel]);
		int nB = Color.blue(acrChannelColor[nChannel]);
		
		// Each component grows by the given percent and stops at 255, so a component of zero stays
		// zero: channel 6 at 50% gives (255, 192, 0).
		nR = Math.min(255, nR + nR * nPercent/100);
		nG = Math.min(255, nG + nG * nPercent/100);
		nB = Math.min(255, nB + nPercent * nB/100);

		return Color.rgb(nR, nG, nB);
	}

	/**
	 * 	@name	getChannelColorDarker()
	 * 	@func	チャンネルの色取得（暗い色）
	 * 	@param	int nChannel
	 * 	@param	int nPercent
	 * 	@return	int カラーコード
	 */
	public int getChannelColorDarker(int nChannel, int nPercent) {
		int nR = Color.red(acrChannelColor[nChannel]);
		int nG = Color.green(acrChannelColor[nChannel]);
		int nB = Color.blue(acrChannelColor[nChannel]);
		
		// Each component shrinks by the given percent, with integer division and a floor of 0:
		// channel 6 at 50% gives (128, 64, 0).
		nR = Math.max(0, nR - nR * nPercent/100);
		nG = Math.max(0, nG - nG * nPercent/100);
		nB = Math.max(0, nB - nPercent * nB/100);

		return Color.rgb(nR, nG, nB);
	}
	
	/**
	 * 	@name	getPaintForNote()
	 * 	@func	ノート描画用Paintの取得
	 * 	@return	Paint ノート描画用Paint
	 */
	public Paint[] getPaintForNote() {
		// Returns the array itself, so a change to any Paint affects every caller that draws with
		// it.
		return m_PaintForNote;
	}

	/**
	 * 	@name	getPaintForNoteHalf()
	 * 	@func	ノート描画用Paintの取得
	 * 	@return	Paint 通過したノート描画用Paint
	 */
	public Paint[] getPaintForNoteHalf() {
		return m_PaintForNoteHalf;
	}
}
