/*
 * Draws and handles the on-screen controls of a MIDI player view on an Android Canvas: file name
 * with note count, play and total times, a progress bar with a draggable knob, mode and style
 * toggles, lyrics buttons and transport buttons. Button bitmaps are loaded by loadImage, which
 * must run before the first drawInfomation, because the layout pass measures a loaded bitmap to
 * place every hit rectangle. Touch handlers test those rectangles in a fixed order and forward
 * actions to the shared Option singleton or to the owning InkiMidiPlayer. A touch counter
 * restarted on each touch and counted down by update fades the text out over its last twenty ticks
 * and clears any pending message when it reaches zero.
 */
package com.obvirix.funfunmidiplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.obvirix.funfunmidioption.Option;

import javax.microedition.khronos.opengles.GL10;

public class DisplayUI
{

	//コントロールボタン
	private Bitmap			m_bmpFull;			//Full
	private Bitmap			m_bmpActive;		//Active
	private Bitmap			m_bmpToList;		//ファイルリストを開く
	private Bitmap			m_bmpClose;			//終了
	private Bitmap			m_bmpRollColor;		//ピアノロールを表示する
	private Bitmap			m_bmpRollOn;
	private Bitmap			m_bmpRollOff;
	private Bitmap[]		m_bmpEmotionStyle	= new Bitmap[5];	//Emotionスタイル
	private Bitmap[]		m_bmpImpactStyle	= new Bitmap[4];	//Impactスタイル
	private Bitmap[]		m_bmpSpecialStyle	= new Bitmap[2];	//Specialスタイル
	private Bitmap			m_bmpEmotionMode;	//Emotionモード
	private Bitmap			m_bmpEmImMode;		//EI Mode
	private Bitmap			m_bmpImEmMode;		//IE Mode
	private Bitmap			m_bmpImpactMode;	//Impactモード
	private Bitmap			m_bmpSpecialMode;	//Specialモード
	private Bitmap			m_bmpPlay;			//プレイ
	private Bitmap			m_bmpPause;			//停止
	private Bitmap			m_bmpStop;			//止まる
	private Bitmap			m_bmpRewind;		//巻き戻し
	private Bitmap			m_bmpForward;		//早送り
	private Bitmap			m_bmpPreviousSong;	//前の曲
	private Bitmap			m_bmpNextSong;		//次の曲
	private Bitmap			m_bmpLyricsOn;		//歌詞ON
	private Bitmap			m_bmpLyricsOff;		//歌詞OFF
	private Bitmap			m_bmpLyricsPlus;	//歌詞大きく
	private Bitmap			m_bmpLyricsMinus;	//歌詞小さく
	
	//タッチ後、ボタンが消えるまでのカウント
	private int				m_nTouchCount		= 0;
	private int				m_nTotalTime		= 0;
	/**
	 * Text bounds of the widest possible time string, measured once and used to centre both time
	 * lines so they stay put as the digits change.
	 */
	private Rect			m_rectBoundMaxTime	= new Rect();
	private Rect			m_rectBoundMaxTotalTime	= new Rect();
	/**
	 * Bounds of the first play-time string ever drawn; only its top and height are used, to place
	 * the time lines vertically.
	 */
	private Rect			m_rectBoundTime		= new Rect();
	/**
	 * Its width stays zero until calculateUIPosition runs, so drawInfomation uses that zero as the
	 * signal to lay out every button.
	 */
	private Rect			m_rectToList		= new Rect();
	private Rect			m_rectClose			= new Rect();
	private Rect			m_rectMode			= new Rect();
	private Rect			m_rectShowRoll		= new Rect();
	private Rect			m_rectEmotionStyle	= new Rect();
	private Rect			m_rectImpactStyle	= new Rect();
	private Rect			m_rectSpecialStyle	= new Rect();
	private Rect			m_rectEmImMode		= new Rect();
	private Rect			m_rectLyricsMode	= new Rect();
	private Rect			m_rectLyricsPlus	= new Rect();
	private Rect			m_rectLyricsMinus	= new Rect();
	
	private Rect			m_rectRewind		= new Rect();
	private Rect			m_rectForward		= new Rect();
	private Rect			m_rectPlayPause		= new Rect();
	private Rect			m_rectStop			= new Rect();
	private Rect			m_rectPreviousSong	= new Rect();
	private Rect			m_rectNextSong		= new Rect();
	
	private String			m_StrFilename		= new String(" ");
	/**
	 * Text actually drawn on the top line; setTotalNote rebuilds it from m_StrFilename, which
	 * keeps the plain name.
	 */
	private String			m_StrDisplayname	= new String(" ");
	private String			m_StrMessage		= null;
	
	private InkiMidiPlayer 	m_InkiMidiPlayer;
	private int				m_nTotalNote		= 0;
	
