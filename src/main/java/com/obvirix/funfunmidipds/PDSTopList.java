/*
 * Holds one server folder entry: the folder name sent to PDSControl when it is tapped, and the
 * name shown in the top list.
 */
package com.obvirix.funfunmidipds;

public class PDSTopList
{
    private String m_Folder;
    private String m_DisplayName;

    PDSTopList( String folder, String displayName )
    {
        m_Folder = folder;
        m_DisplayName = displayName;
    }

    public String getFolder()
    {
        return m_Folder;
    }

    public void setFolder( String folder )
    {
        m_Folder = folder;
    }

    public String getDisplayName()
    {
        return m_DisplayName;
    }

    public void setDisplayName( String display )
    {
        m_DisplayName = display;
    }

}
