/*
 * Fills two ListViews: one of folders that hold MIDI files and one of the MIDI files in the chosen
 * folder. getQuickList builds the folder list once from a media scan and falls back to the
 * download folder if that finds nothing. If the download folder also lacks MIDI files, it offers
 * to download samples, and then it selects the first folder. onItemClick either reloads the file
 * list for a tapped folder or stores the tapped file, which getSelected returns, and asks Utility
 * to play it.
 */
package com.obvirix.funfunmidiplayer;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obvirix.funfunmidioption.Option;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class QuickListViewControl implements AdapterView.OnItemClickListener
{
	// class variables
		private ListView m_ListViewFolders = null;
		private ListView m_ListViewFiles = null;
		private InkiFileAdaptor m_AdapterMidiFiles;
		private InkiFileAdaptor m_AdapterMidiFolders;
		private ArrayList<MidiFileFolder> m_arrMidiFiles;
		private ArrayList<MidiFileFolder> m_arrMidiFolders;
		private File m_CSelectedFile;
		/**
		 * This stays null until a scan runs, and getQuickList treats null as "not loaded yet".
		 * Index i pairs with getRealPath(i) of the current scan object.
		 */
		private String[] m_arrDisplayName = null;

		private GetMidFromMediaScan m_CGetMidFromMediaScan = null;
		private GetMidFromSelfScan m_CGetMidFromSelfScan = null; 
		
		public QuickListViewControl(ListView ListViewFolders, ListView ListViewFiles)
		{
			m_ListViewFolders = ListViewFolders;
			m_ListViewFiles = ListViewFiles;
		}
		
		/**
		 * Does all its work on the first call only; after that m_arrDisplayName is set and it just
		 * returns true.
		 */
		public boolean getQuickList(MainActivity CCaller)
		{
			// first check
			if (m_arrDisplayName == null) 
			{
				getMIDIList(CCaller.getContentResolver());

				if (m_arrDisplayName != null) showFolderList();

				// The null test comes first so getFoldersCount never reads the length of a null
				// array.
				if (m_arrDisplayName == null || getFoldersCount() == 0) 
				{
					// offer sample downloads when the download folder has no MIDI files
					if (downloadFoldrEmpty()) 
					{
						// OK starts the sample download and Cancel shows the startup screen.
						final AlertDialog dialog = new AlertDialog.Builder(CCaller).create();
						dialog.setTitle("Warning");
						dialog.setMessage("There is no .mid file to play in your phone or tablet.\r\nDownload some random songs from PDS?");
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								Utility.getInstance().downloadSamples();
							}
						});
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								Utility.getInstance().showStartup();
							}
						});
						dialog.show();
					}

					// The dialog does not block, so this fallback list of the download folder is
					// built right away, before any sample arrives. Replacing the scan object keeps
					// getRealPath in showFolderList in step with the new names.
					m_CGetMidFromMediaScan = new GetMidFromMediaScan();
					m_CGetMidFromMediaScan.addDownloadFolder();
					m_CGetMidFromMediaScan.makeDisplayName();
					m_arrDisplayName = m_CGetMidFromMediaScan.getDisplayName();

					if (m_arrDisplayName != null) showFolderList();
				}
				
				//primary select first folder
				if(getFoldersCount() != 0)
				{
					getFileList(m_arrMidiFolders.get(0).getFile());
					m_AdapterMidiFolders.setSelect(0);
					m_AdapterMidiFolders.notifyDataSetChanged();
				}
			}
			return true;
		}
		
		/**
		 * Returns true when the download folder cannot be listed or holds no file ending in .mid,
		 * midi or .kar, in any case; subfolders are not searched.
		 */
		private boolean downloadFoldrEmpty()
		{
			// check
			String strDownLoadPath = Option.getInstance().getDownloadPath();
			File downloadDirectory = new File(strDownLoadPath);
			File[] CFileArray = downloadDirectory.listFiles();
			if (CFileArray != null) 
			{
				ArrayList<File> ar = new ArrayList<File>();

				for (int i = 0; i < CFileArray.length; i++) 
				{
					ar.add(CFileArray[i]);
				}
				
				// search download folder
				for (int i = 0; i < ar.size(); i++) 
				{
					File CTempFile = ar.get(i);
					if (!CTempFile.isDirectory()) 
					{
						if (CTempFile.getName().length() > 4) 
						{
							// The last four characters are compared, so "midi" matches names
							// ending in .midi. Because the name must be longer than four
							// characters, a file named just ".mid" is not counted.
							String strExt = CTempFile.getName().substring(CTempFile.getName().length() - 4);
							if (strExt.compareToIgnoreCase(".mid") == 0 || strExt.compareToIgnoreCase("midi") == 0 || strExt.compareToIgnoreCase(".kar") == 0) 
							{
								return false;
							}
						}
					}
				}		
			}

			return true;
		}
		
		public void getMIDIList(ContentResolver CSolver)
		{
		    m_CGetMidFromMediaScan = new GetMidFromMediaScan();
		    m_CGetMidFromMediaScan.getList(CSolver);
		    m_arrDisplayName = m_CGetMidFromMediaScan.getDisplayName();
		}
		
		public int getFoldersCount()
		{
			// Throws if no scan has set m_arrDisplayName yet.
			return m_arrDisplayName.length;
		}
		
		public File getSelected()
		{
			return m_CSelectedFile;
		}
		
		//Event Handler
		@Override
		public void onItemClick(AdapterView<?> Adapter, View CView, int nPosition, long id)
		{
			// Any list other than the folder list is treated as the file list.
			if(Adapter.getId() == R.id.listViewQuickFolders)
			{
				getFileList(m_arrMidiFolders.get(nPosition).getFile());
				m_AdapterMidiFolders.setSelect(nPosition);
				m_AdapterMidiFolders.notifyDataSetChanged();				
			}
			else
			{
				// The position indexes m_arrMidiFiles directly, which matches the adapter because
				// the adapter was built from that same list.
				m_CSelectedFile = m_arrMidiFiles.get(nPosition).getFile() ;
				Utility.getInstance().playMIDI();
			}
			
		}
		
		/**
		 * Each path is paired with its display name before sorting so that sorting keeps them
		 * together. The sort compares names case-sensitively.
		 */
		public void showFolderList()
		{			
			m_arrMidiFolders = new ArrayList<MidiFileFolder>();
			for(int i=0;i<m_arrDisplayName.length;i++)
			{
				m_arrMidiFolders.add(new MidiFileFolder(new File(m_CGetMidFromMediaScan.getRealPath(i)), m_arrDisplayName[i]));
			}
			
			// Sort
		      Collections.sort(m_arrMidiFolders, new Comparator<MidiFileFolder>() 
		      					{
		          							@Override
		          							public int compare(MidiFileFolder CFirstFile, MidiFileFolder CSecondFile) 
		          							{
		          								return CFirstFile.getDisplayName().compareTo(CSecondFile.getDisplayName());
		          							}
		      					});

			
			m_AdapterMidiFolders = new InkiFileAdaptor(Utility.getInstance().getContext(), R.layout.midifolder,m_arrMidiFolders);
			m_ListViewFolders.setAdapter(m_AdapterMidiFolders);
		}
		
		/**
		 * Replaces the file list and its adapter on every call. A folder that cannot be listed
		 * gives an empty list.
		 */
		public void getFileList(File CStartFolder)
		{
			// create file array
			m_arrMidiFiles = new ArrayList<MidiFileFolder>();
			File[] CFileArray = CStartFolder.listFiles();
			if(CFileArray != null)
			{
				ArrayList<File> ar = new ArrayList<File>();
	
				for (int i = 0; i < CFileArray.length; i++) 
				{
					ar.add(CFileArray[i]);
				}
	
				// Sort
				Collections.sort(ar, new Comparator<File>()
				{
					@Override
					public int compare(File CFirstFile, File CNextFile) 
					{
						if (CFirstFile.isDirectory() && !CNextFile.isDirectory()) 
						{
							return -1;
						} 
						else if (!CFirstFile.isDirectory() && CNextFile.isDirectory()) 
						{
							return 1;
						} 
						else 
						{
							// Files end up in case-insensitive name order, for example "Ave.mid"
							// before "elise.mid".
							return CFirstFile.getName().compareToIgnoreCase(CNextFile.getName());
						}
					}
				});
	
				// keep only MIDI files
				for (int i = 0; i < ar.size(); i++) 
				{
					File CTempFile = ar.get(i);
					// Directories sorted to the front are dropped here, so only matching files
					// remain.
					if (!CTempFile.isDirectory()) 
					{
						if (CTempFile.getName().length() > 4)
						{
							String strExt = CTempFile.getName().substring(CTempFile.getName().length() - 4);
							if (strExt.compareToIgnoreCase(".mid") == 0 || strExt.compareToIgnoreCase("midi") == 0 || strExt.compareToIgnoreCase(".kar") == 0) 
							{
								m_arrMidiFiles.add(new MidiFileFolder(CTempFile));								
							}
						}
					}
				}
			}
			
			m_AdapterMidiFiles = new InkiFileAdaptor(Utility.getInstance().getContext(), R.layout.midilistentry,m_arrMidiFiles);
			m_ListViewFiles.setAdapter(m_AdapterMidiFiles);
		}	
}
