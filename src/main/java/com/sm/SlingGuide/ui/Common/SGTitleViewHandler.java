/*
 * Sets up a guide view's title bar (options button, caption and HD button) and applies the user's
 * choices to app preferences and the engine. The HD flag and the filter category/ID are static, so
 * all instances share them, and each constructor reloads them from preferences; the filter list
 * singleton is fetched once. In filter mode the options button opens a single-choice list of
 * filters; otherwise it opens a list of DVR options built from a string array. Both dialogs report
 * back through one DialogInterface callback that picks the mode. The choice is saved, shown on the
 * button and passed to the owning ISGViewBase through refresh, and HD toggles go to onHD.
 */
package com.sm.SlingGuide.ui.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.SGLogger;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Engine.data.FilterInfo;
import com.sm.SlingGuide.Engine.data.FilterList;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.SlingGuideApp;

import java.util.Vector;

/**
 * 
 * Class to Handle common UI Components (Title bar, Options Bar etc) in the SlingGuide Views.
 * 
 */
public class SGTitleViewHandler implements View.OnClickListener, DialogInterface.OnClickListener
{
    /**
     * Static, so one filter list serves every instance.
     */
    private static FilterList mFilterList            = null;
    /**
     * 1 when HD-only is on, otherwise 0; toggled by the HD button, saved as SG_HD and sent to the
     * engine by setHDOption.
     */
    private static int        mIsHD                  = 0;
    private static int        mCurFilterCategory     = 0;
    private static int        mCurFilterID           = 0;

    private Button            m_btnOptions           = null;
    private ImageButton       m_btnHD                = null;
    private TextView          m_caption              = null;
    private Activity          m_Activity             = null;
    private ISGViewBase       mViewBase              = null;
    /**
     * Chooses between filter and DVR behaviour for the options button and for dialog clicks.
     */
    private boolean           mIsFilterMode          = true;
    private SGFrameLayout     mContainerFrame        = null;
    private AlertDialog       mFilterListDialog      = null;
    private AlertDialog       mDVRListDialog         = null;

    /**
     * Constructors for Initialize ViewBase
     * 
     */
    public SGTitleViewHandler(Activity a_Activity, ViewGroup aParent, int iTitleResId, SGFrameLayout aContainerFrame,
        ISGViewBase aViewBase, boolean aIsFilterMode)
    {
        m_Activity = a_Activity;
        mViewBase = aViewBase;
        mIsFilterMode = aIsFilterMode;
        mContainerFrame = aContainerFrame;

        // Needs mIsFilterMode already set, since it picks the button text from it.
        initializeViewHandler(aParent);
        // Only a positive resource id sets a caption; 0 leaves the layout's own text.
        if (iTitleResId > 0)
        {
            setCaption(a_Activity.getResources().getString(iTitleResId));
        }
        if (mFilterList == null)
        {
            mFilterList = FilterList.getInstance();
        }
    }

    /**
     * Setup the Option Bar and Title Bar components in each of SlingGuide View.
     * 
     */
    private void initializeViewHandler(ViewGroup a_parentView)
    {
        // The parent must contain dvr_options, dvr_caption_label and hd_onlybtn, as each is used
        // without a null check.
        SlingGuideApp appInst = SlingGuideApp.GetInstance();

        m_btnOptions = (Button) a_parentView.findViewById(R.id.dvr_options);
        m_btnOptions.setOnClickListener(this);
        if (mIsFilterMode)
        {
            m_btnOptions.setText(appInst.getStringPref("SG_FILTER_NAME", appInst.getString(
                R.string.deffiltername)));
        }
        else
        {
            m_btnOptions.setText(appInst.getStringPref("SG_DVR_NAME", appInst.getString(
                R.string.defdvroption)));
        }

        m_caption = (TextView) a_parentView.findViewById(R.id.dvr_caption_label);

        m_btnHD = (ImageButton) a_parentView.findViewById(R.id.hd_onlybtn);
        m_btnHD.setOnClickListener(this);

        // Overwrites the shared static state for every instance each time a new handler is built.
        mIsHD = appInst.getIntPref("SG_HD", 0);
        mCurFilterCategory = appInst.getIntPref("SG_FILTER_CATEGORY", 0);
        mCurFilterID = appInst.getIntPref("SG_FILTER_ID", 0);

        enableHDButton(1 == mIsHD);
    }

    /**
     * Get the current HD setting
     * 
     * @return 1 if HD only is on, 0 otherwise
     */
    public static int getGlobalIsHD()
    {
        return mIsHD;
    }

    /**
     * Get Filter category from shared preference
     * 
     * @return value Filter category
     */
    public static int getGlobalFilterCategory()
    {
        // Re-reads the preference on each call and updates the cached value, unlike getGlobalIsHD
        // which returns the cached flag.
        mCurFilterCategory = SlingGuideApp.GetInstance().getIntPref("SG_FILTER_CATEGORY", 0);
        return mCurFilterCategory;
    }

