/*
 * Shows one entry picked from the list screen, loads its detail text from the server, and lets the
 * user download the song file or delete the entry with a password. PDSControl first passes in the
 * folder through setListFolder and the chosen entry through setDetailFolder. loadDetail then
 * fetches the detail file: its first line is kept as the delete hash and the remaining lines are
 * shown as text. Delete asks for a password, hashes it together with the uploader, compares the
 * result with that stored hash, and posts the delete request only on a match. Download checks for
 * an existing local file, streams the server file into the download path with a progress bar, and
 * then offers to play it.
 */
package com.obvirix.funfunmidipds;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.obvirix.funfunmidioption.Option;
import com.obvirix.funfunmidiplayer.MainActivity;
import com.obvirix.funfunmidiplayer.R;
import com.obvirix.funfunmidiplayer.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Receives clicks from the return, delete and download buttons, and holds the state that the three
 * background tasks read when they finish.
 */
public class PDSDetail implements View.OnClickListener {

    /**
     * Fetches the detail file at the URL in param[0] and fills the detail view; the first line of
     * the body becomes m_StrPassword, which doDeleteFile later compares against.
     */
    public class PDSTopDetailLoader extends AsyncTask<String, Integer , String> {
        @Override
        protected String doInBackground(String... param) {
            // Stays null on a non-OK status or a request exception, and onPostExecute treats null
            // as a failed load.
            String strResult = null;

            try {
                HttpRequest r = HttpRequest.get(param[0]);
                if(r.ok() ) {
                    strResult = r.body();
                    publishProgress(strResult.length());
                }
            } catch (HttpRequest.HttpRequestException e) {
                // result stays null
            }

            return strResult;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The loading dialog is hidden on every outcome, success or failure.
            m_Progress.hide();
            if( result != null) {
                String[] allLine;
                // Splits on the platform line separator; the trim on the first line also drops a
                // trailing carriage return that a CRLF body would leave.
                allLine = result.split(System.getProperty("line.separator"));
                if(allLine.length >= 1) {
                    // Title, uploader and filename come from the list entry, not from the detail
                    // body; doDeleteFile later reads the uploader text set here back as part of
                    // its hash input.
                    m_TextTitle.setText(m_PDSListList.getTitle());
                    m_TextUploader.setText(m_PDSListList.getUploaderID());
                    m_TextFilename.setText(m_PDSListList.getRealFilename());

                    if(allLine.length > 0 ) {
                        m_StrPassword = allLine[0].trim();
                        String strDetail = "";
                        // Remaining lines are rejoined with CRLF; with a newline separator, the
                        // body "h\nA\nB" gives password "h" and detail "A\r\nB\r\n".
                        for(int i=1; i < allLine.length; i++) {
                            strDetail += allLine[i];
                            strDetail += "\r\n";
                        }
                        m_TextDetail.setText(strDetail);
                    } else {
                        m_StrPassword = "Error";
                        m_TextDetail.setText("Error on loading.");
                    }
                }

            } else {
                // A null hash makes the equalsIgnoreCase check in doDeleteFile return false, so a
                // later delete is refused.
                m_StrPassword = null;
                Utility.getInstance().showTextLong("Cannot get the detail information.");
            }
        }

    }

    /**
     * Posts a multipart delete request that names the folder, the page file, the entry's line
     * within that page, and the entry's server and detail filenames.
     */
    public class PDSDelete extends AsyncTask<String, Integer , String> {
        @Override
        protected String doInBackground(String... param) {
            // Always ends non-null: it holds the body, a fixed text for a non-OK status, or the
            // exception text.
            String strResult;

            try {
                HttpRequest r = HttpRequest.post(m_PDSControl.getServerAddress() + "/delete.php");
                r.part("folder", m_StrFolderOnly);
                r.part("listfile", m_StrPageName);
                // Index of the entry within the page file, as set by setDetailFolder.
                r.part("line", m_nLineNumber);
                r.part("svrmidi", m_PDSListList.getServerFilename() );
                r.part("detail", m_PDSListList.getDetailFilename());

                if( r.ok()) {
                    strResult = r.body();
                } else {
                    strResult = "connected but ...";
                }
            } catch (HttpRequest.HttpRequestException e) {
                strResult = e.toString();
            }
            return strResult;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            m_Progress.hide();
            if( result != null ) {
                // Only a body beginning with "Yes" counts as success; a non-OK status or exception
                // text falls into the error branch.
                if (result.startsWith("Yes")){
                    Utility.getInstance().showTextLong("Succesfully deleted.");
                } else {
                    Utility.getInstance().showTextLong("Error on deleting.");
                }
            } else {
                Utility.getInstance().showTextLong("Error on deleting.");
            }
            // The list is reloaded and shown on both outcomes, so it reflects what the server now
            // holds.
            m_PDSControl.refreshPDSList();
            m_PDSControl.showList();
        }
    }


