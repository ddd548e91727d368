/*
 * Binds each PDSListList in the caller's list to a row inflated from the given layout, and shows
 * the entry's title and uploader ID in two text views.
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

public class PDSListListAdaptor extends ArrayAdapter<PDSListList>
{
    private int mResource;
    private ArrayList<PDSListList> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public PDSListListAdaptor(Context context, int resource, ArrayList<PDSListList> list)
    {
        super( context, resource, list );

        mContext = context;
        mResource = resource;
        mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override public View getView( int position, View convertView, ViewGroup parent )
    {
        // The item comes from the same list the base adapter was given, so a position means the
        // same entry in both, and rows show whatever that list holds when they are drawn.
        PDSListList item = mList.get( position );
        View view = convertView;

        // A recycled row already has the inflated layout, so only a fresh row is inflated before
        // its text views are filled.
        if ( view == null )
        {
            view = mInflater.inflate( mResource, null );
        }

        // A null entry leaves the row as it was, which on a recycled row is the text of its last
        // entry.
        if ( item != null )
        {
            TextView textDisplayTxt = view.findViewById( R.id.listViewPDSList );
            textDisplayTxt.setText( item.getTitle() );
            textDisplayTxt = view.findViewById( R.id.listViewPDSListID );
            textDisplayTxt.setText( item.getUploaderID() );
        }

        return view;
    }
}
