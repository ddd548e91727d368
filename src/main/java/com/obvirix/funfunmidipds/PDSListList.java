/*
 * Plain holder for one list entry, filled field by field from a comma-separated page line by the
 * list loader and read by the detail screen. The server filename names the file to download and
 * delete, the real filename gives the local file name, and the detail filename names the text file
 * that holds the delete hash and the description.
 */
package com.obvirix.funfunmidipds;

public class PDSListList {
    private String m_StrServerFilename;
    private String m_StrRealFilename;
    private String m_StrDetailFilename;
    private String m_StrUploaderID;
    private String m_StrTitle;


    PDSListList() {
    }

    public String getServerFilename() {
        return m_StrServerFilename;
    }
    public void setServerFilename(String strServerFilename) {
        m_StrServerFilename = strServerFilename;
    }

    public String getRealFilename() {
        return m_StrRealFilename;
    }
    public void setRealFilename(String strRealFilename) {
        m_StrRealFilename = strRealFilename;
    }

    public String getDetailFilename() {
        return m_StrDetailFilename;
    }
    public void setDetailFilename(String strDetailFilename) {
        m_StrDetailFilename = strDetailFilename;
    }

    public String getUploaderID() {
        return m_StrUploaderID;
    }
    public void setUploaderID(String strUploaderID) {
        m_StrUploaderID = strUploaderID;
    }

    public String getTitle() {
        return m_StrTitle;
    }
    public void setTitle(String strTitle) {
        m_StrTitle = strTitle;
    }

}
