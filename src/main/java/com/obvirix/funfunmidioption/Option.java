/*
 * Keeps the player's settings in one shared object and copies them to and from the private
 * SharedPreferences file named "Option". getInstance creates the object on first use, with the
 * field initializers as defaults. loadOption then overwrites each field with its saved value, and
 * saveOption writes every field back. The setters and the step-to-next methods change memory only,
 * so a change survives a restart only after saveOption runs. Both load and save take their context
 * from Utility, so that context must be non-null before either is called.
 */
package com.obvirix.funfunmidioption;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;

import com.obvirix.funfunmidiplayer.Utility;

public class Option {

	/**
	 * Created lazily by getInstance and never cleared, so every caller reads and writes the same
	 * set of settings.
	 */
	private static Option s_instance = null;

	/**
	 * Starts true so a fresh install reports a first run; loadOption replaces it with the stored
	 * value. It only becomes false through setFirstRunFalse, and stays false after a restart only
	 * if saveOption follows.
	 */
	private boolean m_bFirstRun = true;

	/**
	 * Read by getSizeByQulity; any value other than 0 or 1 leaves sizes unscaled.
	 */
	private int  m_nQuality = 2; // 2 high 1 mid 0 low

	private int  m_nFrame = 20;

	private int  m_nNoteMode = 1; // 0 diagonal 1 flat 2 double

	private int  m_nRollMode = 4; // 0 buttom 1 left 2 right 3 top 4 auto

	private int  m_nEISMode = 4; // 0 Exciting 1 Touched 2 Soft 3 Dark 4 Passionate

	private int  m_nEmotionStyle = 2; // 0 Baby 1 Candy 2 Spark 3 Ember
	
	private int  m_nImpactStyle = 2; // 0 Apple 1 Cho 2 Mega

	private int  m_nSpecialStyle = 1; // 0 Ripple 1 Bubble 2 Flash 3 Spark 4 None
	
	/**
	 * An empty string here means unset: loadOption replaces an empty startup path with the
	 * external storage directory and an empty download path with Utility's download path.
	 */
	private String m_StrStartupPath = "";
	private String m_StrDownloadPath = "";

	private boolean m_bUseEmotionDelay = false;
	private int  m_nEmotionDelay = 0;

	private boolean m_bUseImpactDelay = false;
	private int  m_nImpactDelay = 0;

	private int  m_nFallOffSpeed = 10;
	
	private int  m_nImpactRange = 750;

	private float m_fUIButtonSize = 1.0f;

	private boolean m_bPlayNextSongAuto = false;
	private boolean m_bPlayShuffle = false;
	
	private boolean m_bShowLyrics = false;
	private int m_nLyricsXAlign = 1; // 0 left 1 center 2 right
	private int m_nLyricsYAlign = 2; // 0 buttom 1 middle 2 top
	private int m_nLyricsXPosition = 0;
	private int m_nLyricsYPosition = 30;
	/**
	 * Color.rgb packs the three channels with full alpha into one int, and that int is saved and
	 * loaded as is.
	 */
	private int m_nLyricsColor = Color.rgb(0, 128, 255);
	private int m_nLyricsSize = 50;
	private boolean m_bShowInfoInLyrics = true;

	private boolean m_bShowSamples = true;
	
	private String m_StrCharset = "default";

	/**
	 * Returns the same object on every call. The first call builds it with the field defaults only
	 * and reads nothing from storage, so loadOption must be called separately.
	 */
	public static Option getInstance(){
		if (s_instance == null) {
			s_instance = new Option();
		}
		return s_instance;
	}

