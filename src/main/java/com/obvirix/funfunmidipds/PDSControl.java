/*
 * Switches among five stacked panes: site list, top, list, detail and upload. Each show method
 * makes one pane visible and the other four invisible. It also forwards calls to the pane
 * controllers, which each receive this object so they can call back. Showing top reloads the top
 * list, showing detail loads the detail, and showing upload clears the upload form first. goHigher
 * defines back navigation: top goes to site list, list goes to top, and detail or upload go to
 * list. setListFolder gives one folder to the list, detail and upload controllers.
 */
package com.obvirix.funfunmidipds;

import android.view.View;

import com.obvirix.funfunmidiplayer.MainActivity;
import com.obvirix.funfunmidiplayer.R;

public class PDSControl
{
    /**
     * Handed to the pane controllers through the package-private getServerAddress.
     */
    private final String m_StrServerAddress = "http://pds.example/midi";

    private SiteList    m_SiteList;
    private PDSTop      m_PDSTop;
    private PDSList     m_PDSList;
    private PDSDetail   m_PDSDetail;
    private PDSUpload   m_PDSUpload;

    private View        m_LayoutSiteList,
                        m_LayoutMyTop, m_LayoutMyList, m_LayoutMyDetail, m_LayoutMyUpload;

    public PDSControl(MainActivity activity)
    {
        // The controllers are built before the layouts are found; each receives this object so it
        // can call the show and load methods.
        m_SiteList = new SiteList(activity, this);
        m_PDSTop = new PDSTop(activity, this);
        m_PDSList = new PDSList(activity, this);
        m_PDSDetail = new PDSDetail(activity, this);
        m_PDSUpload = new PDSUpload(activity, this);

        m_LayoutSiteList = activity.findViewById(R.id.view_site_list);
        m_LayoutMyTop = activity.findViewById(R.id.view_pds_top);
        m_LayoutMyList = activity.findViewById(R.id.view_pds_list);
        m_LayoutMyDetail = activity.findViewById(R.id.view_pds_detail);
        m_LayoutMyUpload = activity.findViewById(R.id.view_pds_upload);

        // The screen starts on the site list.
        showSiteList();
    }

    public void showSiteList()
    {
        m_LayoutSiteList.setVisibility(View.VISIBLE);

        m_LayoutMyTop.setVisibility(View.INVISIBLE);
        m_LayoutMyList.setVisibility(View.INVISIBLE);
        m_LayoutMyDetail.setVisibility(View.INVISIBLE);
        m_LayoutMyUpload.setVisibility(View.INVISIBLE);
    }

    public void showTop()
    {
        m_LayoutSiteList.setVisibility(View.INVISIBLE);

        m_LayoutMyTop.setVisibility(View.VISIBLE);
        m_LayoutMyList.setVisibility(View.INVISIBLE);
        m_LayoutMyDetail.setVisibility(View.INVISIBLE);
        m_LayoutMyUpload.setVisibility(View.INVISIBLE);

        // Runs on every showTop, so going back from the list also reloads the top list.
        loadList();
    }
    public void showList()
    {
        m_LayoutSiteList.setVisibility(View.INVISIBLE);

        m_LayoutMyTop.setVisibility(View.INVISIBLE);
        m_LayoutMyList.setVisibility(View.VISIBLE);
        m_LayoutMyDetail.setVisibility(View.INVISIBLE);
        m_LayoutMyUpload.setVisibility(View.INVISIBLE);
    }

    public void showDetail()
    {
        m_LayoutSiteList.setVisibility(View.INVISIBLE);

        m_LayoutMyTop.setVisibility(View.INVISIBLE);
        m_LayoutMyList.setVisibility(View.INVISIBLE);
        m_LayoutMyDetail.setVisibility(View.VISIBLE);
        m_LayoutMyUpload.setVisibility(View.INVISIBLE);

        m_PDSDetail.loadDetail();
    }

    public void showUpload()
    {
        // The form is cleared before the pane becomes visible.
        m_PDSUpload.clear();

        m_LayoutSiteList.setVisibility(View.INVISIBLE);

        m_LayoutMyTop.setVisibility(View.INVISIBLE);
        m_LayoutMyList.setVisibility(View.INVISIBLE);
        m_LayoutMyDetail.setVisibility(View.INVISIBLE);
        m_LayoutMyUpload.setVisibility(View.VISIBLE);
    }

    /**
     * isShown is true only when the view and all its ancestors are visible, so if the whole screen
     * is hidden every branch fails.
     */
    public boolean goHigher()
    {
        //back from top to site list
        if(m_LayoutMyTop.isShown())
        {
            showSiteList();
            return true;
        }
        else if(m_LayoutMyList.isShown())
        {
            showTop();
            return true;
        }
        else if(m_LayoutMyDetail.isShown())
        {
            showList();
            return true;
        }
        else if(m_LayoutMyUpload.isShown())
        {
            showList();
            return true;
        }

        // Reached when the site list is showing or no pane is shown; false tells the caller
        // nothing was handled.
        return false;
    }

    public void loadList()
    {
        m_PDSTop.loadList();
    }

    public void setListFolder(String folder)
    {
        // One folder goes to three controllers so that the list, detail and upload panes work on
        // the same folder.
        m_PDSList.setListFolder(folder);
        m_PDSDetail.setListFolder(folder);
        m_PDSUpload.setListFolder(folder);
    }

    public void loadListList()
    {
        m_PDSList.loadList();
    }

    public void setDetailFolder(String folder, int position, PDSListList listItem)
    {
        // Forwards the folder, position and item unchanged; showDetail later calls loadDetail on
        // the same controller.
        m_PDSDetail.setDetailFolder(folder, position, listItem);
    }
    public void refreshPDSList()
    {
        m_PDSList.refreshList();
    }
    String getServerAddress() { return m_StrServerAddress; }
}
