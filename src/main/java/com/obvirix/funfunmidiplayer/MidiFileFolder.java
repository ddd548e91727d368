/*
 * One browser entry holding a display name and an optional File. The folder flag is read only when
 * a File is given. The name-only and empty constructors leave the File null and the flag false.
 */
package com.obvirix.funfunmidiplayer;

import java.io.File;

public class MidiFileFolder
{
	private String StrDisplayName;	
	private File mFile;
	private boolean bFolder = false;
	
	MidiFileFolder(String strDisplay)
	{
		StrDisplayName = strDisplay;
	}
	
	MidiFileFolder(File file, String strDisplay)
	{
		mFile = file;
		bFolder = file.isDirectory();
		StrDisplayName = strDisplay;
	}	
	
	MidiFileFolder(File file)
	{
		setData(file);
	}

	MidiFileFolder()
	{
		
	}

	void setData(File file)
	{
		mFile = file;
		bFolder = file.isDirectory();
		StrDisplayName = file.getName();
	}
	
	File getFile()
	{
		return mFile;
	}
	
	boolean isFolder(){
		return bFolder;
	}
	
	String getDisplayName()
	{
		return StrDisplayName;
	}
}
