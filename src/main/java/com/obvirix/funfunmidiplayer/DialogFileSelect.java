/*
 * Shows a dialog for picking one file by walking folders. m_arrFiles and m_arrNames are refilled
 * together by openFolder, so a row's position indexes both, and the adapter shows m_arrNames
 * directly. showDialog builds the adapter and dialog first, because openFolder uses both to
 * refresh the rows and the title.
 */
package com.obvirix.funfunmidiplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A dialog that lists "..", the folders and the files with one of the given extensions (in any
 * case). A folder tap opens it; a file tap hands the file to the listeners and closes.
 */
public class DialogFileSelect {

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	private Activity m_Activity;
	private File m_CurrentPath;
	private String[] m_arrExtensions;
	private ArrayList<FileSelectedListener> m_Listeners = new ArrayList<FileSelectedListener>();
	private ArrayList<File> m_arrFiles = new ArrayList<File>();
	private ArrayList<String> m_arrNames = new ArrayList<String>();
	private ArrayAdapter<String> m_Adapter;
	private AlertDialog m_Dialog;

	/**
	 * A start path that does not exist falls back to the storage root.
	 */
	public DialogFileSelect(Activity activity, File startPath, String[] extensions) {
		m_Activity = activity;
		// isDirectory is false both for a missing path and for a plain file, so either one falls
		// back.
		m_CurrentPath = startPath.isDirectory() ? startPath : Environment.getExternalStorageDirectory();
		m_arrExtensions = extensions;
	}

	public void addFileListener(FileSelectedListener listener) {
		m_Listeners.add(listener);
	}

	public void showDialog() {
		// The adapter wraps m_arrNames itself, so openFolder's clear and add calls show up once it
		// notifies the adapter.
		m_Adapter = new ArrayAdapter<String>(m_Activity, android.R.layout.simple_list_item_1, m_arrNames);
		m_Dialog = new AlertDialog.Builder(m_Activity)
				.setTitle(m_CurrentPath.getAbsolutePath())
				.setAdapter(m_Adapter, null)
				.setNegativeButton("Cancel", null)
				.create();
		// With a null item listener on the builder, this listener handles row taps, so a folder
		// tap leaves the dialog open and only the file branch below closes it.
		m_Dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the parent folder whenever one exists, because openFolder adds it
				// before the folder's own entries.
				File file = m_arrFiles.get(position);
				if (file.isDirectory()) {
					openFolder(file);
				} else {
					// Every listener gets the file, in the order they were added, before the
					// dialog closes.
					for (FileSelectedListener listener : m_Listeners)
						listener.fileSelected(file);
					m_Dialog.dismiss();
				}
			}
		});
		openFolder(m_CurrentPath);
		m_Dialog.show();
	}

	private void openFolder(File folder) {
		m_CurrentPath = folder;
		m_arrFiles.clear();
		m_arrNames.clear();
		// At the filesystem root getParentFile is null, so no ".." row is shown there.
		if (folder.getParentFile() != null) {
			m_arrFiles.add(folder.getParentFile());
			m_arrNames.add("..");
		}
		// listFiles gives null for an unreadable folder, which then shows only "..".
		File[] files = folder.listFiles();
		if (files != null) {
			// Sorting by path mixes folders and files in name order instead of grouping them.
			Arrays.sort(files);
			for (File file : files) {
				// Folders are always listed, whatever their names end with.
				if (file.isDirectory() || hasExtension(file.getName())) {
					m_arrFiles.add(file);
					m_arrNames.add(file.getName());
				}
			}
		}
		m_Adapter.notifyDataSetChanged();
		m_Dialog.setTitle(folder.getAbsolutePath());
	}

	private boolean hasExtension(String name) {
		for (String extension : m_arrExtensions) {
			// Extensions are plain suffixes, so "song.MID" matches ".mid", and an extension given
			// without its dot would also match longer endings.
			if (name.toLowerCase().endsWith(extension.toLowerCase()))
				return true;
		}
		return false;
	}
}