    /**
     * Get Filter ID from shared preference
     * 
     * @return value Filter ID
     */
    public static int getGlobalFilterID()
    {
        mCurFilterID = SlingGuideApp.GetInstance().getIntPref("SG_FILTER_ID", 0);
        return mCurFilterID;
    }

    /**
     * Refresh the View after performing changes like HD or Filter
     * 
     */
    public void refresh()
    {
        // Only filter mode re-reads the caption; in DVR mode the button text is left as it is.
        SlingGuideApp appInst = SlingGuideApp.GetInstance();

        if (mIsFilterMode)
        {
            m_btnOptions.setText(appInst.getStringPref("SG_FILTER_NAME", appInst.getString(
                R.string.deffiltername)));
        }

        enableHDButton(1 == mIsHD);
    }

    /**
     * Set Button text according to the selected Option
     * 
     * @param a_caption
     *            Caption text
     */
    public void setOptionBtnCaption(String a_caption)
    {
        m_btnOptions.setText(a_caption);
    }

    /**
     * Set Button Visibility
     * 
     * @param a_Visibility
     *            flag
     */
    public void setOptionBtnVisibility(int a_Visibility)
    {
        m_btnOptions.setVisibility(a_Visibility);
    }

    /**
     * Set Title caption
     * 
     * @param a_Caption
     *            text
     */
    public void setCaption(String a_Caption)
    {
        m_caption.setText(a_Caption);
    }

    /**
     * Set HD Button Mode
     * 
     * @param a_enable
     *            flag
     */
    public void enableHDButton(boolean a_enable)
    {
        if (a_enable)
        {
            m_btnHD.setImageResource(R.drawable.hd_on);
        }
        else
        {
            m_btnHD.setImageResource(R.drawable.hd_off);
        }

    }

    /**
     * Set HD Button Visibility
     * 
     * @param a_Visibility
     *            flag
     */
    public void setHDBtnVisibility(int a_Visibility)
    {
        m_btnHD.setVisibility(a_Visibility);
    }

    /**
     * Set the current state of HD Button on the Engine
     * 
     */
    public void setHDOption()
    {
        SlingGuideEngine.JNISetHDOption(mIsHD);
    }

    /**
     * Set the Active Filter on the engine
     * 
     */
    public void setActiveFilter()
    {
        // A filter selected in the filter list wins over the saved preferences; the chosen pair is
        // then pushed to the engine.
        getActiveFilter();
        SlingGuideEngine.JNISetActiveFilterParams(mCurFilterCategory, mCurFilterID);
    }

    /**
     * Get the Active Filter object and store the Filter category and Filter ID
     * 
     */
    private void getActiveFilter()
    {
        SlingGuideApp appInst = SlingGuideApp.GetInstance();
        // Get active filter information
        FilterInfo filInfo = mFilterList.getSelectedFilterInfo();

        if (filInfo == null)
        {
            mCurFilterCategory = appInst.getIntPref("SG_FILTER_CATEGORY", 0);
            mCurFilterID = appInst.getIntPref("SG_FILTER_ID", 0);
        }
        else
        {
            mCurFilterCategory = filInfo.m_iFilterCategory;
            mCurFilterID = filInfo.m_iFilterId;
        }
    }

    /**
     * Create the Dialog box to show the list of Filters
     * 
     */
    private void createFilterListDialog()
    {
        // Preselects the filter that matches the current pair. Example: filters A(1,5) and B(2,7)
        // with current (2,7) preselect index 1; with no match index 0 is used. A null or empty
        // vector leaves mFilterListDialog as it was.
        String[] filterNames = null;
        int iSelected = 0;
        Vector<FilterInfo> filterVector = mFilterList.getFilters(null);
        if (filterVector != null)
        {
            int iSize = filterVector.size();

            if (iSize > 0)
            {
                iSelected = 0;
                filterNames = new String[iSize];
                for (int i = 0; i < iSize; i++)
                {
                    FilterInfo filInfo = filterVector.get(i);
                    if (mCurFilterCategory == filInfo.m_iFilterCategory && mCurFilterID == filInfo.m_iFilterId)
                    {
                        iSelected = i;
                    }

                    filterNames[i] = filInfo.m_szFilterTitle;
                }

                // create a single sel list
                mFilterListDialog = SGUIUtil.singleChoiceListEditWithCancel(m_Activity, this, filterNames,
                    iSelected, R.string.select_filter);
            }
        }
    }

    /**
     * Create the Dialog box to show list of DVR Option items
     * 
     */
    private void createDVRListDialog()
    {
        // The saved DVR index preselects the row; it indexes R.array.dvr_filters.
        int iDVRIndex = SlingGuideApp.GetInstance().getIntPref("SG_DVR_INDEX", 0);
        mDVRListDialog = SGUIUtil.singleChoiceListWithCancel(m_Activity, this, R.array.dvr_filters, iDVRIndex,
            R.string.select_pvr_caption);
    }

