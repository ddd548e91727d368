/*
 * Holds one site entry: the name shown in the list and the link opened on a tap. SiteList saves
 * both in preferences under numbered keys.
 */
package com.obvirix.funfunmidipds;

public class SiteListData
{
    private String m_DisplayName;
    private String m_Link;

    SiteListData( String displayName, String link )
    {
        m_DisplayName = displayName;
        m_Link = link;
    }

    public String getDisplayName()
    {
        return m_DisplayName;
    }

    public void setDisplayName( String display )
    {
        m_DisplayName = display;
    }

    public String getLink()
    {
        return m_Link;
    }

    public void setLink( String link )
    {
        m_Link = link;
    }
}
