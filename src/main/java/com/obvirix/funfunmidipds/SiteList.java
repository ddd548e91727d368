/*
 * Keeps the list of MIDI sites: a fixed built-in entry at position 0, followed by user sites saved
 * in the "Site List" SharedPreferences. The constructor fills the adapter through loadSiteList.
 * Every add or delete then calls saveSiteList, which rewrites the count and the numbered keys from
 * the adapter's contents. Tapping entry 0 opens the built-in server screen through PDSControl,
 * tapping any other entry opens its URL in another app, and a long press offers to delete a user
 * site.
 */
package com.obvirix.funfunmidipds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirix.funfunmidiplayer.MainActivity;
import com.obvirix.funfunmidiplayer.R;
import com.obvirix.funfunmidiplayer.Utility;

import java.util.ArrayList;

public class SiteList implements
    View.OnClickListener,
    android.widget.AdapterView.OnItemClickListener,
    android.widget.AdapterView.OnItemLongClickListener
{
    private MainActivity m_MainActivity;
    private PDSControl m_PDSControl;

    private Button m_ButtonAdd;
    /**
     * The adapter adds and removes on this same list, so onItemClick can read an entry by its row
     * position.
     */
    private ArrayList<SiteListData> m_ListSites = new ArrayList<SiteListData>();

    private SiteListAdaptor m_AdapterSiteList;
    private ListView m_ListViewSite;

    public SiteList( MainActivity activity, PDSControl c )
    {
        m_MainActivity = activity;
        m_PDSControl    = c;
        m_ButtonAdd     = m_MainActivity.findViewById( R.id.button_site_add );
        m_ListViewSite  = m_MainActivity.findViewById( R.id.list_midi_sites );

        m_ButtonAdd.setOnClickListener( this );

        m_AdapterSiteList = new SiteListAdaptor( Utility.getInstance().getContext(), R.layout.site_list_list, m_ListSites );

        // The adapter is filled before it is attached to the ListView.
        loadSiteList();

        m_ListViewSite.setAdapter( m_AdapterSiteList );
        m_ListViewSite.setOnItemClickListener( this );
        m_ListViewSite.setOnItemLongClickListener( this );
    }

    private void loadSiteList()
    {
        m_AdapterSiteList.add( new SiteListData( "Fun Fun Midi Site", "fun fun midi built-in site" ) );
        SharedPreferences preferences = Utility.getInstance().getContext().getSharedPreferences( "Site List", Context.MODE_PRIVATE );
        // -1 means the list has never been saved; a saved 0 means no user sites. Deleting every
        // user site therefore saves 0, and the two default sites do not come back.
        int count = preferences.getInt( "nCount", -1 );
        if ( count == -1 )  // no site list found
        {
            // The defaults are saved at once, so the next start finds nCount 2 and loads them from
            // preferences.
            m_AdapterSiteList.add( new SiteListData( "FreeMidi.org", "https://freemidi.org" ) );
            m_AdapterSiteList.add( new SiteListData( "ClassicalArchives", "http://www.classicalarchives.com/midi.html" ) );
            saveSiteList();
        }
        else if ( count > 0 )
        {
            for ( int i = 0; i < count; ++i )
            {
                // Keys are numbered from 1 because adapter position 0 is the built-in site. For
                // example, nCount 2 reads site_name1/site_url1 and site_name2/site_url2 into
                // positions 1 and 2.
                String nameKey  = String.format( "site_name%d", i + 1 );
                String urlKey   = String.format( "site_url%d", i + 1 );
                // A missing key falls back to the key's own text, for example "site_name1".
                String name = preferences.getString( nameKey, nameKey );
                String url  = preferences.getString( urlKey, urlKey );
                m_AdapterSiteList.add( new SiteListData( name, url ) );
            }
        }
    }

    void saveSiteList()
    {
        SharedPreferences preferences = Utility.getInstance().getContext().getSharedPreferences( "Site List", Context.MODE_PRIVATE );
        int count = m_AdapterSiteList.getCount();
        SharedPreferences.Editor editor = preferences.edit();
        // The saved count leaves out the built-in entry: an adapter holding 3 entries saves nCount
        // 2.
        editor.putInt( "nCount", count - 1 );   // minus fun fun midi site
        if ( count > 1 )    // 1 is fun fun site
        {
            // Adapter position i is written under key suffix i, so the remaining sites are
            // numbered 1 to count-1 with no gaps. Keys above the new count stay in preferences,
            // but loadSiteList reads only up to nCount.
            for ( int i = 1; i < count; ++i )
            {
                String nameKey  = String.format( "site_name%d", i );
                String urlKey   = String.format( "site_url%d", i );

                SiteListData data = m_AdapterSiteList.getItem( i );
                editor.putString( nameKey, data.getDisplayName() );
                editor.putString( urlKey, data.getLink() );
            }
        }

        // commit writes the preferences before returning.
        editor.commit();
    }

    void addSiteToList( final String name, final String url )
    {
        m_AdapterSiteList.add( new SiteListData( name, url ) );
        saveSiteList();
    }

    @Override public void onClick( View view )
    {
        if ( view == m_ButtonAdd )
        {
            LayoutInflater factory = LayoutInflater.from( m_MainActivity );
            final View inputView = factory.inflate( R.layout.layout_site_input, null );
            final EditText input1 = inputView.findViewById( R.id.inputName );
            final EditText input2 = inputView.findViewById( R.id.inputUrl );
            input1.setText( "", TextView.BufferType.EDITABLE );  //EditText Name
            input2.setText( "", TextView.BufferType.EDITABLE );  //EditText Url

            final AlertDialog.Builder alert = new AlertDialog.Builder( m_MainActivity );

            alert.setIcon( R.drawable.full ).setTitle( "Add your favorite midi site" ).setView( inputView )
                .setPositiveButton( "Add", new DialogInterface.OnClickListener()
                {
                    @Override public void onClick( DialogInterface dialog, int whichButton )
                    {
                        // Name and URL are saved as typed, even if empty; a scheme is added only
                        // when the site is opened.
                        addSiteToList( input1.getText().toString(), input2.getText().toString() );
                    }
                } )
                .setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
                {
                    @Override public void onClick( DialogInterface dialog, int whichButton )
                    {
                        return;
                    }
                } );

            alert.show();
        }
    }

    @Override public void onItemClick( AdapterView<?> parent, View v, int position, long id )
    {
        // Position 0 is always the built-in site, because loadSiteList adds it first and a long
        // press refuses to delete it.
        if ( position == 0 )    // fun fun site
        {
            m_PDSControl.showTop();
        }
        else
        {
            String url = m_ListSites.get( position ).getLink();
            if ( ! url.startsWith( "http://" ) && ! url.startsWith( "https://" ) )
            {
                url = "http://" + url;
            }
            Uri webPage = Uri.parse( url );
            Intent intent = new Intent( Intent.ACTION_VIEW, webPage );
            // If no installed app can open the link, the tap does nothing.
            if ( intent.resolveActivity( m_MainActivity.getPackageManager() ) != null )
            {
                m_MainActivity.startActivity(intent);
            }
        }
    }

    @Override public boolean onItemLongClick( AdapterView<?> parent, View v, final int position, long id )
    {
        if ( position == 0 )    // fun fun midi site
        {
            Utility.getInstance().showTextLong( "You cannot delete the site." );
            // Returning true consumes the long press, so it is not also handled as a tap.
            return true;
        }

        new AlertDialog.Builder( m_MainActivity )
            .setTitle( "Delete the site" )
            .setPositiveButton( "Delete", new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int whichButton )
            {
                // The position is captured when the long press happens. After the removal,
                // saveSiteList renumbers the keys so the stored sites stay contiguous.
                m_AdapterSiteList.remove( m_AdapterSiteList.getItem( position ) );
                m_AdapterSiteList.notifyDataSetChanged();
                saveSiteList();
                dialog.dismiss();
            }
        } )
            .setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int whichButton )
            {
                dialog.dismiss();
            }
        } )
            .setMessage( "Do you want to delete the site?" )
            .show();

        return true;
    }
}
