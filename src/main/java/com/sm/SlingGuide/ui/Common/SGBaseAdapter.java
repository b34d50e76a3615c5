/*
 * Backs a list whose rows come from m_ProgramList, and optionally adds one footer row holding a
 * "more" button. It also redraws the list when images arrive. Subclasses build the rows and
 * release icons through freeIcon, and freeUnusedIcons picks which indexes to release around a kept
 * range. Image callbacks from SGImageController go through a Handler built in the constructor, so
 * the refresh runs on that handler's thread.
 */
package com.sm.SlingGuide.ui.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.ui.ImageCache.ISGImageListener;
import com.sm.SlingGuide.ui.ImageCache.SGImageController;

import java.util.ArrayList;

public abstract class SGBaseAdapter<T> extends ArrayAdapter implements ISGImageListener
{
    protected boolean m_bMore = false;
    protected ArrayList<T> m_ProgramList;
    protected SGImageController _imgCtrl;
    protected Context      m_Context;
    protected SGBaseAdapter _thisObj;
    protected View.OnClickListener m_BtnListener;
    private   Button          m_MoreBtn = null;

    /**
     * Subclasses release the icon held for the item at iIndex; freeUnusedIcons decides which
     * indexes are passed.
     */
    public abstract void freeIcon(int iIndex);


    public SGBaseAdapter(Context context, View.OnClickListener btnListener, ArrayList<T> programList)
    {
        super(context, android.R.layout.simple_list_item_1, programList);
        m_Context     = context;
        m_ProgramList = programList;
        m_BtnListener = btnListener;
        _imgCtrl      = SGImageController.getInstance();
       _thisObj = this;
       // The handler must exist before any image callback posts to it, so it is built while the
       // adapter is constructed.
       setupUIHandler();
    }

    public void setMoreFlag(boolean a_bMore)
    {
    }


    public boolean showMoreButton()
    {
        return m_bMore;
    }

    @Override
    public Object getItem(int position)
    {
        return m_ProgramList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getCount()
    {
        // When m_bMore is set, one extra position past the last item is reported for the footer
        // row, so getItem must not be called with that position.
        return m_bMore ? m_ProgramList.size() + 1 : m_ProgramList.size();
    }

    /**
     * Releases icons for up to 60 items on each side of iStart to iEnd, clamped to the list
     * bounds. For example, iStart 100, iEnd 120 and 200 items free indexes 40 to 99 and 120 to
     * 179. Index iEnd itself is freed, so it is treated as the first index past the kept range.
     */
    public void freeUnusedIcons(int iStart, int iEnd)
    {
        int iTotalSize = m_ProgramList.size();
        int iClearSize = 60;
        int iCurIndex = 0;

        // At iStart 0 nothing lies before the range, so this side is skipped.
        if(iStart > 0)
        {
            iCurIndex = iStart - iClearSize;
            if(iCurIndex < 0)
            {
                iCurIndex = 0;
            }
            for( ; iCurIndex < iStart; iCurIndex++)
            {
                freeIcon(iCurIndex);
            }
        }

        int iClearTill = iEnd + iClearSize;
        if(iClearTill > iTotalSize)
        {
            iClearTill = iTotalSize;
        }

        if(iEnd < iTotalSize)
        {
            for(iCurIndex = iEnd; iCurIndex < iClearTill; iCurIndex++)
            {
                freeIcon(iCurIndex);
            }
        }
    }

    protected View footerView(ViewGroup parent)
    {
        // Each call inflates a fresh footer, and m_MoreBtn then refers to the button in the latest
        // one.
        ViewGroup Itemlayout = (ViewGroup) View.inflate(m_Context, R.layout.dvr_more_info, null);
        m_MoreBtn = (Button)Itemlayout.findViewById(R.id.more_info);
        m_MoreBtn.setOnClickListener(m_BtnListener);
        return Itemlayout;
    }


    @Override
    public void handleImageData(String imageName, Bitmap bmpImage)
    {
        // The bitmap is not passed on; the empty message only triggers a refresh, and rows fetch
        // their images again when redrawn.
        Message m = Message.obtain();
        m.setTarget(m_uiHandler);
        m.sendToTarget();
    }

    @Override
    public void handleImageError(String imageName, int iErrCode)
    {
    }

    private Handler                           m_uiHandler;
    private boolean setupUIHandler()
    {
        m_uiHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                _thisObj.notifyDataSetChanged();
            }
        };
        return true;
    }

}
