/*
 * Copies the bundled sample MIDI assets into a "samples" folder under the app's cache directory
 * and lists that folder's files in a ListView. getFileList must run before any row can be tapped,
 * because onItemClick indexes into the list it builds. Tapping a row records the chosen file and
 * then asks Utility to play, so getSelected returns that file when playback starts.
 */
package com.obvirix.funfunmidiplayer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SampleListViewControl implements AdapterView.OnItemClickListener {
    private ListView m_CMainListView;
    /**
     * One entry per file found in the samples folder, in listing order; a row position from the
     * adapter indexes straight into it.
     */
    private ArrayList<MidiFileFolder> mListMidi;
    private InkiFileAdaptor mMidiAdapter;
    /**
     * Stays null until the first row tap.
     */
    private File m_CSelectedFile;

    public SampleListViewControl( ListView ListView ) {
        m_CMainListView = ListView;
    }

    public File getSelected() { return m_CSelectedFile; }
    public void onItemClick( AdapterView<?> admView, View view, int nIndex, long lID ) {
        // nIndex is the row position, which matches mListMidi because the adapter was built from
        // this same list.
        m_CSelectedFile = mListMidi.get( nIndex ).getFile();
        Utility.getInstance().playMIDI();
    }

    public void getFileList() {
        File cacheDir = Utility.getInstance().getContext().getCacheDir();
        // The copy runs first so the folder exists and holds the samples before it is listed.
        checkAndCopySampleFile( cacheDir );
        mListMidi = new ArrayList<>();
        // Every file in the folder is listed, not only the copied samples; the order is whatever
        // listFiles returns.
        File[] listFiles = new File( cacheDir + "/samples").listFiles();
        for ( int nIx = 0; nIx < listFiles.length; ++nIx) {
            MidiFileFolder CMidiHolder = new MidiFileFolder( listFiles[ nIx ] );
            mListMidi.add( CMidiHolder );
        }

        mMidiAdapter = new InkiFileAdaptor( Utility.getInstance().getContext(), R.layout.midilistentry, mListMidi );
        m_CMainListView.setAdapter( mMidiAdapter );
    }

    private void checkAndCopySampleFile( File fCache ) {
        File fSample = new File( fCache + "/samples");
        // FileOutputStream cannot create missing parent folders, so the folder is made here;
        // mkdirs returns false when it already exists, and that result is not checked.
        fSample.mkdirs();
        checkAndCopy( fCache, "samples/Bach-WellTemperedClavier1.mid" );
        checkAndCopy( fCache, "samples/Beethoven-ForElise.mid" );
        checkAndCopy( fCache, "samples/Beethoven-Moonlight.mid" );
        checkAndCopy( fCache, "samples/Beethoven-Pathetique.mid" );
        checkAndCopy( fCache, "samples/Mozart-RondoAllaTurca.mid" );
    }

    private void checkAndCopy( File fCache, String strName ) {
        File fTarget = new File( fCache, strName );
        // A file that already exists is never copied again, so each sample is copied once for as
        // long as the cache keeps it.
        if ( !fTarget.exists() ) {
            InputStream         is = null;
            OutputStream        os = null;

            try {
                is = Utility.getInstance().getContext().getAssets().open( strName );
                os = new FileOutputStream( fTarget );
                copyFile( is, os );
            } catch ( IOException e ) {
                // A failed copy deletes the target so a partial file is not kept and the next call
                // tries the copy again.
                fTarget.delete();
            } finally {
                // Each stream is closed in its own try, so an error closing one does not stop the
                // other from closing.
                if ( is != null ) {
                    try {
                        is.close();
                    } catch ( IOException e ) {
                        // do nothing
                    }
                }

                if ( os != null ) {
                    try {
                        os.close();
                    } catch ( IOException e ) {
                        // do nothing
                    }
                }
            }
        }
    }

    private void copyFile( InputStream in, OutputStream out) throws IOException {
        byte[]  buffer = new byte[ 1024 ];
        int     nRead;

        // read returns -1 at end of stream, and only nRead bytes are written because the last
        // chunk can be shorter than 1024.
        while ( ( nRead = in.read( buffer ) ) != -1 )
            out.write( buffer, 0, nRead );
    }
}
