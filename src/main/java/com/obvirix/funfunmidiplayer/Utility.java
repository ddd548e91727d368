/*
 * Shared helper singleton for the player. It posts screen-change and toast requests to a Handler
 * as Message codes, loads bitmaps from assets or drawable resources, copies files (some copies
 * rewrite MIDI bytes), and renders text into bitmaps. Instance methods use state injected through
 * setContext, setResource and setHandler, so those must be called on the object from getInstance
 * before any loader, toast or show method runs. The static helpers touch no instance state. The
 * MIDI copy routines read the whole source into memory, patch header or track bytes in the array,
 * and write the result to the destination.
 */
package com.obvirix.funfunmidiplayer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.obvirix.cocos2d.Texture2D;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class Utility {
	
	// Activity Code
	public static final int ANDROID_STARTUP = 0;
	/**
	 * These codes are sent as msg.what through m_handler, and the receiving Handler dispatches on
	 * them, so each value must stay distinct.
	 */
	public static final int ANDROID_QUICKLIST = 1;
	public static final int ANDROID_BROWSE = 2;
	public static final int ANDROID_OPTION = 3;
	public static final int ANDROID_PDS = 4;
	public static final int ANDROID_LOADING = 5;
	public static final int ANDROID_FILELIST = 8;
	public static final int ANDROID_DISPLAY = 10;
	public static final int ANDROID_PLAY = 20;
	public static final int ANDROID_TUTORIAL = 500;
	
	/**
	 * Code for a toast request; sendText puts the text in msg.obj.
	 */
	public static final int ANDROID_MESSAGE_TOAST = 9999;

	//singleton pattern
	private static Utility s_instance = null;
	/**
	 * One Random instance is shared by both getRandomInt overloads.
	 */
	private static Random s_rand = new Random();
	
	//about resource
	private Resources m_Resource = null;
	/**
	 * Set by setContext. Package lookups, getPackageName and toasts all go through it, so it must
	 * be non-null before those calls.
	 */
	private Context m_Context = null;
	private Handler m_handler = null;
	
	/**
	 * The instance is created lazily on the first call, and later calls return the same object, so
	 * the injected context, resources and handler are shared by every caller.
	 */
	public static Utility getInstance() {
		if( s_instance == null ) {
			s_instance = new Utility();
		}
		return s_instance;
	}

	public void setContext( Context con ) {
		m_Context = con;
	}
	
	public void setResource( Resources res ){
		m_Resource = res;
	}
	
	public Context getContext(){
		return m_Context;
	}
	
	public void setHandler( Handler handler ){
		m_handler = handler;
	}
	
	public Handler getHandler(){
		return( m_handler );
	}
	
	/**
	 * Each show method posts only a what code. m_handler must be set first, or the call throws
	 * NullPointerException.
	 */
	public void showStartup() {
		m_handler.sendEmptyMessage( ANDROID_STARTUP );
	}

	public void showSampleList() {
		// Posts the loading code; there is no separate sample-list code.
		m_handler.sendEmptyMessage( ANDROID_LOADING );
	}
	
	public void showQuickList() {
		m_handler.sendEmptyMessage( ANDROID_QUICKLIST );
	}
	
	public void showBrowse() {
		m_handler.sendEmptyMessage( ANDROID_BROWSE );
	}
	
	public void showOption() {
		m_handler.sendEmptyMessage( ANDROID_OPTION );
	}
	
	public void showPDS() {
		m_handler.sendEmptyMessage( ANDROID_PDS );
	}
	
	/**
	 * arg1 carries the back flag as 1 or 0, since Message has no boolean field.
	 */
	public void showFileListView(boolean bBack) {
		Message msg = new Message();
		msg.what = ANDROID_FILELIST;
		if( bBack ) {
			msg.arg1 = 1;
		}
		else {
			msg.arg1 = 0;
		}
		m_handler.sendMessage( msg );
	}
	
	public void showDisplayView() {
		m_handler.sendEmptyMessage( ANDROID_DISPLAY );
	}

	public void playMIDI() {
		m_handler.sendEmptyMessage( ANDROID_PLAY );
	}
	
	public void showTutorial() {
		m_handler.sendEmptyMessage( ANDROID_TUTORIAL );
	}
	
	// Random

	public static int getRandomInt() {
		int value = s_rand.nextInt();
		// Negatives are negated and then the sign bit is masked, so the result is always in
		// 0..Integer.MAX_VALUE. For Integer.MIN_VALUE the negation overflows back to MIN_VALUE,
		// and the mask turns it into 0.
		return((value >= 0)? value: -value) & Integer.MAX_VALUE;
	}
	
	public static int getRandomInt( int nMin, int nMax ) {
		// Returns nMin inclusive to nMax exclusive; for example, (3, 7) gives 3 to 6. nMax must be
		// greater than nMin, or nextInt throws IllegalArgumentException.
		return( s_rand.nextInt( nMax - nMin ) + nMin );
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// File
	//
	
	static public void fastCopy(String src, String dst) {
	    FileChannel inChannel = null;
        FileChannel outChannel = null;

        File file = new File(src);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(dst);
            inChannel = fis.getChannel();          
            outChannel = fos.getChannel();
            // Copies the whole source in one transfer. Any exception is printed and swallowed, and
            // the method returns normally either way.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Channels are closed before their streams, and each close has its own try, so one
            // failing close does not skip the others.
            try { if (outChannel != null) outChannel.close(); } catch (IOException ig) { }
            try { if (inChannel != null) inChannel.close(); } catch (IOException ig) { }
            try { if (fos != null) fos.close(); } catch (IOException ig) { }
            try { if (fis != null) fis.close(); } catch (IOException ig) { }
        }
	}
	
	public Bitmap loadImageFromResource( String szFileName ) {
		InputStream is = null;
		try {
			is = m_Resource.getAssets().open(szFileName);
		} catch (IOException e) {
		}

		// A missing asset leaves is null, which yields a null bitmap rather than an exception.
		if (is != null) {
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inScaled false keeps the asset at its stored pixel size instead of scaling it for
			// screen density.
			options.inScaled = false;
			
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options );
			try { is.close(); } catch (IOException ig) { }
			return bitmap;
		} else {
			return null;
		}
	}
	
	public Bitmap loadImageFromResource( String szFileName, int nWidth, int nHeight ) {
		InputStream is = null;
		try {
			is = m_Resource.getAssets().open(szFileName);
		} catch (IOException e) {
		}

		if (is != null) {
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options );
			try { is.close(); } catch (IOException ig) { }
			
			// A bitmap that already has the requested size is returned as decoded; any other size
			// gets a filtered scaled copy.
			if( bitmap.getWidth() == nWidth && bitmap.getHeight() == nHeight ) {
				return bitmap;
			}
			else {
				return resizeBitmap( bitmap, nWidth, nHeight );
			}
		} else {
			return null;
		}
	}
	
	public Bitmap resizeBitmap( Bitmap bitmap, int nWidth, int nHeight ) {
		return Bitmap.createScaledBitmap( bitmap, nWidth, nHeight, true );
	}
	
	public Bitmap loadImage( String path ) {
		if( path.length() > 4 ) {
			// Drops the last four characters, an extension such as .png, to get the drawable name.
			// getIdentifier returns 0 when no such resource exists.
			String test = path.substring(0, path.length() - 4);

			int id = m_Resource.getIdentifier( test, "drawable", m_Context.getPackageName());

			if (id != 0) {
				return BitmapFactory.decodeResource(m_Resource, id);
			}
		}
		// Paths of four characters or fewer, and names with no matching drawable, both log the
		// path and return null.
		Log.d("Image Load Error", path );
		return null;
	}
	
	public File getProgramDataFolder() {
		PackageManager manager = m_Context.getPackageManager();
		String folderName = m_Context.getPackageName();
		try {
			PackageInfo info = manager.getPackageInfo(folderName, 0);
			// If the package lookup fails, folderName stays as the package name, and that is used
			// as a relative path.
			folderName = info.applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		File folder = new File(folderName);
		return folder;
	}

	static public boolean copyFile( File srFile, File dtFile ) {
		try {
			FileInputStream in;
			in = new FileInputStream( srFile );

			FileOutputStream out;
			out = new FileOutputStream( dtFile );

			byte[] buffer = new byte[4096];
			int count = 0;
			
			// The loop ends when read returns -1 at end of stream.
			while ( (count = in.read(buffer)) > 0)
			{                      
				out.write(buffer,0,count);
			}
			// Streams are closed only on the success path; an IOException returns false.
			in.close();
			out.close();
			
		} catch (IOException e) {
			return false;
		}
		
		return true;
	}

	static public boolean fileCopyWithExtraMidi( File src, File dst )  
	{  
		// The file size is cast to int, and the whole file is held in memory.
		int length = (int)src.length();  
		byte[] buf = new byte[4096];  
		byte[] array = new byte[length];  
		try 
		{  
			FileInputStream fi = new FileInputStream( src );  
			FileOutputStream fo = new FileOutputStream( dst );  
			
			//read it all to array
			int readTotal = 0;
			while(readTotal<length) 
			{
				//do not read all in one step, sometimes fails;
				int read = fi.read(buf);
				// Stops early at end of stream; array positions past readTotal keep their zero
				// bytes.
				if(read==-1) break;
				System.arraycopy(buf, 0, array, readTotal, read);
				readTotal += read;
			}
			//copy with extra midi   
			if( length > 30 &&
				array[14] == 0x4D &&
				array[15] == 0x54 &&
				array[16] == 0x72 &&
				array[17] == 0x6B )
			{
				// When the four bytes at offsets 14 to 17 match the fixed tag, offsets 18 to 21
				// are read as a big-endian length.
				int len = ( array[18] & 0x000000FF ) << 24 | 
							( array[19] & 0x000000FF ) << 16 | 
							( array[20] & 0x000000FF ) << 8 | 
							( array[21] & 0x000000FF );  
			
				// Adds 4 for the four bytes inserted after offset 21; for example, bytes 00 00 00
				// 10 (16) become 00 00 00 14 (20).
				len += 4;
				array[18] = (byte) ( len >>> 24 );
				array[19] = (byte) ( len >> 16 & 0xFF );
				array[20] = (byte) ( len >> 8 & 0xFF );
				array[21] = (byte) ( len & 0xFF );

				byte[] midi_extra = {0x00, (byte)0x99, 0x39, 0x01};
				
				// Writes the first 22 bytes, then midi_extra, then the rest, so every later
				// original byte shifts by four.
				fo.write( array, 0, 22 );
				fo.write( midi_extra, 0, 4 );
				fo.write( array, 22, length - 22 );
			}
			else
			{
				// Files of 30 bytes or fewer, or without the tag, are copied unchanged.
				fo.write(array,0,length);  
			}
			fo.flush();
			fo.close();  
			fi.close();  
		} 
		catch (IOException e) 
		{
			return false;
		}  
		return true;  
	} 
	
	/**
	 * Returns a label naming the branch taken ("Type 1", "Type 2-1" or "Type 2-2"). An IOException
	 * while opening, reading or writing returns the empty string, because each label is appended
	 * only after its writes.
	 */
	static public String fileCopyWithExtraMidiNew( File src, File dst )  
	{  
		int length = (int)src.length();  
		byte[] buf = new byte[4096];  
		byte[] array = new byte[length];  
		
		String szResult = "";
		
		try 
		{  
			FileInputStream fi = new FileInputStream( src );  
			FileOutputStream fo = new FileOutputStream( dst );  
			
			//read it all to array
			int readTotal = 0;
			while(readTotal<length) 
			{
				//do not read all in one step, sometimes fails;
				int read = fi.read(buf);
				if(read==-1) break;
				System.arraycopy(buf, 0, array, readTotal, read);
				readTotal += read;
			}
			
			// bytesToInt reads two big-endian bytes at offsets 8 and 10.
			int nFormat = Utility.bytesToInt( array, 8, 2 ); 
			int nTracks = Utility.bytesToInt( array, 10, 2 ); 
			
			// For nFormat 1, the count at offsets 10 and 11 is raised by one, and the 26-byte add
			// block is appended after all original bytes.
			if( nFormat == 1 )
			{
				// Add New Track
				nTracks += 1;
				array[10] = (byte) ( ( nTracks >> 8 ) & 0xFF );
				array[11] = (byte) ( ( nTracks ) & 0xFF );
				
				byte[] add = { 0x4D, 0x54, 0x72, 0x6B, 0x00, 0x00, 0x00, 0x12, 
					(byte) 0x00, (byte) 0xFF, 0x03, 0x00, 0x01, (byte) 0xC0, 0x00, 0x02, 
					(byte) 0x90, 0x43, 0x02, 0x78, 0x43, 0x01, 0x00, (byte) 0xFF, 
					0x2F, 0x00 };
				
				fo.write( array, 0, 22 );
				fo.write( array, 22, length - 22 );
				fo.write( add, 0, 26 );
				
				szResult += "Type 1";
			}
			else
			{
				// Other formats get the same four-byte insertion as fileCopyWithExtraMidi.
				if( length > 30 &&
					array[14] == 0x4D &&
					array[15] == 0x54 &&
					array[16] == 0x72 &&
					array[17] == 0x6B )
				{
					int len = ( array[18] & 0x000000FF ) << 24 | 
								( array[19] & 0x000000FF ) << 16 | 
								( array[20] & 0x000000FF ) << 8 | 
								( array[21] & 0x000000FF );  
				
					len += 4;
					array[18] = (byte) ( len >>> 24 );
					array[19] = (byte) ( len >> 16 & 0xFF );
					array[20] = (byte) ( len >> 8 & 0xFF );
					array[21] = (byte) ( len & 0xFF );
	
					byte[] midi_extra = {0x00, (byte)0x99, 0x39, 0x01};
					
					fo.write( array, 0, 22 );
					fo.write( midi_extra, 0, 4 );
					fo.write( array, 22, length - 22 );
					
					szResult += "Type 2-1";
				}
				else
				{
					fo.write(array,0,length);  
					
					szResult += "Type 2-2";
				}
			}
			fo.flush();
			fo.close();  
			fi.close();  
		} 
		catch (IOException e) 
		{
			return szResult;
		}  
		return szResult;  
	} 
	
	/**
	 * Always returns an empty string, whether or not the copy succeeds.
	 */
	static public String fileCopyWithExtraMidiNew2( File src, File dst )  
	{
		int length = (int)src.length();  
		byte[] buf = new byte[4096];  
		byte[] array = new byte[length];  
		
		try 
		{  
			FileInputStream fi = new FileInputStream( src );  
			FileOutputStream fo = new FileOutputStream( dst );  
			
			//read it all to array
			int readTotal = 0;
			while(readTotal<length) 
			{
				//do not read all in one step, sometimes fails;
				int read = fi.read(buf);
				if(read==-1) break;
				System.arraycopy(buf, 0, array, readTotal, read);
				readTotal += read;
			}
			
			int nFormat = Utility.bytesToInt( array, 8, 2 ); 
			int nTracks = Utility.bytesToInt( array, 10, 2 ); 
			
			// nFormat 2 files are copied unchanged.
			if( nFormat == 2 )
			{
				fo.write(array,0,length);  
			}
			else
			{
				if( nFormat == 0 )
				{
					// single-track files become format 1 to hold the extra track
					array[8] = (byte) 0;   
					array[9] = (byte) 1;
				}
				// Add New Track
				nTracks += 1;
				// The count is written back big-endian in two bytes; for example, an original
				// count of 1 becomes bytes 00 02.
				array[10] = (byte) ( ( nTracks >> 8 ) & 0xFF );
				array[11] = (byte) ( ( nTracks ) & 0xFF );
				
				byte[] add = { 0x4D, 0x54, 0x72, 0x6B, 0x00, 0x00, 0x00, 0x10, 
					(byte) 0x00, (byte) 0xFF, 0x03, 0x00, 0x00, (byte) 0x99, 0x43, 0x01, 
					0x01, (byte) 0x99, 0x23, 0x01, 0x00, (byte) 0xFF, 0x2F, 0x00 };
				
				// The 24-byte add block goes right after the first 14 bytes, ahead of all original
				// track data, unlike fileCopyWithExtraMidiNew, which appends at the end.
				fo.write( array, 0, 14 );
				fo.write( add, 0, 24 );
				fo.write( array, 14, length - 14 );
			}
			fo.flush();
			fo.close();  
			fi.close();  
		} 
		catch (IOException e) 
		{
			return "";
		}
		
		return "";
	} 
	
	/**
	 * Decodes nBytes bytes from nStart as big-endian. The last byte gets shift 0 and each earlier
	 * byte eight more, so {0x01, 0x02} gives 0x0102 = 258.
	 */
	static public int bytesToInt( byte[] arr, int nStart, int nBytes )
	{
		int nValue = 0, nByte = 1;
		
		for( int n = nStart + nBytes; n > nStart; --n )
		{   
			nValue += ( ( arr[ n - 1 ] & 0xFF ) << ( ( nByte - 1 ) * 8 ) );  
			++nByte;
		}
		
		return nValue;     
	}
	
	public boolean isUnderHoneycomb(){
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}
	
	public static String getDownloadPath()
	{
		String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath(); 
		String path = extStorage + "/Download";
		File folder = new File(path);
	     
		// Only a missing folder is created. If mkdir fails, the storage root is returned instead,
		// and an existing folder's path is returned as built.
		if (!folder.exists() && !folder.isDirectory() ) {   	
			if( folder.mkdir() ) {
				path = folder.getAbsolutePath();
			}
			else {
				path = extStorage;
			}
	    }     
		
		return path;
	}
	
	public void sendText( String szString )
	{
		// Posts the text to the Handler rather than showing it here; showText and showTextLong
		// toast directly with m_Context.
		Message msg = new Message();
		msg.what = ANDROID_MESSAGE_TOAST;
		msg.obj = szString;
		m_handler.sendMessage( msg );
	}
	
	public void showText( String szShow )
	{
		Toast.makeText( m_Context, szShow, Toast.LENGTH_SHORT).show();
	}
	
	public void showTextLong( String szShow )
	{
		Toast.makeText( m_Context, szShow, Toast.LENGTH_LONG).show();
	}
	
	public static boolean isFileExist(File file){
	    if(file != null && file.exists()){
	        return true;
	    } else{
	        return false;
	    }
	}
	
	public static String getMD5Hash(String input){
		MessageDigest md;
		
		String strReturn = null;
		
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes(), 0, input.length());

			// Signum 1 keeps the digest positive. toString(16) drops leading zeros, so the hex
			// string can be shorter than 32 characters.
			strReturn = new BigInteger(1, md.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// The result is null when MD5 is unavailable.
		return (strReturn);
	}
	
	public int getPXFromDP( int nDpi )
	{
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, density 1.5 and 5
		// dp give 7.5 + 0.5 = 8.0, returned as 8.
		float fPX = (m_Resource.getDisplayMetrics().density * nDpi + 0.5f);
	    
		return( (int)(fPX) );
	}
	
	//////////////////////////////////////////////////////////////////////////////
	// Download
	//////////////////////////////////////////////////////////////////////////////
	public void downloadSamples() {
		// Posts code 4254, which has no named constant among the codes above.
		m_handler.sendEmptyMessage( 4254 );
	}
	
	public Texture2D loadTextureFromAssets( String szPath ) {
		Texture2D texture = null;
		// A missing or undecodable asset gives a null bitmap, so null is returned and no Texture2D
		// is built.
		Bitmap bitmap = loadImageFromAssets( szPath );
		
		if( bitmap != null ) {
			texture = new Texture2D( bitmap );
		}
		
		return texture;
	}
	
	public Bitmap loadImageFromAssets( String szFileName ) {
		InputStream is = null;
		try {
			is = m_Resource.getAssets().open(szFileName);
		} catch (IOException e) {
		}

		if (is != null) {
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options );
			try { is.close(); } catch (IOException ig) { }
			return bitmap;
		} else {
			return null;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////
	// Bitmap
	//
	
	static Bitmap getTextImage( String szText, String allTexts,
			Paint paint, int nTextSize, int nColor, boolean bShadow ) {
		Rect bounds = new Rect();

		paint.setTextSize(nTextSize);
		// The baseline comes from allTexts, not szText, so every string rendered with the same
		// allTexts shares one baseline whatever its own glyphs.
		paint.getTextBounds(allTexts, 0, allTexts.length(), bounds);
		int baseLine = -bounds.top;

		// bounds is reused, so the bitmap is sized to szText alone.
		paint.getTextBounds(szText, 0, szText.length(), bounds);

		Bitmap bitmap;
		// The shadow adds one pixel of width and height for the offset copy.
		if ( bShadow )
		    bitmap = Bitmap.createBitmap(bounds.width() + 1, bounds.height() + 1,
		            Bitmap.Config.ARGB_4444);
		else
			bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(),
		            Bitmap.Config.ARGB_4444);
		
		Canvas canvasText = new Canvas(bitmap);
		bitmap.eraseColor(Color.TRANSPARENT);

		if ( bShadow ) {
    		// draw the shadow one pixel down and right
    		paint.setColor(Color.GRAY);
    		canvasText.drawText(szText, -bounds.left + 1, baseLine + 1, paint);
		}

		paint.setColor(nColor);
		// -bounds.left shifts the text so its leftmost ink starts at x = 0.
		canvasText.drawText(szText, -bounds.left, baseLine, paint);

		return bitmap;
	}
}
