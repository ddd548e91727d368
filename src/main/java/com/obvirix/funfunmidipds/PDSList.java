/*
 * Loads and pages through the song list of one server folder, and hands a tapped entry to the
 * detail screen. loadList fetches list.dat, whose first non-empty line names the zero page and
 * whose later lines name the page files; loadPage then fetches the current page, putting the zero
 * page's entries first when on page 0. Each comma-separated line with at least five fields becomes
 * a PDSListList in the adapter's list. A tap converts the visible position back into a page file
 * and a line index, which is why the count of zero-page entries is kept.
 */
package com.obvirix.funfunmidipds;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.obvirix.funfunmidiplayer.MainActivity;
import com.obvirix.funfunmidiplayer.R;
import com.obvirix.funfunmidiplayer.Utility;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Listens to the previous, next and upload buttons and to taps on the list.
 */
public class PDSList implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Fetches the current page text from the folder URL in param[0]; on page 0 the zero page's
     * body comes first, and its entry count is stored for onItemClick.
     */
    public class PDSListPageLoader extends AsyncTask<String, Integer , String> {
        @Override
        protected String doInBackground(String... param) {
            try {
                String strResult ="";
                // A null zero page means list.dat had no non-empty line.
                if(m_nCurrentPage == 0 && m_StrZeroPage != null) {
                    HttpRequest r = HttpRequest.get(param[0] + "/" + m_StrZeroPage);
                    if (r.ok()) {
                        // The added newline keeps the zero page's last line apart from the first
                        // line of the page that follows.
                        strResult = r.body() + "\n";
                    }
                    // Counted even when the request failed: an empty string splits into one empty
                    // line with fewer than five fields, which gives a count of 0.
                    m_nZeroCount = getZeroCount(strResult);
                }
                // When list.dat named only the zero page, the page list is empty and only the zero
                // page's lines come back.
                if (m_nCurrentPage < m_arrPageList.size() ) {
                    HttpRequest r = HttpRequest.get(param[0] + "/" + m_arrPageList.get(m_nCurrentPage));
                    if (r.ok()) {
                        strResult += r.body();
                    }
                }
                if( strResult != null)
                    publishProgress(strResult.length());
                return strResult;
            } catch (HttpRequest.HttpRequestException e) {
                // A request exception yields null, which onPostExecute reports as a list failure.
                return null;
            }
        }

        /**
         * Counts lines with the same five-field rule that onPostExecute uses to build entries, so
         * list positions below this count belong to the zero page.
         */
        private int getZeroCount(String strResult) {
            int nCount = 0;
            String[] allLine;
            allLine = strResult.split(System.getProperty("line.separator"));
            for (int i = 0; i < allLine.length; i++) {
                String[] ln = allLine[i].split(",");
                if(ln.length >= 5)
                    nCount++;
            }
            return nCount;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            m_Progress.hide();
            // The buttons show page numbers: previous shows the 1-based number of the page before,
            // at least 1, and next shows the number of the page after, capped at the page count;
            // for example, 5 pages at index 2 gives "2", "4" and "3/5".
            int nSize = m_arrPageList.size();
            m_ButtonPrevious.setText(String.format("%d", Math.max(1, m_nCurrentPage)));
            int nVal = Math.min(nSize, m_nCurrentPage + 2);
            // With no page files, the next label falls back to 1.
            if(nVal == 0) nVal = 1;
            m_ButtonNext.setText(String.format("%d", nVal));

            if(nSize > 0 )
                m_TextPage.setText(String.format("%d/%d", m_nCurrentPage + 1, nSize));
            else
                m_TextPage.setText("1");

            if(result != null) {
                String[] allLine;
                allLine = result.split(System.getProperty("line.separator"));
                for(int i=0;i<allLine.length;i++) {
                    String[] ln = allLine[i].split(",");
                    // Fields are server filename, real filename, detail filename, uploader and
                    // title; a line with fewer than five fields is skipped.
                    if(ln.length >= 5) {
                        PDSListList pss = new PDSListList();
                        pss.setServerFilename(ln[0]);
                        pss.setRealFilename(ln[1]);
                        pss.setDetailFilename(ln[2]);
                        pss.setUploaderID(ln[3]);
                        pss.setTitle(ln[4]);
                        // Commas inside a title split it into extra fields, so everything from the
                        // fifth field on is rejoined; for example, "s,r,d,u,A,B" gives the title
                        // "A,B".
                        if(ln.length > 5)
                            pss.setTitle(ln[4] + "," + ln[5]);
                        if(ln.length > 6)
                            pss.setTitle(String.join(",", Arrays.copyOfRange(ln, 4, ln.length)));
                        m_ListPDSList.add(pss);
                    }
                }
                m_AdapterPDSList.notifyDataSetChanged();
                // An empty list after parsing is reported as an empty category.
                if( m_ListPDSList.size() == 0 ) {
                    Utility.getInstance().showTextLong("There is no song in the category.\r\nPlease be the first uploader.");
                }
            } else {
                Utility.getInstance().showTextLong("Cannot get the list.\r\nPlease try again.");
            }
        }
    }

    /**
     * Fetches list.dat from the folder URL, tries once more if the first attempt throws or gets a
     * non-OK status, and parses the body into page names.
     */
    public class PDSListListLoader extends AsyncTask<String, Integer , String> {
        @Override
        protected String doInBackground(String... param) {
            try {

                // Read list.dat
                HttpRequest r = HttpRequest.get(param[0] + "/list.dat");
                if(r.ok() ) {
                    return processData(r);
                }
            } catch (HttpRequest.HttpRequestException e) {
            }

            try {

                // Retry list.dat once
                HttpRequest r = HttpRequest.get(param[0] + "/list.dat");
                if(r.ok() ) {
                    return processData(r);
                }
            } catch (HttpRequest.HttpRequestException e) {
            }

            return null;
        }

        /**
         * Runs on the background thread and rewrites m_arrPageList, m_StrZeroPage and
         * m_nCurrentPage, which the UI thread also reads; returns "LoadPage" when there is
         * something to show and null otherwise.
         */
        protected String processData(HttpRequest r) {
            String strResult = r.body();
            String[] allLine;
            allLine = strResult.split(System.getProperty("line.separator"));
            m_arrPageList.clear();

            m_StrZeroPage = null;

            for(int i=0;i<allLine.length;i++) {
                // Blank lines are ignored; the first non-empty line is the zero page and each
                // later one is a page file.
                String ln = allLine[i].trim();
                if( ln.length() > 0 ) {
                    if(m_StrZeroPage == null ) {
                        m_StrZeroPage = ln;
                    } else {
                        m_arrPageList.add(ln);
                    }

                }
            }

            int nPage = m_arrPageList.size();

            // Clamps the current page after the list shrank: 3 pages while at index 5 moves to
            // index 2, and no pages gives 0.
            if(m_nCurrentPage >= nPage ) {
                m_nCurrentPage = Math.max(0, nPage - 1);
            }
            String strVal = null;

            // Page 0 with only a zero page still counts as loadable.
            if(m_nCurrentPage < nPage ||
                    (m_nCurrentPage == 0 && m_StrZeroPage != null)) {
                strVal =  "LoadPage";
            }
            // Resets the count so a stale value from the previous list does not apply before the
            // page loader recounts it.
            m_nZeroCount = 0;
            publishProgress(0);

            return strVal;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            m_Progress.hide();
            if( result != null) {
                // A non-null result means a page can be loaded, so the current page is fetched
                // next.
                loadPage();
            } else {
                Utility.getInstance().showTextLong("Cannot get the list.\r\nPlease try again.");
            }
        }
    }


    /**
     * Backing list shared with the adapter; each change is followed by notifyDataSetChanged.
     */
    private ArrayList<PDSListList> m_ListPDSList = new ArrayList<PDSListList>();
    private PDSListListAdaptor m_AdapterPDSList;
    private ListView m_ListViewList;
    private MainActivity m_MainActivity;
    private PDSControl m_PDSControl;
    private Button m_ButtonPrevious;
    private Button m_ButtonNext;
    private Button m_ButtonUpload;
    private TextView m_TextPage;
    private ProgressDialog m_Progress;
    private String m_StrFoldername;
    /**
     * 0-based index into m_arrPageList; index 0 also shows the zero page.
     */
    private int m_nCurrentPage = 0;
    /**
     * Zero page file named by list.dat's first non-empty line; null when list.dat has none.
     */
    private String m_StrZeroPage = "";
    /**
     * Number of leading entries on page 0 that came from the zero page.
     */
    private int m_nZeroCount = 0;
    /**
     * Page file names from list.dat that follow the zero page.
     */
    private ArrayList<String> m_arrPageList = new ArrayList<String>();

    /**
     * Binds the views and the adapter; the layout with these ids must already be on the activity.
     */
    public PDSList(MainActivity activity,  PDSControl control) {
        m_MainActivity = activity;
        m_PDSControl = control;
        m_ButtonPrevious = m_MainActivity.findViewById(R.id.button_pds_list_previous_page);
        m_ButtonNext = m_MainActivity.findViewById(R.id.button_pds_list_next_page);
        m_ButtonUpload = m_MainActivity.findViewById(R.id.button_pds_list_upload);
        m_ListViewList = m_MainActivity.findViewById(R.id.list_pds_list_list);
        m_TextPage = m_MainActivity.findViewById(R.id.textview_pds_list_page);
        m_ButtonPrevious.setOnClickListener(this);
        m_ButtonNext.setOnClickListener(this);
        m_ButtonUpload.setOnClickListener(this);

        m_AdapterPDSList = new PDSListListAdaptor(Utility.getInstance().getContext(),
                R.layout.pds_list_list, m_ListPDSList);

        m_ListViewList.setAdapter(m_AdapterPDSList);
        m_ListViewList.setOnItemClickListener(this);

        m_Progress = new ProgressDialog(m_MainActivity);
        m_Progress.setTitle("Wait...");
        m_Progress.setMessage("List downloading...");
        m_Progress.setIndeterminate(true);
        m_Progress.setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        // The bounds checks keep the index within the page list, and each page change reloads the
        // list and scrolls to the top.
        if( v == m_ButtonPrevious ) {
            if(m_nCurrentPage > 0 ) {
                m_nCurrentPage--;
                loadPage();
                scrollListToTop();
            }
        } else if ( v == m_ButtonNext) {
            if(m_nCurrentPage + 1 < m_arrPageList.size()) {
                m_nCurrentPage++;
                loadPage();
                scrollListToTop();
            }
        } else if (v == m_ButtonUpload ) {
            m_PDSControl.showUpload();
        }
    }

    private void scrollListToTop() {
        m_ListViewList.setSelection(0);
    }
    /**
     * Clears the visible list before the fetch, so stale entries are not shown while loading.
     */
    private void loadPage() {
        m_ListPDSList.clear();
        m_AdapterPDSList.notifyDataSetChanged();
        m_Progress.show();
        new PDSListPageLoader().execute(new String[]{m_StrFoldername});
    }

    /**
     * Changing the folder resets to the first page; loadList has to follow to fetch list.dat.
     */
    public void setListFolder(String strFolder) {
        m_StrFoldername = m_PDSControl.getServerAddress() + "/";
        m_StrFoldername += strFolder;
        m_nCurrentPage = 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Ignores taps on positions no longer in the list, such as right after a reload has
        // cleared it.
        if(position >= m_ListPDSList.size())
            return;

        if(m_nCurrentPage == 0 ) {
            if(position < m_nZeroCount){
                m_PDSControl.setDetailFolder(m_StrZeroPage, position, m_ListPDSList.get(position));
            } else {
                m_PDSControl.setDetailFolder(m_arrPageList.get(m_nCurrentPage), position - m_nZeroCount, m_ListPDSList.get(position));
            }
        } else {
            m_PDSControl.setDetailFolder(m_arrPageList.get(m_nCurrentPage), position, m_ListPDSList.get(position));

        }
        m_PDSControl.showDetail();
    }


    /**
     * Only clears the list when no folder has been set.
     */
    public void loadList() {
        m_ListPDSList.clear();
        m_AdapterPDSList.notifyDataSetChanged();
        if(m_StrFoldername != null ) {
            m_Progress.show();
            new PDSListListLoader().execute(new String[]{m_StrFoldername});
        }
    }

    /**
     * Reloads list.dat so that deletions show up; the current page index is kept, and processData
     * clamps it if needed.
     */
    public void refreshList() {
        loadList();
    }
}
