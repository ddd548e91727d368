/*
 * Collects a MIDI file and its title, ID, password and details from the upload screen and posts
 * them to the server's upload.php. The upload button runs checkInformation, then doUpload shows a
 * progress dialog and starts PDSUploadTask. That task reads the file path and the field texts
 * straight from the views, Base64-encodes the file, hashes "id_password" with Utility.getMD5Hash
 * and sends a multipart request. onPostExecute treats a reply body starting with "Yes" as success,
 * then refreshes the list and returns to it. The folder part takes whatever setListFolder last
 * stored.
 */
package com.obvirix.funfunmidipds;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.obvirix.funfunmidiplayer.DialogFileSelect;
import com.obvirix.funfunmidiplayer.MainActivity;
import com.obvirix.funfunmidiplayer.R;
import com.obvirix.funfunmidiplayer.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PDSUpload implements View.OnClickListener
{
    private MainActivity m_MainActivity;
    private PDSControl m_PDSControl;

    private Button m_ButtonAttach;
    private Button m_ButtonReturn;
    private Button m_ButtonUpload;
    private EditText m_EditTitle;
    private EditText m_EditID;
    private EditText m_EditPassword;
    private EditText m_EditDetail;
    private TextView m_TextAttachedfile;
    /**
     * Target folder for the upload, set by setListFolder and sent as the "folder" part.
     */
    private String m_StrFolder;
    private ProgressDialog m_Progress;

    public PDSUpload( MainActivity activity, PDSControl c )
    {
        m_PDSControl = c;
        m_MainActivity = activity;

        m_ButtonAttach      = m_MainActivity.findViewById( R.id.button_pds_upload_attach );
        m_ButtonReturn      = m_MainActivity.findViewById( R.id.button_pds_upload_return );
        m_ButtonUpload      = m_MainActivity.findViewById( R.id.button_pds_upload_upload );
        m_EditTitle         = m_MainActivity.findViewById( R.id.edittext_pds_upload_title );
        m_EditID            = m_MainActivity.findViewById( R.id.edittext_pds_upload_id );
        m_EditPassword      = m_MainActivity.findViewById( R.id.edittext_pds_upload_password );
        m_EditDetail        = m_MainActivity.findViewById( R.id.edittext_pds_upload_detail );
        m_TextAttachedfile  = m_MainActivity.findViewById( R.id.textview_pds_upload_filename );

        m_ButtonAttach.setOnClickListener( this );
        m_ButtonReturn.setOnClickListener( this );
        m_ButtonUpload.setOnClickListener( this );
        // Tapping the file name text opens the picker, just as the attach button does.
        m_TextAttachedfile.setOnClickListener( this );

        m_Progress = new ProgressDialog( m_MainActivity );
        m_Progress.setTitle( "" );
        m_Progress.setMessage( "Uploading..." );
        m_Progress.setIndeterminate( true );
        m_Progress.setCancelable( true );
    }

    @Override public void onClick( View v )
    {
        if ( v == m_ButtonReturn )
        {
            m_PDSControl.showList();
        }
        else if ( v == m_ButtonAttach || v == m_TextAttachedfile )
        {
            attachFile();
        }
        else if ( v == m_ButtonUpload )
        {
            if ( checkInformation() )
            {
                doUpload();
            }
        }
    }

    private void attachFile()
    {
        // The picker starts under external storage and lists only .mid, .midi and .kar files.
        // Choosing a file only stores its absolute path in the text view. That text is both the
        // "file attached" test in checkInformation and the path the upload task opens.
        File rootPath = new File( Environment.getExternalStorageDirectory() + "//DIR//" );
        String[] exts = { ".mid", ".midi", ".kar" };
        final DialogFileSelect filePicker = new DialogFileSelect( m_MainActivity, rootPath, exts );
        filePicker.addFileListener( new DialogFileSelect.FileSelectedListener()
        {
            public void fileSelected( final File file )
            {
                m_TextAttachedfile.setText( file.getAbsolutePath() );
            }
        } );
        filePicker.showDialog();
    }

    /**
     * Empties every field, including the attached path, so checkInformation refuses an upload
     * until a new file is picked.
     */
    public void clear()
    {
        m_EditTitle.setText( "" );
        m_EditID.setText( "" );
        m_EditPassword.setText( "" );
        m_EditDetail.setText( "" );
        m_TextAttachedfile.setText( "" );
    }

    private boolean checkInformation()
    {
        // An empty value in any of the five fields blocks the upload. The length test does not
        // trim, so text made only of spaces passes here.
        if ( m_EditTitle.getText().length() == 0 ||
            m_EditID.getText().length() == 0 ||
            m_EditPassword.getText().length() == 0 ||
            m_EditDetail.getText().length() == 0  ||
            m_TextAttachedfile.getText().length() == 0 )
        {
            Utility.getInstance().showTextLong( "Fill the title, id, password and details and attach a file to upload." );
            return false;
        }
        return true;
    }

    private void doUpload()
    {
        m_Progress.show();
        new PDSUploadTask().execute();
    }

    public void setListFolder( String folder )
    {
        m_StrFolder = folder;
    }

    public class PDSUploadTask extends AsyncTask<String, Integer, String>
    {
        @Override protected String doInBackground( String... params )
        {
            try
            {
                // Any IOException returns its text, which does not start with "Yes", so
                // onPostExecute shows the upload error.
                String base64Contents = "";
                try
                {
                    File selectedFile = new File( m_TextAttachedfile.getText().toString() );
                    FileInputStream streamIn = new FileInputStream( selectedFile );
                    // The buffer is sized from the file length, cast to int, and the whole file is
                    // Base64-encoded into one string part.
                    byte[] bytes = new byte[ (int) selectedFile.length() ];
                    streamIn.read( bytes );
                    base64Contents = HttpRequest.Base64.encodeBytes( bytes );
                    streamIn.close();
                }
                catch ( IOException e )
                {
                    return e.toString();
                }

                // The password is never sent as typed; only the hash of ID and password joined by
                // "_" is sent. For example, ID "user1" and password "pw" are hashed as "user1_pw".
                // Both are trimmed first, so spaces around either value give the same hash.
                String strPassword = m_EditID.getText().toString().trim() + "_" +
                    m_EditPassword.getText().toString().trim();
                String pass = Utility.getMD5Hash( strPassword );

                final HttpRequest request = HttpRequest.post( m_PDSControl.getServerAddress() + "/upload.php" );
                request.part( "folder", m_StrFolder );
                request.part( "title", m_EditTitle.getText().toString() );
                request.part( "id", m_EditID.getText().toString() );
                request.part( "pass", pass );
                request.part( "detail", m_EditDetail.getText().toString() );
                // Only the file's name goes in this part, not its full path.
                request.part( "filename", new File( m_TextAttachedfile.getText().toString() ).getName() );
                request.part( "file", base64Contents );

                // ok() is true only for HTTP 200. Any other status returns "connected but ...",
                // which onPostExecute reports as an error.
                if ( request.ok() )
                {
                    return request.body();
                }

                return "connected but ...";
            }
            catch ( HttpRequest.HttpRequestException exception )
            {
                return exception.toString();
            }
        }

        @Override protected void onProgressUpdate( Integer... progress )
        {
        }

        @Override protected void onPostExecute( String result )
        {
            m_Progress.hide();

            if ( result != null )
            {
                // Success depends only on the reply body starting with "Yes"; every other text,
                // such as an exception message, counts as a failure.
                if ( result.startsWith( "Yes" ) )
                {
                    Utility.getInstance().showTextLong( "Succesfully uploaded." );
                    // The list is refreshed before it is shown, so the new upload can appear when
                    // the screen returns.
                    m_PDSControl.refreshPDSList();
                    m_PDSControl.showList();
                }
                else
                {
                    Utility.getInstance().showTextLong( "Error on uploading." );
                }
            }
            else
            {
                Utility.getInstance().showTextLong( "Error on uploading." );
            }
        }
    }
}
