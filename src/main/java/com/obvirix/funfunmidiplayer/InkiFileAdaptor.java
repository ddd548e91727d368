/*
 * Renders MidiFileFolder entries as single-text rows, coloured by the entry kind. Entries that are
 * not folders are white on black. Folder entries are cyan on black, except the one whose file
 * object is the same as that of the entry at the selected position, which is yellow on dark blue.
 * setSelect only stores the position, so the highlight appears as rows are next drawn.
 */
package com.obvirix.funfunmidiplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class InkiFileAdaptor extends ArrayAdapter<MidiFileFolder> {
	private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;
	private ArrayList<MidiFileFolder> mList;
	/**
	 * -1 means nothing is selected.
	 */
	private int m_nPosition = -1;

	public InkiFileAdaptor(Context context, int resource, ArrayList<MidiFileFolder> list) {
		super(context, resource, list);
		mContext = context;
		mResource = resource;
		mList = list;

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		MidiFileFolder midiFileFolder = mList.get(position);
		// A recycled row is reused, and a new one is inflated only when none is supplied.
		if (v == null) {
			v = mInflater.inflate(mResource, null);
		}
		if (midiFileFolder != null) {
			TextView tv = v.findViewById(R.id.listViewFileName);
			tv.setText(midiFileFolder.getDisplayName());
			if (midiFileFolder.isFolder() == false) {
				tv.setBackgroundColor(Color.rgb(0, 0, 0));
				tv.setTextColor(Color.rgb(255, 255, 255));
			} else {
				// The bounds test makes a stale selected position ignored after the list shrinks.
				// The files are compared by reference, not by path.
				if (m_nPosition >= 0 && m_nPosition < mList.size() && midiFileFolder.getFile() == mList.get(m_nPosition).getFile()) {
					tv.setBackgroundColor(Color.rgb(0, 64, 128));
					tv.setTextColor(Color.rgb(240, 240, 100));
				} else {
					tv.setBackgroundColor(Color.rgb(0, 0, 0));
					tv.setTextColor(Color.rgb(0, 196, 255));
				}
			}
		}
		return v;
	}
	
	public void setSelect(int nPosition) {
		this.m_nPosition = nPosition; 
	}
}