    /**
     * Streams the URL in param[0] to the local path in param[1] over a plain HttpURLConnection,
     * drives the horizontal progress bar, and offers playback when finished.
     */
    public class DownloadFile extends AsyncTask<String, Integer , String> {
        /**
         * Destination path, kept so the play prompt can hand it to the player after doInBackground
         * has returned.
         */
        private String m_StrFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            m_ProgressDownload.show();
            // Sets the reused dialog back to zero before the transfer, so it does not start from
            // the previous download's value.
            publishProgress(0);
        }

        @Override
        protected String doInBackground(String... param) {
            try {
                URL url = new URL(param[0]);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(false);
                c.connect();

                // Is -1 when the server sends no length; the percentage updates are then skipped,
                // and the bar jumps to 100 at the end.
                int nLength = c.getContentLength();

                m_StrFile = param[1];
                File file = new File(param[1]);

                FileOutputStream fileOutPutStream = new FileOutputStream(file);
                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int nLen;
                int nTotal = 0;
                while ((nLen = is.read(buffer)) != -1) {
                    fileOutPutStream.write(buffer, 0, nLen);
                    nTotal += nLen;
                    // Example: 512000 bytes read out of 1024000 gives 51200000 / 1024000 = 50
                    // percent.
                    if(nLength > 0)
                        publishProgress(nTotal*100/nLength);
                }
                fileOutPutStream.close();
                is.close();
                publishProgress(100);

            } catch (IOException e) {
                e.printStackTrace();
                // Returns the failure text, which onPostExecute treats as an error because it is
                // not "done".
                return e.toString();
            }
            return "done";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            m_ProgressDownload.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The literal "done" is the success marker returned by doInBackground.
            if( result.equals("done")) {
                m_ProgressDownload.hide();
                Utility.getInstance().showTextLong("Download Complete.");
                askPlay();
            } else {
                m_ProgressDownload.hide();
                Utility.getInstance().showTextLong("Error on downloading.");
            }
        }

