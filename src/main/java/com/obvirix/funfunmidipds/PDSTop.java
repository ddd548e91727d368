/*
 * Shows the server's top-level folders and opens a folder's file list when one is tapped. loadList
 * downloads "lst.dat" from the server address in the background only while the list is still
 * empty. The loader's onPostExecute turns each "folder,display name" line into a PDSTopList and
 * redraws the list once. The list, its adapter and the progress dialog are shared between the
 * click handlers and the loader. A tap passes the folder to PDSControl, then shows and loads that
 * folder's list, in that order.
 */
package com.obvirix.funfunmidipds;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.github.kevinsawicki.http.HttpRequest;
import com.obvirix.funfunmidiplayer.MainActivity;
import com.obvirix.funfunmidiplayer.R;
import com.obvirix.funfunmidiplayer.Utility;

import java.util.ArrayList;

public class PDSTop implements View.OnClickListener, android.widget.AdapterView.OnItemClickListener
{
    private MainActivity m_MainActivity;
    private PDSControl m_PDSControl;
    private Button m_ButtonHome;
    /**
     * The adapter was built on this same list, so rows are appended here and an index from a click
     * can be read straight from it.
     */
    private ArrayList<PDSTopList> m_ListPDSTop = new ArrayList<PDSTopList>();
    private ProgressDialog m_Progress;

    private PDSTopListAdaptor m_AdapterPDSTop;
    private ListView m_ListViewTop;

    public PDSTop( MainActivity activity, PDSControl c )
    {
        m_MainActivity = activity;
        m_PDSControl = c;
        m_ButtonHome = m_MainActivity.findViewById( R.id.button_pds_top_to_home );
        m_ListViewTop = m_MainActivity.findViewById( R.id.list_pds_top_list );
        m_ButtonHome.setOnClickListener( this );

        m_AdapterPDSTop = new PDSTopListAdaptor( Utility.getInstance().getContext(), R.layout.pds_top_list, m_ListPDSTop );
        m_ListViewTop.setAdapter( m_AdapterPDSTop );
        m_ListViewTop.setOnItemClickListener( this );

        m_Progress = new ProgressDialog( m_MainActivity );
        m_Progress.setTitle( "Wait..." );
        m_Progress.setMessage( "List downloading..." );
        m_Progress.setIndeterminate( true );
        m_Progress.setCancelable( true );
    }

    public void loadList()
    {
        // Once any row is loaded, later calls do nothing. A failed download leaves the list empty,
        // so the next call tries again.
        if ( m_ListPDSTop.size() == 0 )
        {
            m_Progress.show();
            new PDSTopListLoader().execute( m_PDSControl.getServerAddress() + "/lst.dat" );
        }
    }

    @Override public void onClick( View v )
    {
        if ( v == m_ButtonHome )
        {
            m_MainActivity.showStartup();
        }
    }

    @Override public void onItemClick( AdapterView<?> parent, View v, int position, long id )
    {
        // The folder, not the display name, decides which list PDSControl loads next.
        m_PDSControl.setListFolder( m_ListPDSTop.get( position ).getFolder() );
        m_PDSControl.showList();
        m_PDSControl.loadListList();
    }

    public class PDSTopListLoader extends AsyncTask<String, Integer, String>
    {
        @Override protected String doInBackground( String... param )
        {
            String downloadedString = null;

            try
            {
                // param[0] is the URL that loadList builds from the server address.
                HttpRequest httpRequest = HttpRequest.get( param[ 0 ] );
                if ( httpRequest.ok() )
                {
                    downloadedString = httpRequest.body();
                    publishProgress( downloadedString.length() );
                }
            }
            catch ( HttpRequest.HttpRequestException exception )
            {
                return null;
            }

            // Null stands for a failure, whether the status was not OK or an HttpRequestException
            // was thrown; onPostExecute reports both as a connection problem.
            return downloadedString;
        }

        @Override protected void onProgressUpdate( Integer... progress )
        {
        }

        @Override protected void onPostExecute( String result )
        {
            m_Progress.hide();

            if ( result != null )
            {
                // Lines are split on the device's line separator, then on commas. Lines with fewer
                // than two fields, such as a blank line, are skipped, and any fields after the
                // second are dropped. For example, "jazz,Jazz Songs" gives folder "jazz" with the
                // shown name "Jazz Songs".
                String[] lines = result.split( System.getProperty( "line.separator" ) );
                for ( int i = 0; i < lines.length; ++i )
                {
                    String fields[] = lines[ i ].split( "," );
                    if ( fields.length > 1 )
                    {
                        m_ListPDSTop.add( new PDSTopList( fields[ 0 ], fields[1] ) );
                    }
                }

                // The adapter is notified once, after every line has been added, so the list
                // redraws in one pass.
                m_AdapterPDSTop.notifyDataSetChanged();
            }
            else
            {
                Utility.getInstance().showTextLong( "Cannot get the list.\r\nCheck your internet connection." );
            }
        }
    }
}