	/**
	 * Ticks left after the close button; while it is non-zero, touches do not restart the fade
	 * counter.
	 */
	private int				m_nCloseCount		= 0;
	
	private boolean			m_bHaveMessage 		= false;
	private Paint			m_paintFontName;
	private Paint			m_paintFontTime;
	private Rect			m_rectBoundFilename = new Rect(0,0,0,0);
	
	/**
	 * Only stores the player and builds two monospace 20-unit paints: white for names and
	 * messages, pale yellow for times. Bitmaps are not loaded here.
	 */
	DisplayUI(InkiMidiPlayer InkiMidiPlayer)
	{
		m_InkiMidiPlayer = InkiMidiPlayer;
	
		//ファイルネームが表示するペイントfont
		m_paintFontName = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_paintFontName.setTypeface(Typeface.MONOSPACE);
        m_paintFontName.setTextSize(20);
        m_paintFontName.setColor(Color.WHITE);
        
        //タイムが表示するペイントfont
        m_paintFontTime = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_paintFontTime.setTypeface(Typeface.MONOSPACE);
        m_paintFontTime.setTextSize(20);
        m_paintFontTime.setColor(Color.rgb(255, 255, 128));
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	//		イメージ読み込み
	//
	///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * イメージ読み込み
	 */
	void loadImage()
	{
		Utility utility	= Utility.getInstance();
		// Button edge in pixels: 40 dp converted to pixels, scaled by the user's button-size
		// option; every button bitmap is square at this size.
		int		nButtonSize		= (int)(Option.getInstance().getUIButtonSize() * utility.getPXFromDP(40));
		//ファイルから読み込む
		m_bmpFull		= utility.loadImageFromResource("full.png",			nButtonSize, nButtonSize);
		m_bmpActive		= utility.loadImageFromResource("active.png",		nButtonSize, nButtonSize);
		m_bmpToList		= utility.loadImageFromResource("tolist.png",		nButtonSize, nButtonSize);
		m_bmpClose		= utility.loadImageFromResource("close.png",			nButtonSize, nButtonSize);
		m_bmpRollColor	= utility.loadImageFromResource("rollc.png",		nButtonSize, nButtonSize);
		m_bmpRollOn		= utility.loadImageFromResource("rollon.png",		nButtonSize, nButtonSize);
		m_bmpRollOff	= utility.loadImageFromResource("rolloff.png",		nButtonSize, nButtonSize);
		m_bmpEmotionStyle[0]	= utility.loadImageFromResource("e1.png",			nButtonSize, nButtonSize);
		m_bmpEmotionStyle[1]	= utility.loadImageFromResource("e2.png",			nButtonSize, nButtonSize);
		m_bmpEmotionStyle[2]	= utility.loadImageFromResource("e3.png",			nButtonSize, nButtonSize);
		m_bmpEmotionStyle[3]	= utility.loadImageFromResource("e4.png",			nButtonSize, nButtonSize);
		m_bmpEmotionStyle[4]	= utility.loadImageFromResource("e5.png",			nButtonSize, nButtonSize);
		m_bmpImpactStyle[0]		= utility.loadImageFromResource("i1.png",			nButtonSize, nButtonSize);
		m_bmpImpactStyle[1]		= utility.loadImageFromResource("i2.png",			nButtonSize, nButtonSize);
		m_bmpImpactStyle[2]		= utility.loadImageFromResource("i3.png",			nButtonSize, nButtonSize);
		m_bmpImpactStyle[3]		= utility.loadImageFromResource("i4.png",			nButtonSize, nButtonSize);
		m_bmpSpecialStyle[0]	= utility.loadImageFromResource("s1.png",			nButtonSize, nButtonSize);
		m_bmpSpecialStyle[1]	= utility.loadImageFromResource("s2.png",			nButtonSize, nButtonSize);
		m_bmpEmotionMode		= utility.loadImageFromResource("em.png",			nButtonSize, nButtonSize);
		m_bmpEmImMode			= utility.loadImageFromResource("eim.png",			nButtonSize, nButtonSize);
		m_bmpImEmMode			= utility.loadImageFromResource("iem.png",			nButtonSize, nButtonSize);
		m_bmpImpactMode			= utility.loadImageFromResource("im.png",			nButtonSize, nButtonSize);
		m_bmpSpecialMode		= utility.loadImageFromResource("sm.png",			nButtonSize, nButtonSize);
		m_bmpPlay				= utility.loadImageFromResource("button_play.png",	nButtonSize, nButtonSize);
		m_bmpPause				= utility.loadImageFromResource("button_pause.png",	nButtonSize, nButtonSize);
		m_bmpStop				= utility.loadImageFromResource("button_stop.png",	nButtonSize, nButtonSize);
		m_bmpRewind				= utility.loadImageFromResource("rewind.png",		nButtonSize, nButtonSize);
		m_bmpForward			= utility.loadImageFromResource("forward.png",		nButtonSize, nButtonSize);
		m_bmpPreviousSong		= utility.loadImageFromResource("previoussong.png",	nButtonSize, nButtonSize);
		m_bmpNextSong			= utility.loadImageFromResource("nextsong.png",		nButtonSize, nButtonSize);
		m_bmpLyricsOn			= utility.loadImageFromResource("lyrics_on.png",	nButtonSize, nButtonSize);
		m_bmpLyricsOff			= utility.loadImageFromResource("lyrics_off.png",	nButtonSize, nButtonSize);
		m_bmpLyricsPlus			= utility.loadImageFromResource("lyrics_plus.png",	nButtonSize, nButtonSize);
		m_bmpLyricsMinus		= utility.loadImageFromResource("lyrics_minus.png",	nButtonSize, nButtonSize);
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	//		基本ロジック
	//
	///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 更新
	 */
	public void update()
	{
		// Counts the close delay down by one tick, stopping at zero.
		if(m_nCloseCount > 0)
			m_nCloseCount--;

		// Also ends the fade and clears the message flag once the touch count runs out.
		decreaseTouchCount();
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////
	//
	//		描画
	//
	///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 情報表示 
	 * @param	nViewWidth	ビューの幅
	 * @param	nViewHeight	ビューの高さ
	 * @param	nPlayTime	再生時間
	 * @param	bPause		一時停止中か？(true　- Pause False	- Play)

	 */
	public void drawInfomation(Canvas canvas, int nViewWidth, int nViewHeight, int nPlayTime, boolean bPause)
	{
		//UIボタンの幾つか位置を計算する（一度だけやればよいので、その場合のみ）
		if(m_rectToList.width() == 0)
			calculateUIPosition(nViewWidth, nViewHeight);
		
		//Alpha値見る
		int nAlpha = 255;
		// Full opacity until 20 ticks remain, then a linear fade; for example a count of 10 gives
		// 255 * 10 / 20 = 127.
		if(20 > m_nTouchCount)
			nAlpha = (255 * m_nTouchCount) / 20;
		
		//ペインとFontのAlpha値を設定する
		m_paintFontName.setAlpha(nAlpha);
		// Bitmaps are drawn with m_paintFontName as well, so this alpha fades the buttons together
		// with the text.
		m_paintFontTime.setAlpha(nAlpha);
		
		//上段：ファイルネームの表示(Notecount付き）
		//表示文字列の範囲を取得
		m_paintFontName.getTextBounds(m_StrDisplayname, 0, m_StrDisplayname.length(), m_rectBoundFilename);
        //表示文字列を大体中心寄せで描く
        int	nX = (nViewWidth - m_rectBoundFilename.width()) / 2;
        // Adding -top places the glyphs' top edge about 19 pixels below the view top, whatever the
        // font's ascent.
        canvas.drawText(m_StrDisplayname, nX, (-m_rectBoundFilename.top) + 1 * 18 + 1, m_paintFontName);
		int nHeight = m_rectBoundFilename.height(); 
		//二段目：再生時間（文字数最多の場合で中心寄せ）
		if(m_rectBoundMaxTime.width() == 0)	//一度だけやればよい
		{
			//一番長い時の時間
			String strTimeMax = String.format("99:99:99");
			// "99:99:99" is the longest string the %02d format produces for times of up to 99
			// minutes, so it serves as the centring width.
			m_paintFontTime.getTextBounds(strTimeMax, 0, strTimeMax.length(), m_rectBoundMaxTime);
			//一番長い時の総時間
			String totalTimeMax = String.format("99:99:99");
			m_paintFontTime.getTextBounds(totalTimeMax, 0, totalTimeMax.length(), m_rectBoundMaxTotalTime);
		}
		// Formats milliseconds as minutes:seconds:hundredths; for example 125430 ms gives 2, 125 %
		// 60 = 5 and 430 / 10 = 43, so "02:05:43".
		String strTime = String.format("%02d:%02d:%02d", nPlayTime/(1000*60), (nPlayTime/1000)%60, (nPlayTime%1000)/10);
		if(m_rectBoundTime.width() == 0)
			m_paintFontTime.getTextBounds(strTime, 0, strTime.length(), m_rectBoundTime);
		// Baseline for the total time, set below the filename line by the filename height plus a
		// 29-pixel gap.
		int nTextY = nHeight - m_rectBoundTime.top + 29;
		// The play time goes one time-text height plus 7 pixels below the total-time line.
		canvas.drawText(strTime, (nViewWidth - m_rectBoundMaxTime.width()) / 2, nTextY + m_rectBoundTime.height() + 7, m_paintFontTime);
		
		//総再生時間
		canvas.drawText(String.format("%02d:%02d:%02d", m_nTotalTime/(1000*60), (m_nTotalTime/1000)%60, (m_nTotalTime%1000)/10),(nViewWidth - m_rectBoundMaxTotalTime.width()) / 2, nTextY, m_paintFontName);

		//アイコン表示
		canvas.drawBitmap(m_bmpToList, m_rectToList.left, m_rectToList.top, m_paintFontName);		//ファイルリストボタン
		// Style icons below come from arrays of 5, 4 and 2 bitmaps indexed straight by the Option
		// style values, so each style getter has to stay inside its array's range.
		canvas.drawBitmap(m_bmpClose, m_rectClose.left, m_rectClose.top, m_paintFontName);			//終了ボタン
		//キラキラモードまたはピアノロール
		if(Option.getInstance().getEIMode() == 0)	//Emotionモード
		{
			// EI mode 0 shows the emotion style only, 1 and 2 show both emotion and impact styles,
			// 3 shows impact only, and any other value falls to the special branch, which skips
			// the Full/Active and roll buttons.
			canvas.drawBitmap(m_bmpEmotionMode, m_rectEmImMode.left, m_rectEmImMode.top, m_paintFontName);	//Emotionモード
			drawFullOrActive(canvas);										//FullかActive
			drawRoll(canvas);												//ピアノロールを表示する
			canvas.drawBitmap(m_bmpEmotionStyle[Option.getInstance().getEmotionStyle()], m_rectEmotionStyle.left, m_rectEmotionStyle.top, m_paintFontName);	//Emotionスタイル
			
		}
		else if(Option.getInstance().getEIMode() == 1)	//EIモード
		{
			canvas.drawBitmap(m_bmpEmImMode, m_rectEmImMode.left, m_rectEmImMode.top, m_paintFontName);	//EIモード
			drawFullOrActive(canvas);										//FullかActive
			drawRoll(canvas);												//ピアノロールを表示する
			canvas.drawBitmap(m_bmpEmotionStyle[Option.getInstance().getEmotionStyle()], m_rectEmotionStyle.left, m_rectEmotionStyle.top, m_paintFontName);
			canvas.drawBitmap(m_bmpImpactStyle[Option.getInstance().getImpactStyle()], m_rectImpactStyle.left, m_rectImpactStyle.top, m_paintFontName);
		}
		else if(Option.getInstance().getEIMode() == 2)	//IEモード
		{
			canvas.drawBitmap(m_bmpImEmMode, m_rectEmImMode.left, m_rectEmImMode.top, m_paintFontName);		//IEモード
			drawFullOrActive(canvas);										//FullかActive
			drawRoll(canvas);												//ピアノロールを表示する
			canvas.drawBitmap(m_bmpEmotionStyle[Option.getInstance().getEmotionStyle()], m_rectEmotionStyle.left, m_rectEmotionStyle.top, m_paintFontName);
			canvas.drawBitmap(m_bmpImpactStyle[Option.getInstance().getImpactStyle()], m_rectImpactStyle.left, m_rectImpactStyle.top, m_paintFontName);
		}
		else if(Option.getInstance().getEIMode() == 3)	//Impactモード
		{
			canvas.drawBitmap(m_bmpImpactMode, m_rectEmImMode.left, m_rectEmImMode.top, m_paintFontName);	//Impactモード
			drawFullOrActive(canvas);										//FullかActive
			drawRoll(canvas);												//ピアノロールを表示する
			canvas.drawBitmap(m_bmpImpactStyle[Option.getInstance().getImpactStyle()], m_rectImpactStyle.left, m_rectImpactStyle.top, m_paintFontName);
		}
		else	//Specialモード
		{
			canvas.drawBitmap(m_bmpSpecialMode, m_rectEmImMode.left, m_rectEmImMode.top, m_paintFontName);	//Specialモード
			canvas.drawBitmap(m_bmpSpecialStyle[Option.getInstance().getSpecialStyle()], m_rectSpecialStyle.left, m_rectSpecialStyle.top, m_paintFontName);
			
		}
		// When lyrics are on, the size buttons are drawn as well; their hit areas are tested in
		// touchDown in either state.
		if(Option.getInstance().showLyrics())
		{
			canvas.drawBitmap(m_bmpLyricsOn,	m_rectLyricsMode.left, m_rectLyricsMode.top, m_paintFontName);
			canvas.drawBitmap(m_bmpLyricsPlus,	m_rectLyricsPlus.left, m_rectLyricsPlus.top, m_paintFontName);
			canvas.drawBitmap(m_bmpLyricsMinus,	m_rectLyricsMinus.left, m_rectLyricsMinus.top, m_paintFontName);
		}
		else
		{
			canvas.drawBitmap(m_bmpLyricsOff,	m_rectLyricsMode.left, m_rectLyricsMode.top, m_paintFontName);
		}
		
		if (bPause)
		{
			Rect rect = new Rect();
			String s = "Paused";
			m_paintFontTime.getTextBounds(s, 0, s.length(), rect);
			// The "Paused" text is centred horizontally at a quarter of the view height.
			canvas.drawText(s, (nViewWidth - rect.width()) / 2, nViewHeight / 4, m_paintFontTime);
		}

		// The button shows the action a tap will take: play while paused, pause while playing.
		if(bPause)			//一時停止したら
			canvas.drawBitmap(m_bmpPlay, m_rectPlayPause.left, m_rectPlayPause.top, m_paintFontName);
		else				//再生中はPauseボタン
			canvas.drawBitmap(m_bmpPause, m_rectPlayPause.left, m_rectPlayPause.top, m_paintFontName);
		canvas.drawBitmap(m_bmpStop, m_rectStop.left, m_rectStop.top, m_paintFontName);		//止まるボタン
		
		canvas.drawBitmap(m_bmpNextSong, m_rectNextSong.left, m_rectNextSong.top, m_paintFontName);	//次の曲ボタン
		canvas.drawBitmap(m_bmpPreviousSong, m_rectPreviousSong.left, m_rectPreviousSong.top, m_paintFontName);	//前の曲ボタン
		
		canvas.drawBitmap(m_bmpRewind, m_rectRewind.left, m_rectRewind.top, m_paintFontName);	//巻き戻しボタン
		canvas.drawBitmap(m_bmpForward, m_rectForward.left, m_rectForward.top, m_paintFontName);	//早送りボタン
		
		//メッセージが存在する場合、メッセージを表示する
		if(m_bHaveMessage)
			drawMessage(canvas, nViewWidth, nViewHeight);	//Messageを表示する
			
		//下段：進行表示
		drawProgress(canvas, nViewWidth, nViewHeight, nPlayTime);
	}

	//*******************************************************
	//	ピアノロールを表示する ON or OFF
	//*******************************************************
	private void drawRoll(Canvas canvas)
	{
		// Roll modes above 2 show the coloured roll icon, 1 and 2 the plain on icon, and 0 or less
		// the off icon.
		if(Option.getInstance().getRollMode() > 2)//色付きのピアノロールを表示する
			canvas.drawBitmap(m_bmpRollColor, m_rectShowRoll.left, m_rectShowRoll.top, m_paintFontName);
		else if(Option.getInstance().getRollMode() > 0)//Rollを表示する
			canvas.drawBitmap(m_bmpRollOn, m_rectShowRoll.left, m_rectShowRoll.top, m_paintFontName);
		else	//Rollを表示しない
			canvas.drawBitmap(m_bmpRollOff, m_rectShowRoll.left, m_rectShowRoll.top, m_paintFontName);
	}

	//*******************************************************
	//	Full or Activeを表示する
	//*******************************************************
	private void drawFullOrActive(Canvas canvas)
	{
		// Drawn at (1,1), the same place as m_rectMode, so tapping this icon cycles the note mode
		// in touchDown.
		if(Option.getInstance().getNoteMode() == 1)
			canvas.drawBitmap(m_bmpActive, 1, 1, m_paintFontName);		//モード切替
		else
			canvas.drawBitmap(m_bmpFull, 1, 1, m_paintFontName);		//モード切替
	}
	
	private Bitmap		m_bmpProgressBar;
	private Bitmap		m_bmpProgress;
	/**
	 * Zero-sized until the first drawProgress, so touchDown cannot seek before the bar has been
	 * drawn.
	 */
	private Rect		m_rectProgress		= new Rect(0,0,0,0);
	//	進行状況
	private void drawProgress(Canvas canvas, int nViewWidth, int nViewHeight, int nTime)
	{
		//表示範囲を計算する（画面比率に合わせる）
		int		nProgressWidth	= (nViewWidth * 80) / 100;
		// Knob size and bar height come from the view height, while the bar length is 80% of the
		// width, starting at 10% from the left.
		int		nProgressBarWidth	= nViewHeight / 10;
		int		nProgressHeight		= nViewHeight / 20;

		//未読み込み、または幅が変わった場合は画像を読み込み直す
		if(null == m_bmpProgress || m_bmpProgress.getWidth() != nProgressWidth)
		{
			// Reloaded only when the wanted width differs from the loaded one, for example after
			// rotation; the knob is reloaded alongside it.
			m_bmpProgress		= Utility.getInstance().loadImageFromResource("progress.png", nProgressWidth, nProgressHeight);
			m_bmpProgressBar 	= Utility.getInstance().loadImageFromResource("pbar.png", nProgressBarWidth, nProgressBarWidth);
		}
		//表示矩形を計算する
		m_rectProgress.left = nViewWidth / 10;
		// The hit rectangle is one knob high, centred on mid-height; for a 1000x600 view it spans
		// x 100 to 900 and y 270 to 330.
		m_rectProgress.top = nViewHeight / 2 - nProgressBarWidth / 2;
		m_rectProgress.right = m_rectProgress.left + nProgressWidth;
		m_rectProgress.bottom = m_rectProgress.top + nProgressBarWidth;

		//バー表示
		canvas.drawBitmap(m_bmpProgress, m_rectProgress.left, m_rectProgress.top + nProgressHeight / 2, m_paintFontName);							//バー

		// 再生位置に合わせてつまみの位置を計算する
		int nXn = (nTime * m_rectProgress.width()) / m_nTotalTime - m_bmpProgressBar.getWidth() / 2;
		canvas.drawBitmap(m_bmpProgressBar, m_rectProgress.left + nXn, m_rectProgress.top, m_paintFontName);	//つまみ
	}

	//=================================================================================
	//
	//	各種ボタンの位置計算
	// 
	//=================================================================================
	//	位置計算
	private void calculateUIPosition(int nViewWidth, int nViewHeight)
	{
		// Every button is assumed to match the Active bitmap's size, so loadImage must have run
		// first.
		int		nBitmapWidth	= m_bmpActive.getWidth();		//ボタンの幅
		int		nBitmapHeight	= m_bmpActive.getHeight();		//ボタンの高さ

		//第一段目の右上
		m_rectToList.set(nViewWidth - nBitmapWidth - 1,					//水平位置
							1,											//垂直位置
							nViewWidth - 1, 						//右
							nBitmapHeight + 1);						//下
		//終了ボタン
		m_rectClose.set(	nViewWidth - nBitmapWidth - 1,							//水平位置
							1 * (nViewHeight * 1) / 4 - (nBitmapHeight / 2),	//垂直位置
							nViewWidth - 1,											//右
							1 * (nViewHeight * 1) / 4 - (nBitmapHeight / 2) + nBitmapHeight );		//下
		//モード
		m_rectMode.set(		1,						//水平位置
							1,											//垂直位置
							nBitmapWidth + 1, 						//右
							nBitmapHeight + 1);							//下
		//ピアノロールを表示する
		m_rectShowRoll.set(	nBitmapWidth + 5,						//水平位置
							1,						//垂直位置
							nBitmapWidth * 2 + 5, 						//右
							nBitmapHeight + 1);							//下
		//モード切替
		m_rectEmImMode.set(	nBitmapWidth * 2 + 9,					//水平位置
							1,						//垂直位置
							nBitmapWidth * 3 + 9, 						//右
							nBitmapHeight + 1);							//下
		//Emotionスタイル
		m_rectEmotionStyle.set(1,						//水平位置
							nBitmapHeight + 5,						//垂直位置
							nBitmapWidth + 1, 						//右
							nBitmapHeight * 2 + 5);					//下
		//Impactスタイル
		m_rectImpactStyle.set(nBitmapWidth + 5,			//水平位置
							nBitmapHeight + 5,			//垂直位置
							nBitmapWidth * 2 + 5, 		//右
							nBitmapHeight * 2 + 5);			//下
		//Specialスタイル
		m_rectSpecialStyle.set(nBitmapWidth * 2 + 9,			//水平位置
								nBitmapHeight + 5,				//垂直位置
								nBitmapWidth * 3 + 9,			//右
								nBitmapHeight * 2 + 5);			//下
		
		//歌詞有る無し
		m_rectLyricsMode.set(1,							//水平位置
								nBitmapHeight * 2 + 9,				//垂直位置
								nBitmapWidth + 1,				//右
								nBitmapHeight * 3 + 9);			//下
		//歌詞大きく
		m_rectLyricsPlus.set(nBitmapWidth + 5,				//水平位置
								nBitmapHeight * 2 + 9,			//垂直位置
								nBitmapWidth * 2 + 5,			//右
								nBitmapHeight * 3 + 9);			//下
		//歌詞小さく
		m_rectLyricsMinus.set(nBitmapWidth * 2 + 9,				//水平位置
								nBitmapHeight * 2 + 9,			//垂直位置
								nBitmapWidth * 3 + 9,			//右
								nBitmapHeight * 3 + 9);			//下
		
		
		//第四段目左
		m_rectPreviousSong.set(	1, 				//水平位置
								(nViewHeight * 3) / 4 - nBitmapHeight / 2,						//垂直位置
								1 + m_bmpPause.getWidth(),		//右
								(nViewHeight * 3) / 4 + nBitmapHeight / 2);//下

		//第四段目右
		m_rectNextSong.set(	nViewWidth - m_bmpStop.getWidth() - 1,	//水平位置
							(nViewHeight * 3) / 4 - nBitmapHeight / 2,							//垂直位置
							nViewWidth,											//右
							(nViewHeight * 3) / 4 + nBitmapHeight / 2);//下

		//左にある巻き戻しボタン
		m_rectRewind.set(((nViewWidth * 1) / 4) + 1 - nBitmapWidth,	//水平位置
								(nViewHeight * 3) / 4 - (nBitmapHeight / 2),						//垂直位置
								((nViewWidth * 1) / 4) + 1, 						//右
								(nViewHeight * 3) / 4 + (nBitmapHeight / 2) );		//下
		//右にある早送りボタン
		m_rectForward.set(nViewWidth - ((nViewWidth * 1) / 4), 	//水平位置
								(nViewHeight * 3) / 4 - (nBitmapHeight / 2),			//垂直位置
								nViewWidth - ((nViewWidth * 1) / 4) + nBitmapWidth, 	//右
								(nViewHeight * 3) / 4 + (nBitmapHeight / 2) );		//下
		//　左ーーＰＬＡＹーー  
		m_rectPlayPause.set(((nViewWidth * 1) / 2) - (nBitmapWidth * 2), 	//水平位置
								(nViewHeight * 3) / 4 - (nBitmapHeight / 2),	//垂直位置
								((nViewWidth * 1) / 2) - nBitmapWidth, 					//右
								(nViewHeight * 3) / 4 + (nBitmapHeight / 2) );		//下
		//　右ーーＳＴＯＰーー  
		m_rectStop.set(((nViewWidth * 1) / 2) + nBitmapWidth, 				//水平位置
								(nViewHeight * 3) / 4 - (nBitmapHeight / 2),	//垂直位置
								((nViewWidth * 1) / 2) + (nBitmapWidth * 2), 			//右
								(nViewHeight * 3) / 4 + (nBitmapHeight / 2) );		//下
	}
	
	//	touch数を0にする
	public void setTouchToZero()
	{
		// Hides the overlay at once; a pending message stays set until it is cleared or the next
		// countdown ends.
		m_nTouchCount = 0;
	}
	
	//	Touchされたか？
	public boolean isTouched()
	{
		if(0 < m_nTouchCount)
			return true;
		return false;
	}
	
	//	Touch数を減らす
	private void decreaseTouchCount()
	{
		//Touchカウント
		if(0 < m_nTouchCount)		//0になったらメッセージがいらないのでfalseにする
		{
			m_nTouchCount--;
			if(0 == m_nTouchCount)
				m_bHaveMessage = false;
		}
	}
	
	//	touchされた設置
	public void setTouched()
	{
		// 50 ticks of full display, of which the last 20 fade out.
		m_nTouchCount = 50;
	}
	
	//	toatal timeを置く
	public void setTotalTime(int nTime)
	{
		m_nTotalTime	= nTime;
	}
	
	//	表示ファイル名をセッティングする
	public void setDisplayFilename(String StrFilename)
	{
		m_StrFilename = StrFilename;
		m_StrDisplayname = StrFilename;
	}
	
	//	総音数を置く
	public void setTotalNote(int nCount)
	{
		m_nTotalNote =  nCount;
		// Uses the stored plain file name, so setDisplayFilename has to be called before this for
		// the name to appear with the count.
		m_StrDisplayname = String.format("%s Note:%d", m_StrFilename, nCount);
	}
	
	/**
	 * Down and move events restart the fade, except during the close delay; the result is always
	 * false.
	 */
	public boolean processTouch(MotionEvent event)
	{
		int		nAction = event.getAction();
		if(0 < m_nTouchCount)
		{
			float	x = event.getX();
			float	y = event.getY();
		}

		//押下または移動で、終了処理中でなければタッチ時間を初期化する
		if((MotionEvent.ACTION_DOWN == nAction || MotionEvent.ACTION_MOVE == nAction) && 0 == m_nCloseCount)
		{
			setTouched();//時間初期化
		}
		return false;
	}

	//	Message無し
	public void setNoMessage()
	{
		m_bHaveMessage = false;
	}

	public void setMessage(String StrMessage)
	{
		m_StrMessage	= StrMessage;
		m_bHaveMessage	= true;
	}
	
	public void drawMessage(Canvas canvas, int nViewWidth, int nViewHeight)
	{
		Rect	rect	= new Rect();
		// m_StrMessage must not be null here; drawInfomation calls this only after setMessage has
		// set the flag.
		m_paintFontName.getTextBounds(m_StrMessage, 0, m_StrMessage.length(), rect);
		canvas.drawText(m_StrMessage, (nViewWidth - rect.width()) / 2, nViewHeight / 2, m_paintFontName);
	}
	
	public void drawInfomation(GL10 gl, int width, int height, int lifCount, boolean pause)
	{
	}

	/**
	 * Tests the hit rectangles in a fixed order and acts on the first one that contains the point.
	 * The list and close buttons reset the touch count and return true at once, close also
	 * starting a three-tick delay; every other path restarts the fade unless that delay is still
	 * running, and returns false.
	 */
	public boolean touchDown(int x, int y)
	{
		if(m_rectMode.contains(x, y))	//ModeのButton
		{
			Option.getInstance().setNextNoteMode();
		}
		else if(m_rectToList.contains(x, y))	//ファイルリストに戻る
		{
			Utility.getInstance().showFileListView(false);
			m_nTouchCount = 0;
			return true;
		}
		else if(m_rectClose.contains(x, y))
		{
			m_nTouchCount = 0;
			m_nCloseCount = 3;
			return true;
		}
		else if(m_rectShowRoll.contains(x, y))	//ピアノロールを表示する
		{
			Option.getInstance().toggleShowRoll();
		}
		else if(m_rectEmotionStyle.contains(x, y))	//Emotionスタイルを変える
		{
			Option.getInstance().setNextEmotionStyle();
		}
		else if(m_rectImpactStyle.contains(x, y))	//Impactスタイルを変える
		{
			Option.getInstance().setNextImpactStyle();
		}
		else if(m_rectSpecialStyle.contains(x, y))	//Specialスタイルを変える
		{
			Option.getInstance().setNextSpecialStyle();
		}
		else if(m_rectEmImMode.contains(x, y))	//キラキラモート切替
		{
			Option.getInstance().setNextEIMode();
		}
		else if(m_rectPlayPause.contains(x, y))	//再生と一時停止
		{
			m_InkiMidiPlayer.playOrPause();
		}
		else if(m_rectStop.contains(x, y))	//停止
		{
			m_InkiMidiPlayer.stopPlay();
		}
		else if(m_rectRewind.contains(x, y))	//巻き戻し
		{
			m_InkiMidiPlayer.rewind();
		}
		else if(m_rectForward.contains(x, y))	//早送り
		{
			m_InkiMidiPlayer.forward();
		}
		else if(m_rectPreviousSong.contains(x, y))	//前の曲
		{
			m_InkiMidiPlayer.playPreviousSong();
		}
		else if(m_rectNextSong.contains(x, y))	//次の曲
		{
			m_InkiMidiPlayer.playNextSong();
		}
		else if(m_rectProgress.contains(x, y))
		{
			// Starts a drag, so touchMove keeps seeking until touchUp.
			m_bPressPosition = true;
			int		nX = x - m_rectProgress.left;
			// Maps the point on the bar to a time; with the bar at 100 to 900 and 120000 ms in
			// total, x = 300 gives 200 * 120000 / 800 = 30000.
			int		nNewTime	= (nX * m_nTotalTime) / m_rectProgress.width();
			m_InkiMidiPlayer.gotoX(nNewTime);
		}
		else if(m_rectLyricsMode.contains(x, y))	//歌詞有る無し
		{
			Option.getInstance().setShowLyrics(!Option.getInstance().showLyrics());
		}
		else if(m_rectLyricsPlus.contains(x, y))	//歌詞大きくする
		{
			// Lyrics size moves in steps of 2 and is kept between 10 and 200.
			Option.getInstance().setLyricsSize(Math.min(Option.getInstance().getLyricsSize() + 2, 200));
		}
		else if(m_rectLyricsMinus.contains(x, y))	//歌詞小さく
		{
			Option.getInstance().setLyricsSize(Math.max(Option.getInstance().getLyricsSize() - 2, 10));
		}
		//終了処理中でなければタッチ時間を初期化する
		if(0 == m_nCloseCount)
		{
			setTouched();//時間初期化
		}
		return false;
	}
	
	/**
	 * True from a press on the progress bar until touchUp.
	 */
	private boolean		m_bPressPosition = false;
	public void touchUp(int x, int y)
	{
		m_bPressPosition = false;
	}
	
	public void touchMove(int x, int y)
	{
		if(m_bPressPosition)
		{
			// The drag can leave the bar, so the time is limited here: below zero becomes 0, and
			// past the total becomes one second before the end.
			int		nX = x - m_rectProgress.left;
			int		nNewTime	= (nX * m_nTotalTime) / m_rectProgress.width();
			if(0 > nNewTime)
				nNewTime = 0;
			else if(nNewTime > m_nTotalTime)
				nNewTime = m_nTotalTime - 1000;
			m_InkiMidiPlayer.gotoX(nNewTime);
		}
		if(0 == m_nCloseCount)
		{
			setTouched();//時間初期化
		}
	}
	
}