        /**
         * Non-cancelable prompt: OK passes the saved local path to the activity's player, and
         * Cancel just closes it.
         */
        private void askPlay() {
            final AlertDialog.Builder alertDialogBuilder =
                    new AlertDialog.Builder(m_MainActivity);

            alertDialogBuilder.setMessage("Download complete. play the song?").
                    setCancelable(false).
                    setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            m_MainActivity.playMIDIFromDownload(m_StrFile);
                        }
                    }).
                    setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {

                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    private Button m_ButtonReturn;
    private Button m_ButtonDelete;
    private Button m_ButtonDownload;
    private TextView m_TextTitle;
    private TextView m_TextUploader;
    private TextView m_TextDetail;
    private TextView m_TextFilename;
    /**
     * Page file of the selected entry, sent as listfile when deleting.
     */
    private String m_StrPageName;
    /**
     * Folder name without the server address, sent as folder when deleting.
     */
    private String m_StrFolderOnly;
    private int m_nLineNumber;
    private PDSControl m_PDSControl;
    private MainActivity m_MainActivity;
    private ProgressDialog m_Progress;
    private ProgressDialog m_ProgressDownload;
    /**
     * Selected entry, null until setDetailFolder; loadDetail, delete and download do nothing while
     * it is null.
     */
    private PDSListList m_PDSListList = null;

    /**
     * Server address plus folder, the base URL for both the detail file and the song file.
     */
    private String m_StrListFolder;
    /**
     * Delete hash from the first line of the detail file; null after a failed load.
     */
    private String m_StrPassword;

    /**
     * Looks views up on the activity, so the layout holding these ids must already be set; both
     * progress dialogs are built once here and reused.
     */
    public PDSDetail(MainActivity activity, PDSControl control) {
        m_MainActivity = activity;
        m_PDSControl = control;
        m_ButtonReturn = m_MainActivity.findViewById(R.id.button_pds_detail_return);
        m_ButtonDelete = m_MainActivity.findViewById(R.id.button_pds_detail_delete);
        m_ButtonDownload = m_MainActivity.findViewById(R.id.button_pds_detail_download);
        m_TextTitle = m_MainActivity.findViewById(R.id.textview_pds_detail_title);
        m_TextUploader = m_MainActivity.findViewById(R.id.textview_pds_detail_uploader);
        m_TextDetail = m_MainActivity.findViewById(R.id.textview_pds_detail_detail);
        m_TextFilename = m_MainActivity.findViewById(R.id.textview_pds_detail_filename);

        m_ButtonReturn.setOnClickListener(this);
        m_ButtonDelete.setOnClickListener(this);
        m_ButtonDownload.setOnClickListener(this);

        // Indeterminate spinner shown while the detail text loads and while a delete runs.
        m_Progress = new ProgressDialog(m_MainActivity);
        m_Progress.setTitle("Wait...");
        m_Progress.setMessage("Loading...");
        m_Progress.setIndeterminate(true);
        m_Progress.setCancelable(true);

        // Percent bar for downloads, ranging from 0 to 100.
        m_ProgressDownload = new ProgressDialog(m_MainActivity);
        m_ProgressDownload.setTitle("");
        m_ProgressDownload.setMessage("Please wait, Download …");
        m_ProgressDownload.setIndeterminate(false);
        m_ProgressDownload.setCancelable(true);

        m_ProgressDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_ProgressDownload.setMax(100);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by object identity.
        if( v == m_ButtonReturn ) {
            m_PDSControl.showList();
        } else if (v == m_ButtonDelete) {
            deleteFile();
        } else if (v == m_ButtonDownload) {
            downloadFile();
        }
    }

    /**
     * Asks for the delete password in a masked single-line field; YES passes the raw text to
     * doDeleteFile.
     */
    private void deleteFile() {
        // Get Password
        AlertDialog.Builder alert = new AlertDialog.Builder(m_MainActivity);

        alert.setTitle("PASSWORD");
        alert.setMessage("Enter delete Password");

        final EditText input = new EditText(m_MainActivity);
        input.setHeight(100);
        input.setWidth(340);
        input.setSingleLine();
        input.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        alert.setView(input);

        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                doDeleteFile(value);
            }
        });

        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }
    /**
     * Hashes "uploader_password", with both parts trimmed, and compares the result
     * case-insensitively with the stored hash; for example, uploader "u1" and password "1234" hash
     * the text "u1_1234".
     */
    public void doDeleteFile(String strPassword) {
        // The uploader comes from the text view filled by the detail loader, not from
        // m_PDSListList.
        String strUploader = m_TextUploader.getText().toString().trim();
        String strMD5 = Utility.getMD5Hash(strUploader + "_" + strPassword.trim());

        if(strMD5.equalsIgnoreCase(m_StrPassword)) {
            if(m_PDSListList != null ) {
                new PDSDelete().execute();
            }
        } else {
            Utility.getInstance().showTextLong("The password is incorrect.");
        }
    }

    /**
     * Records which entry is shown and where it sits in its page file; call this before
     * loadDetail.
     */
    public void setDetailFolder(String strPageName, int nLineNumber, PDSListList  structure) {
        m_StrPageName = strPageName;
        m_nLineNumber = nLineNumber;
        m_PDSListList = structure;
    }

    /**
     * Needs setListFolder and setDetailFolder to have run first; the detail filename is
     * percent-encoded and appended to the folder URL.
     */
    public void loadDetail() {
        if( m_PDSListList != null) {
            m_Progress.show();
            String strFile = m_StrListFolder + "/" + Uri.encode(m_PDSListList.getDetailFilename(), "UTF-8");
            new PDSTopDetailLoader().execute( new String[]{ strFile });
        }
    }

    /**
     * Builds the base URL from the server address and folder, and keeps the bare folder for the
     * delete request.
     */
    public void setListFolder(String strFolder) {
        m_StrListFolder =  m_PDSControl.getServerAddress() + "/";
        m_StrListFolder += strFolder;
        m_StrFolderOnly = strFolder;
    }

    /**
     * Saves into the option's download path under the last path part of the real filename; if that
     * file already exists, the user is asked to confirm an overwrite first.
     */
    private void downloadFile() {
        if( m_PDSListList != null) {
            String strDownloadFolder = Option.getInstance().getDownloadPath();
            // getName strips any directories, so "a/b/song.mid" becomes "song.mid".
            String strFile = strDownloadFolder + "/" + new File(m_PDSListList.getRealFilename()).getName();
            File fileDest = new File(strFile);


            if (Utility.isFileExist(fileDest)){
                final AlertDialog.Builder alertDialogBuilder =
                        new AlertDialog.Builder(m_MainActivity);
                alertDialogBuilder.setMessage(String.format("There is %s file. overwrite?", m_PDSListList.getRealFilename())).
                        setCancelable(false).
                        setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                doDownloadFile();
                            }
                        }).
                        setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                doDownloadFile();
            }
        }

    }
    /**
     * Rebuilds the same destination that downloadFile checked, and fetches the encoded server
     * filename from the folder URL.
     */
    private void doDownloadFile() {
        String strFileURL = m_StrListFolder + "/" + Uri.encode(m_PDSListList.getServerFilename(), "UTF-8");
        String strDownloadFolder = Option.getInstance().getDownloadPath();
        String strFileDest = strDownloadFolder + "/" + new File(m_PDSListList.getRealFilename()).getName();

        new DownloadFile().execute(
                new String[]{strFileURL, strFileDest} );
    }

}
