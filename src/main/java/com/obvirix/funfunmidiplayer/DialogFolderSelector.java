/*
 * Shows a dialog for choosing a folder. chooseDirectory resolves a starting folder, builds the
 * dialog around an adapter over m_arrNames, and opens the folder. After that, openFolder refills
 * the names on each tap and keeps m_CurrentFolder as the folder shown. Only names are kept, so
 * each tap rebuilds its File from m_CurrentFolder. OK reports that folder. New folder makes a
 * folder inside it and then calls chooseDirectory, which builds a fresh adapter and dialog.
 */
package com.obvirix.funfunmidiplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A dialog that walks the folder tree: ".." goes up, a folder name goes in, OK hands the folder
 * shown to the listener as an absolute path, and New folder makes a folder inside it.
 */
public class DialogFolderSelector {

	public interface ChosenDirectoryListener {
		void onChosenDir(String chosenDir);
	}

	private Context m_Context;
	private String m_StrStartFolder;
	private ChosenDirectoryListener m_Listener;
	/**
	 * The button is added only while the dialog is built, so this flag must be set before
	 * chooseDirectory.
	 */
	private boolean m_bNewFolderEnabled = true;

	private File m_CurrentFolder;
	private ArrayList<String> m_arrNames = new ArrayList<String>();
	private ArrayAdapter<String> m_Adapter;
	private AlertDialog m_Dialog;

	public DialogFolderSelector(Context context, String startFolder, ChosenDirectoryListener listener) {
		m_Context = context;
		m_StrStartFolder = startFolder;
		m_Listener = listener;
	}

	public void setNewFolderEnabled(boolean bEnabled) {
		m_bNewFolderEnabled = bEnabled;
	}

	/**
	 * An empty or missing dir opens at the start folder, and a missing start folder at the
	 * storage root.
	 */
	public void chooseDirectory(String dir) {
		File folder = new File(dir);
		// The empty check comes first, and a path that is not a directory, such as a plain file,
		// also falls back.
		if (dir.length() == 0 || !folder.isDirectory())
			folder = new File(m_StrStartFolder);
		if (!folder.isDirectory())
			folder = Environment.getExternalStorageDirectory();

		// Each call makes a new adapter and dialog over the same m_arrNames list, which openFolder
		// then clears and refills.
		m_Adapter = new ArrayAdapter<String>(m_Context, android.R.layout.simple_list_item_1, m_arrNames);
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context)
				.setTitle(folder.getAbsolutePath())
				.setAdapter(m_Adapter, null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The listener gets the folder being shown, not a tapped row, because taps
						// only move between folders.
						m_Listener.onChosenDir(m_CurrentFolder.getAbsolutePath());
					}
				})
				.setNegativeButton("Cancel", null);
		if (m_bNewFolderEnabled) {
			builder.setNeutralButton("New folder", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					askNewFolder();
				}
			});
		}
		m_Dialog = builder.create();
		m_Dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = m_arrNames.get(position);
				// The ".." row exists only when the parent is non-null, so getParentFile here does
				// not return null.
				openFolder(name.equals("..") ? m_CurrentFolder.getParentFile() : new File(m_CurrentFolder, name));
			}
		});
		openFolder(folder);
		m_Dialog.show();
	}

	private void openFolder(File folder) {
		m_CurrentFolder = folder;
		m_arrNames.clear();
		// At the filesystem root there is no ".." row.
		if (folder.getParentFile() != null)
			m_arrNames.add("..");
		// A folder that cannot be read gives null here and shows at most "..".
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				// Files are skipped, so only folders can be entered.
				if (file.isDirectory())
					m_arrNames.add(file.getName());
			}
		}
		m_Adapter.notifyDataSetChanged();
		m_Dialog.setTitle(folder.getAbsolutePath());
	}

	/**
	 * The new folder is made inside the one shown, and the selector opens again in it.
	 */
	private void askNewFolder() {
		final EditText input = new EditText(m_Context);
		new AlertDialog.Builder(m_Context)
				.setTitle("New folder name")
				.setView(input)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The name is trimmed. An empty name resolves to the current folder
						// itself, which already exists, so mkdir fails and the message is shown.
						File folder = new File(m_CurrentFolder, input.getText().toString().trim());
						// mkdir makes one level only and returns false if the folder exists or
						// cannot be made.
						if (folder.mkdir())
							chooseDirectory(folder.getAbsolutePath());
						else
							Utility.getInstance().showText("Cannot make the folder.");
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}
}
