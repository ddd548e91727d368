/*
 * Binds each PDSTopList in the caller's list to a row from the given layout and shows only its
 * display name. The folder stays out of the row; PDSTop reads it from the list when the row is
 * tapped.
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

public class PDSTopListAdaptor extends ArrayAdapter<PDSTopList>
{
    private int mResource;
    private ArrayList<PDSTopList> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    public PDSTopListAdaptor( Context context, int resource, ArrayList<PDSTopList> list )
    {
        super( context, resource, list );
        mContext = context;
        mResource = resource;
        mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    @Override public View getView( int position, View convertView, ViewGroup parent )
    {
        // The list is the one passed to the base adapter, so position picks the same entry the
        // ListView counts.
        PDSTopList item = mList.get( position );
        View view = convertView;

        // Only a fresh row is inflated; a recycled one already holds the text view.
        if ( view == null )
        {
            view = mInflater.inflate( mResource, null );
        }

        // A null entry leaves a recycled row showing its last text.
        if ( item != null )
        {
            TextView textDisplayTxt = view.findViewById( R.id.listViewPDSTop );
            textDisplayTxt.setText( item.getDisplayName() );
        }

        return view;
    }
}