	/**
	 * The suppression covers Environment.getExternalStorageDirectory, which the platform marks
	 * deprecated.
	 */
	@SuppressWarnings("deprecation")
	public void loadOption() {
		Utility utility = Utility.getInstance();
		SharedPreferences optionPreferences = utility.getContext().getSharedPreferences("Option", Context.MODE_PRIVATE);

		// Each getter passes the current field as its default. A key missing from the file, for
		// instance a setting that was never saved, therefore keeps the value already in memory
		// instead of becoming zero or false.
		m_bFirstRun = optionPreferences.getBoolean("m_bFirstRun", m_bFirstRun);

		m_nNoteMode = optionPreferences.getInt("m_nNoteMode", m_nNoteMode);
		m_nQuality = optionPreferences.getInt("m_nQuality", m_nQuality);
		m_nFrame = optionPreferences.getInt("m_nFrame", m_nFrame);
		m_nRollMode = optionPreferences.getInt("m_nRollMode", m_nRollMode);

		m_nEmotionStyle = optionPreferences.getInt("m_nEmotionStyle", m_nEmotionStyle);
		m_nImpactStyle = optionPreferences.getInt("m_nImpactStyle", m_nImpactStyle);
		m_nSpecialStyle = optionPreferences.getInt("m_nSpecialStyle", m_nSpecialStyle);
		m_nEISMode = optionPreferences.getInt("m_nEISMode", m_nEISMode);
		m_nImpactRange = optionPreferences.getInt("m_nImpactRange", m_nImpactRange);

		m_StrStartupPath = optionPreferences.getString("m_StrStartupPath", m_StrStartupPath);
		m_StrDownloadPath = optionPreferences.getString("m_StrDownloadPath", m_StrDownloadPath);
		// On a first load with no saved path, the default is the empty initializer, so this branch
		// fills in a real directory. A path that was saved as empty is replaced the same way, so
		// an empty path never survives loading.
		if( m_StrStartupPath.length() == 0 ) {
			m_StrStartupPath  = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		if( m_StrDownloadPath.length() == 0 ) {
			m_StrDownloadPath  = Utility.getDownloadPath();
		}

		m_bUseEmotionDelay = optionPreferences.getBoolean("m_bUseEmotionDelay", m_bUseEmotionDelay);
		m_nEmotionDelay = optionPreferences.getInt("m_nEmotionDelay", m_nEmotionDelay);

		m_bUseImpactDelay = optionPreferences.getBoolean("m_bUseImpactDelay", m_bUseImpactDelay);
		m_nImpactDelay = optionPreferences.getInt("m_nImpactDelay", m_nImpactDelay);

		m_nFallOffSpeed = optionPreferences.getInt("m_nFallOffSpeed", m_nFallOffSpeed);

		m_bPlayNextSongAuto = optionPreferences.getBoolean("m_bPlayNextSongAuto", m_bPlayNextSongAuto);
		// Each key must be read with the same type saveOption writes it with. SharedPreferences
		// throws ClassCastException on a mismatch, for example if this float key were read with
		// getInt.
		m_fUIButtonSize = optionPreferences.getFloat("m_fUIButtonSize", m_fUIButtonSize);
		m_bPlayShuffle = optionPreferences.getBoolean("m_bPlayShuffle", m_bPlayShuffle);
		
		m_bShowLyrics = optionPreferences.getBoolean("m_bShowLyrics", m_bShowLyrics);
		m_nLyricsXAlign = optionPreferences.getInt("m_nLyricsXAlign", m_nLyricsXAlign);
		m_nLyricsYAlign = optionPreferences.getInt("m_nLyricsYAlign", m_nLyricsYAlign);
		m_nLyricsXPosition = optionPreferences.getInt("m_nLyricsXPosition", m_nLyricsXPosition);
		m_nLyricsYPosition = optionPreferences.getInt("m_nLyricsYPosition", m_nLyricsYPosition);
		m_nLyricsColor = optionPreferences.getInt("m_nLyricsColor", m_nLyricsColor);
		m_nLyricsSize = optionPreferences.getInt("m_nLyricsSize", m_nLyricsSize);
		m_bShowInfoInLyrics = optionPreferences.getBoolean("m_bShowInfoInLyrics", m_bShowInfoInLyrics);
		m_bShowSamples = optionPreferences.getBoolean("m_bShowSamples", m_bShowSamples);
		
		m_StrCharset = optionPreferences.getString("m_StrCharset", m_StrCharset);
	}

	/**
	 * Writes every field under a key spelled like the field name. Keys and types must stay
	 * identical to those in loadOption, or the saved value is silently replaced by the default on
	 * the next load.
	 */
	public void saveOption() {
		Utility utility = Utility.getInstance();
		SharedPreferences settings = utility.getContext().getSharedPreferences("Option", Context.MODE_PRIVATE);
		// The editor only collects changes; nothing reaches storage until commit.
		SharedPreferences.Editor optionPreferences = settings.edit();

		optionPreferences.putBoolean("m_bFirstRun", m_bFirstRun);

		optionPreferences.putInt("m_nQuality", m_nQuality);
		optionPreferences.putInt("m_nFrame", m_nFrame);
		optionPreferences.putInt("m_nNoteMode", m_nNoteMode);
		optionPreferences.putInt("m_nRollMode", m_nRollMode);

		optionPreferences.putInt("m_nEmotionStyle", m_nEmotionStyle);
		optionPreferences.putInt("m_nImpactStyle", m_nImpactStyle);
		optionPreferences.putInt("m_nSpecialStyle", m_nSpecialStyle);
		optionPreferences.putInt("m_nEISMode", m_nEISMode);
		optionPreferences.putInt("m_nImpactRange", m_nImpactRange);

		optionPreferences.putString("m_StrStartupPath", m_StrStartupPath);
		optionPreferences.putString("m_StrDownloadPath", m_StrDownloadPath);

		optionPreferences.putBoolean("m_bUseEmotionDelay", m_bUseEmotionDelay);
		optionPreferences.putInt("m_nEmotionDelay", m_nEmotionDelay);

		optionPreferences.putBoolean("m_bUseImpactDelay", m_bUseImpactDelay);
		optionPreferences.putInt("m_nImpactDelay", m_nImpactDelay);

		optionPreferences.putInt("m_nFallOffSpeed", m_nFallOffSpeed);
		optionPreferences.putBoolean("m_bPlayNextSongAuto", m_bPlayNextSongAuto);
		optionPreferences.putFloat("m_fUIButtonSize", m_fUIButtonSize);
		optionPreferences.putBoolean("m_bPlayShuffle", m_bPlayShuffle);
		
		optionPreferences.putBoolean("m_bShowLyrics", m_bShowLyrics);
		optionPreferences.putInt("m_nLyricsXAlign", m_nLyricsXAlign);
		optionPreferences.putInt("m_nLyricsYAlign", m_nLyricsYAlign);
		optionPreferences.putInt("m_nLyricsXPosition", m_nLyricsXPosition);
		optionPreferences.putInt("m_nLyricsYPosition", m_nLyricsYPosition);
		optionPreferences.putInt("m_nLyricsColor", m_nLyricsColor);
		optionPreferences.putInt("m_nLyricsSize", m_nLyricsSize);
		optionPreferences.putBoolean("m_bShowInfoInLyrics", m_bShowInfoInLyrics);
		optionPreferences.putBoolean("m_bShowSamples", m_bShowSamples);
		
		optionPreferences.putString("m_StrCharset", m_StrCharset);

		// commit writes synchronously on the calling thread and returns whether it succeeded; that
		// result is not used here.
		optionPreferences.commit();
	}

	public boolean isFirstRun() {
		return m_bFirstRun;
	}

	/**
	 * Changes memory only; saveOption must run afterwards for the next launch to see it.
	 */
	public void setFirstRunFalse() {
		m_bFirstRun = false;
	}

	public int getQuality() {
		return m_nQuality;
	}

	public void setQuality(int nQulity) {
		m_nQuality = nQulity;
	}

	/**
	 * Scales a size by the quality level. With nSize 100, quality 0 gives 50, quality 1 gives 75,
	 * and any other quality returns 100 unchanged.
	 */
	public int getSizeByQulity(int nSize) {
		int nResultSize = nSize;

		if( m_nQuality == 0 ) {
			nResultSize =  nSize / 2;
		} else if( m_nQuality == 1 ) {
			// Multiplying before dividing keeps precision in integer math: 10 gives 30 / 4 = 7,
			// whereas 10 / 4 * 3 would give 6.
			nResultSize =  nSize * 3 / 4;
		}

		return nResultSize;
	}

	public int getFrame() {
		return m_nFrame;
	}

	public void setFrame(int nFrame) {
		m_nFrame = nFrame;
	}

	public boolean showInfoInLyrics() {
		return m_bShowInfoInLyrics;
	}

	public void setShowInfoInLyrics(boolean bFlag) {
		m_bShowInfoInLyrics = bFlag;
	}

	public void setNextNoteMode() {
		// Pre-increments, then takes modulo 3: 0 goes to 1, 1 to 2, and 2 to 3 % 3 = 0. The mode
		// cycles through three values, and any non-negative stored value lands in 0 to 2 after one
		// step.
		m_nNoteMode = ++m_nNoteMode % 3;
	}

	public void setNoteMode(int nNoteMode) {
		m_nNoteMode = nNoteMode;
	}

	public int getNoteMode() {
		return m_nNoteMode;
	}

	public void toggleShowRoll() {
		// Same pattern with 5: from 4 the next value is 5 % 5 = 0, so repeated calls visit 0
		// through 4.
		m_nRollMode = ++m_nRollMode % 5;
	}

	public void setRollMode(int nRollMode) {
		m_nRollMode = nRollMode;
	}

	public int getRollMode() {
		return m_nRollMode;
	}

	public int getEIMode() {
		return m_nEISMode;
	}

	public void setEIMode(int nEIMode) {
		m_nEISMode = nEIMode;
	}

	/**
	 * Wraps by testing for equality with 5 rather than by modulo, so 4 becomes 0. Staying within 0
	 * to 4 relies on the mode already being in that range, because setEIMode accepts any int.
	 */
	public void setNextEIMode() {
		m_nEISMode++;
		if( m_nEISMode == 5 ) {
			m_nEISMode = 0;
		}
	}

	public String getStartupPath() {
		return m_StrStartupPath;
	}
	public void setStartupPath(String StrPath) {
		m_StrStartupPath = StrPath;
	}

	public String getDownloadPath() {
		return m_StrDownloadPath;
	}
	public void setDownloadPath(String StrPath) {
		m_StrDownloadPath = StrPath;
	}

	public boolean doesUseEmotionDelay() {
		return m_bUseEmotionDelay;
	}

	public void setUseEmotionDelay(boolean bFlag) {
		m_bUseEmotionDelay = bFlag;
	}

	public int getEmotionDelay() {
		return m_nEmotionDelay;
	}

	public void setEmotionDelay(int nDelay) {
		m_nEmotionDelay = nDelay;
	}

	public boolean doesUseImpactDelay() {
		return m_bUseImpactDelay;
	}

	public void setUseImpactDelay(boolean bFlag) {
		m_bUseImpactDelay = bFlag;
	}

	public int getImpactDelay() {
		return m_nImpactDelay;
	}

	public void setImpactDelay(int nDelay) {
		m_nImpactDelay = nDelay;
	}

	public int getFallOffSpeed() {
		return m_nFallOffSpeed;
	}

	public void setFallOffSpeed(int nFallOffSpeed) {
		m_nFallOffSpeed = nFallOffSpeed;
	}

	public void setImpactRange(int nImpactRange) {
		m_nImpactRange = nImpactRange;
	}

	public int getImpactRange() {
		return m_nImpactRange;
	}

	/**
	 * Returns the same constant as the initializer of m_nImpactRange. Change both together, or a
	 * reset to default will differ from a fresh install.
	 */
	public int getImpactRangeDefault() {
		return 750;
	}

	public boolean doesPlayNextAuto() {
		return m_bPlayNextSongAuto;
	}

	public void setPlayNextAuto(boolean bFlag) {
		m_bPlayNextSongAuto = bFlag;
	}

	public int getEmotionStyle() {
		return m_nEmotionStyle;
	}

	public void setEmotionStyle(int nStyle) {
		m_nEmotionStyle = nStyle;
	}

	/**
	 * Wraps when the increment reaches 5, so repeated calls visit 0, 1, 2, 3, 4 and then 0 again.
	 */
	public void setNextEmotionStyle() {
		m_nEmotionStyle++;
		if( m_nEmotionStyle == 5 ) {
			m_nEmotionStyle = 0;
		}
	}

	public int getImpactStyle() {
		return m_nImpactStyle;
	}

	public void setImpactStyle(int nStyle) {
		m_nImpactStyle = nStyle;
	}

	/**
	 * Wraps when the increment reaches 4, so repeated calls visit 0 through 3.
	 */
	public void setNextImpactStyle() {
		m_nImpactStyle++;
		if( m_nImpactStyle == 4 ) {
			m_nImpactStyle = 0;
		}
	}

	public int getSpecialStyle() {
		return m_nSpecialStyle;
	}

	public void setSpecialStyle(int nStyle) {
		m_nSpecialStyle = nStyle;
	}

	/**
	 * Wraps at 5, so repeated calls visit 0 through 4, the five values listed on the field.
	 */
	public void setNextSpecialStyle() {
		m_nSpecialStyle++;
		if( m_nSpecialStyle == 5 ) {
			m_nSpecialStyle = 0;
		}
	}

	public float getUIButtonSize() {
		return m_fUIButtonSize;
	}

	public void setUIButtonSize(float fSize) {
		m_fUIButtonSize = fSize;
	}

	public boolean doesPlayShuffle() {
		return m_bPlayShuffle;
	}

	public void setPlayShuffle(boolean bFlag) {
		m_bPlayShuffle = bFlag;
	}
	
	public boolean showLyrics() {
		return m_bShowLyrics;
	}
	public void setShowLyrics(boolean bFlag) {
		m_bShowLyrics = bFlag;
	}
	public int getLyricsXAlign() {
		return m_nLyricsXAlign;
	}
	public void setLyricsXAlign(int nValue) {
		m_nLyricsXAlign = nValue;
	}
	public int getLyricsYAlign() {
		return m_nLyricsYAlign;
	}
	public void setLyricsYAlign(int nValue) {
		m_nLyricsYAlign = nValue;
	}
	public int getLyricsXPosition() {
		return m_nLyricsXPosition;
	}
	public void setLyricsXPosition(int nPosition) {
		m_nLyricsXPosition = nPosition;
	}
	public int getLyricsYPosition() {
		return m_nLyricsYPosition;
	}
	public void setLyricsYPosition(int nPosition) {
		m_nLyricsYPosition = nPosition;
	}
	public int getLyricsColor() {
		return m_nLyricsColor;
	}
	public void setLyricsColor(int nColor) {
		m_nLyricsColor = nColor;
	}	
	public int getLyricsSize() {
		return m_nLyricsSize;
	}	
	public void setLyricsSize(int nSize) {
		m_nLyricsSize = nSize;
	}
	public boolean showSamples() {
		return m_bShowSamples;
	}
	public void setShowSamples(boolean bShow) {
		m_bShowSamples = bShow;
	}
	
	/**
	 * Returned exactly as stored; it is "default" until a different value is set or loaded.
	 */
	public String getCharset () {
		return m_StrCharset;
	}
	public void setCharset (String StrCharset) {
		m_StrCharset = StrCharset;
	}

}
