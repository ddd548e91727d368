/*
 * Shows a browsable list of one folder: subfolders first, then files ending in .mid, midi or .kar,
 * plus a ".." entry leading up unless the folder is the external storage root. Tapping a folder
 * moves into it and rebuilds the list. Tapping a file records it as selected and asks Utility to
 * play it. The current folder is shared by every method and is saved to and restored from the
 * "Option" preferences under "lastFolder". getFileList must run before any click, because
 * onItemClick reads the list it builds.
 */
package com.obvirix.funfunmidiplayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvirix.funfunmidioption.Option;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BrowseListViewControl implements AdapterView.OnItemClickListener
{
	private ListView m_CMainListView;
	private File m_CSelectedFile;
	
	private InkiFileAdaptor mMidiAdapter;
	private ArrayList<MidiFileFolder> mListMidi;
	
	private File currentFolder = null;
	
	public BrowseListViewControl(ListView _ListView)
	{
		m_CMainListView = _ListView;
		// Only the folder is restored here; the list stays unset until getFileList is called.
		currentFolder = loadLastFolder();
	}
	
	public File getSelected()
	{
		return m_CSelectedFile;
	}
	
	public void setFolderAndFile(String strFullPath)
	{
		File newFile = new File(strFullPath);
		currentFolder = newFile.getParentFile();
		// The parent folder is listed before the file is recorded, so the file becomes selected
		// without being played.
		getFileList();		
		m_CSelectedFile = newFile;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		// pos indexes mListMidi, the same list given to the adapter, so a ".." entry at index 0 is
		// counted too.
		if(mListMidi.get(pos).isFolder()) {
			currentFolder = mListMidi.get(pos).getFile();
			getFileList();
		}
		else {
			m_CSelectedFile = mListMidi.get(pos).getFile();
			Utility.getInstance().playMIDI();
		}
	}
	
	public void getFileList()
	{
		mListMidi = new ArrayList<MidiFileFolder>();
		
		// listFiles returns null when the folder can't be read; the list is then left with at most
		// the ".." entry.
		File[] files = currentFolder.listFiles();
		
		ArrayList<File> listTempFiles = new ArrayList<File>();
		
		if(files != null) {
			for(int i = 0; i < files.length; i++) {
				listTempFiles.add(files[i]);
			}
			
			// folders first, then by name ignoring case
			Collections.sort(listTempFiles, new Comparator<File>() {
				@Override
				public int compare(File o1, File o2) {
					if(o1.isDirectory() && !o2.isDirectory())
						return -1;
					else if(!o1.isDirectory() && o2.isDirectory())
						return 1;
					
					return o1.getName().compareToIgnoreCase(o2.getName());
				}
			});
		}
		
		if(currentFolder.getAbsolutePath().compareTo(Environment.getExternalStorageDirectory().getAbsolutePath()) != 0
				&& currentFolder.getParentFile() != null)
		{
			mListMidi.add(new MidiFileFolder(currentFolder.getParentFile(), ".."));
		}
		
		for(int i=0;i<listTempFiles.size();i++) {
			File file = listTempFiles.get(i);
			if(file.isDirectory()) {
				mListMidi.add(new MidiFileFolder(file));
			}
			else if(file.getName().length() > 4) {
				String extension = file.getName().substring(file.getName().length() - 4);
				if(extension.compareToIgnoreCase(".mid") == 0
					|| extension.compareToIgnoreCase("midi") == 0
					|| extension.compareToIgnoreCase(".kar") == 0) {
					mListMidi.add(new MidiFileFolder(file));
				}
			}
		}
				
		mMidiAdapter = new InkiFileAdaptor(Utility.getInstance().getContext(), R.layout.midilistentry, mListMidi);
		m_CMainListView.setAdapter(mMidiAdapter);
	}
	
	private File loadLastFolder()
	{
		SharedPreferences setting = Utility.getInstance().getContext().getSharedPreferences("Option", Activity.MODE_PRIVATE);
		String strFolderPath = setting.getString("lastFolder", "");
		File file = new File(strFolderPath);
		if(file.exists()) {
			return file;
		}
		return Environment.getExternalStorageDirectory();
	}
	
	public void saveCurrentFolder()
	{
		SharedPreferences setting = Utility.getInstance().getContext().getSharedPreferences("Option", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString("lastFolder", currentFolder.getPath());
		editor.commit();
	}
	
	public boolean goHigherFolder()
	{
		String sAbsoluteSDcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if(currentFolder.getAbsolutePath().compareTo(sAbsoluteSDcardPath) != 0
			&& currentFolder.getParentFile() != null)
		{
			currentFolder = currentFolder.getParentFile();
			getFileList();
			return true;
		}
		return false;
	}
	
	public void setStartUpFolder()
	{
		// The list is not refreshed here; call getFileList afterwards to show this folder.
		currentFolder = new File(Option.getInstance().getStartupPath());
	}
}
