/*
 * Gathers the folders that hold MIDI entries in the device media store, with a count for each, so
 * a chooser can show them. getList runs the query and tallies folders by parent path. When any
 * folder was found, it also adds the configured download folder with count zero. It then rebuilds
 * the folder array and the display names from the same key set, so display name i and
 * getRealPath(i) describe the same folder. getList must run before either getter is used.
 */
package com.obvirix.funfunmidiplayer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obvirix.funfunmidioption.Option;

import java.util.HashMap;

public class GetMidFromMediaScan {
	/**
	 * Maps each folder path to its number of MIDI entries. Zero marks the download folder when it
	 * was added without any media-store entries.
	 */
	private HashMap<String, Integer> m_hashMidiFolderRealname = new HashMap<String, Integer>();
	private Object[] m_arrfolderList = null;
	private String[] m_arrDisplayName = null;
	GetMidFromMediaScan() {
		
	}
	
	public void getList(ContentResolver contentResolver) {
		getMidiList(contentResolver);
		makeDisplayName();
	}
	
	public String[] getDisplayName() {
		return m_arrDisplayName;
	}
	
	public String getRealPath(int nIndex) {
		return (String) m_arrfolderList[nIndex];
	}

	
	private void getMidiList(ContentResolver contentResolver) {
		// All columns and all rows are requested, and the MIME filter below picks the MIDI rows.
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			cursor.getCount();
			while (cursor.moveToNext()) {
				final String strType = cursor.getString(cursor.getColumnIndex("mime_type"));
				// Only rows whose MIME type is audio/mid or audio/midi (in any case) are counted.
				// A null type fails both tests.
				if ("audio/mid".equalsIgnoreCase(strType)
						|| "audio/midi".equalsIgnoreCase(strType)) {
					// folder part of the file's full path
					final String strPath = getColumeValueFolder(cursor, "_data");
					
					Integer nCount = m_hashMidiFolderRealname.get(strPath);
					if (nCount == null) {
						nCount = 1;
					} else {
						nCount++;
					}
					m_hashMidiFolderRealname.put(strPath, nCount);
				}
			}
			cursor.close();
		}
		// This snapshot only tests whether anything was found. makeDisplayName rebuilds the array
		// once the download folder may have been added.
		this.m_arrfolderList = m_hashMidiFolderRealname.keySet().toArray();
		if (this.m_arrfolderList.length > 0) {
			addDownloadFolder();
		}
	}

	public void addDownloadFolder() {
		Integer nCount = m_hashMidiFolderRealname.get(Option.getInstance().getDownloadPath());
		// The download folder is put in only when absent, so a folder that already has a real
		// count keeps it.
		if (nCount == null) {
			nCount = 0;
			m_hashMidiFolderRealname.put(Option.getInstance().getDownloadPath(), nCount);
		}
	}
	
	public void makeDisplayName() {
		// The array is rebuilt from the same key set iteration as the names below, which keeps the
		// two arrays index-aligned.
		this.m_arrfolderList = m_hashMidiFolderRealname.keySet().toArray();
		// With no folders, m_arrDisplayName keeps its previous value, which is null on first use.
		if (this.m_arrfolderList.length > 0) {
			this.m_arrDisplayName = new String[this.m_arrfolderList.length];
			for (int i = 0; i < this.m_arrfolderList.length; i++) {
				String strPath = (String) this.m_arrfolderList[i];
				Integer nCount = m_hashMidiFolderRealname.get(strPath);
				String strShortPath = getNameOnly(strPath);
				// Example: "/sdcard/Music" holding 3 files shows as "Music(3)". The download
				// folder with count 0 shows its name alone.
				if (nCount > 0) {
					strShortPath = strShortPath + "(";
					strShortPath += nCount;
					strShortPath += ")";
				}
				this.m_arrDisplayName[i] = strShortPath; 
			}
		}
	}
	private String getColumeValueFolder(Cursor cursor, String ColumnName) {
		String str = cursor.getString(cursor.getColumnIndex(ColumnName));
        // "/sdcard/Music/a.mid" becomes "/sdcard/Music". A value with no slash is returned whole.
        int nIndex = str.lastIndexOf("/");
    	if (nIndex == -1) {
    		return str;	
    	}
        return str.substring(0, nIndex);
	}

	public static String getPathOnly(String fullPath) {
        int nIndex = fullPath.lastIndexOf("/");
        // fullPath must contain a slash, or substring(0, -1) throws.
        return fullPath.substring(0, nIndex);
	}
	
	public static String getNameOnly(String fullPath) {
        int nIndex = fullPath.lastIndexOf("/");
        // With no slash the index is -1, so the whole string is returned.
        return fullPath.substring(nIndex + 1);
	}
}
