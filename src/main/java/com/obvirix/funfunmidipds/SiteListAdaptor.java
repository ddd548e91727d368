/*
 * Binds each SiteListData in the caller's list to a row from the given layout, and shows its
 * display name and link in two text views.
 */
package com.obvirix.funfunmidipds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obvirix.funfunmidiplayer.R;

import java.util.ArrayList;

public class SiteListAdaptor extends ArrayAdapter<SiteListData>
{
    private int mResource;
    private ArrayList<SiteListData> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public SiteListAdaptor( Context context, int resource, ArrayList<SiteListData> list )
    {
        super( context, resource, list );

        mContext = context;
        mResource = resource;
        mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override public View getView( int position, View convertView, ViewGroup parent )
    {
        // The list is the one SiteList adds to and removes from through this adapter, so positions
        // match the entries on screen.
        SiteListData item = mList.get( position );
        View view = convertView;

        // Only a fresh row is inflated; a recycled row already holds both text views.
        if ( view == null )
        {
            view = mInflater.inflate( mResource, null );
        }

        // A null entry leaves a recycled row showing the name and link of its last entry.
        if ( item != null )
        {
            TextView textDisplayTxt = view.findViewById( R.id.textViewDisplay );
            textDisplayTxt.setText( item.getDisplayName() );
            textDisplayTxt = view.findViewById( R.id.textViewSiteUrl );
            textDisplayTxt.setText( item.getLink() );
        }

        return view;
    }
}