    /**
     * Handle Click event for Title Bar Buttons (HD, Options)
     * 
     */
    @Override
    public void onClick(View v)
    {
        AlertDialog alert = null;
        int iItemId = v.getId();
        switch (iItemId)
        {
        case R.id.dvr_options:
        {
            if (mIsFilterMode)
            {
                // With no filters no dialog is built or shown.
                if (!mFilterList.isEmpty())
                {
                    createFilterListDialog();
                    alert = mFilterListDialog;
                }
            }
            else
            {
                // Cleared so each click builds a fresh dialog with the current saved index.
                mDVRListDialog = null;
                createDVRListDialog();
                alert = mDVRListDialog;
            }

            if (alert != null)
            {
                alert.show();
            }
        }
            break;

        case R.id.hd_onlybtn:
        {
            SlingGuideApp appInst = SlingGuideApp.GetInstance();

            // Flips between 0 and 1, saves it, then tells the owning view so it can reload.
            if (0 == mIsHD)
            {
                mIsHD = 1;
                enableHDButton(true);
            }
            else
            {
                mIsHD = 0;
                enableHDButton(false);
            }

            appInst.setIntPref("SG_HD", mIsHD);

            // Notify child that HD state changed
            mViewBase.onHD(mIsHD);
        }

            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (mIsFilterMode)
        {
            onClickFilters(dialog, which);
        }
        else
        {
            onClickDVR(dialog, which);
        }
    }

    /**
     * Apply the filter chosen in the filter list dialog
     * 
     * @param dialog DialogInterface
     * @param which
     */
    private void onClickFilters(DialogInterface dialog, int which)
    {
        // Any answer that is not Cancel or the neutral button applies the choice. The checked row
        // is read from the dialog's list rather than from which, so a row tap and the positive
        // button both work.
        if (DialogInterface.BUTTON_NEGATIVE != which && DialogInterface.BUTTON_NEUTRAL != which)
        {
            FilterInfo selFilterInfo = null;
            int selFilterCategory = mCurFilterCategory;
            int selFilterID = mCurFilterID;

            int selPos = mFilterListDialog.getListView().getCheckedItemPosition();

            // If getAt returns null the current pair is kept, so nothing changes.
            selFilterInfo = mFilterList.getAt(selPos);
            if (selFilterInfo != null)
            {
                selFilterCategory = selFilterInfo.m_iFilterCategory;
                selFilterID = selFilterInfo.m_iFilterId;
            }

            // Only a real change is saved, shown, logged and sent to the view as refresh(1).
            if (mCurFilterCategory != selFilterCategory || mCurFilterID != selFilterID)
            {
                SlingGuideApp appInst = SlingGuideApp.GetInstance();

                mFilterList.setSelectedFilter(selFilterInfo);
                mCurFilterCategory = selFilterCategory;
                mCurFilterID = selFilterID;
                appInst.setIntPref("SG_FILTER_CATEGORY", selFilterCategory);
                appInst.setIntPref("SG_FILTER_ID", selFilterID);
                appInst.setStringPref("SG_FILTER_NAME", selFilterInfo.m_szFilterTitle);
                setOptionBtnCaption(selFilterInfo.m_szFilterTitle);
                
                // Logging filters
                SGLogger.logField(SGLogger.SG_LOGGER_FILTER_CHANGE_GRID, selFilterInfo.m_szFilterTitle);
                
                mViewBase.refresh(1);
            }

            mFilterListDialog.dismiss();
        }
        else
        {
            // Neutral button: notify the container frame
            if (DialogInterface.BUTTON_NEUTRAL == which && mContainerFrame != null)
            {
                Message msg = Message.obtain();
                Bundle gridBundle = new Bundle();
                gridBundle.putInt("ReqID", SGRequestID.SG_EDIT_FILTERS);
                msg.setData(gridBundle);
                msg.setTarget(mContainerFrame.getFrameHandler());
                msg.sendToTarget();
            }
        }
    }

    /**
     * Apply the DVR option chosen in the DVR list dialog
     * 
     * @param dialog DialogInterface
     * @param which
     */
    private void onClickDVR(DialogInterface dialog, int which)
    {
        // Every answer except Cancel applies, including the neutral button.
        if (DialogInterface.BUTTON_NEGATIVE != which)
        {
            SlingGuideApp appInst = SlingGuideApp.GetInstance();
            int iCurDVRSelection = mDVRListDialog.getListView().getCheckedItemPosition();

            // get currently selected item text
            CharSequence[] items = m_Activity.getResources().getTextArray(R.array.dvr_filters);
            // The text comes from the same array that built the dialog, so the checked position
            // indexes it directly.
            String itemText = items[iCurDVRSelection].toString();
            // set it as current title
            setOptionBtnCaption(itemText);

            appInst.setStringPref("SG_DVR_NAME", itemText);
            appInst.setIntPref("SG_DVR_INDEX", iCurDVRSelection);

            // Log selected DVR option
            SGLogger.logField(SGLogger.SG_LOGGER_FILTER_CHANGE_PVR, itemText);
            
            // The view receives the chosen index as the refresh argument.
            mViewBase.refresh(iCurDVRSelection);
            mDVRListDialog.dismiss();
        }
    }
}
