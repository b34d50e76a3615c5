package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ca.evtara.android.BellRpvr.R;

import com.slingmedia.slingPlayer.UiUtilities.SBLogger;
import com.sm.SlingGuide.Engine.SGEventsListener;
import com.sm.SlingGuide.Engine.data.ChannelInfo;
import com.sm.SlingGuide.Engine.data.FilterList;
import com.sm.SlingGuide.Engine.data.GridInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.SlingGuideApp;
import com.sm.SlingGuide.Utils.SGUtil;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.DateTimePickerDialog;
import com.sm.SlingGuide.ui.Common.ISGViewBase;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;
import com.sm.SlingGuide.ui.Common.SGTitleViewHandler;
import com.sm.SlingGuide.ui.Common.SGUIUtil;

import java.util.ArrayList;

/**
 * This class represents the Grid View of the UI.
 *
 */
public class SGGrid implements SGEventsListener, ISGViewBase, View.OnClickListener { 

	/* Engine request ids */
	private static final int	K_GET_GRID_DATA_REQ			= 4;
	private static final int	K_GET_PROGRAM_DETAILS_REQ	= 5;
	private static final int	K_FILTER_LIST_REQ			= 6;
	
	/* Request id understood by the frame handler for showing program details */
	private static final int	K_SHOW_PROGRAM_DETAILS_REQ	= 29;
	
	/* UI related event variables */
	private RelativeLayout		mGridView = null;

	private Activity			mActParent = null;
	
	/* Grid related private variables */
	private int					mLoadedChannels = 0;
	private Time				mGridTimeStart = null;	
	private FilterList			mFilterList = null; 	
	
	private SGTitleViewHandler	mTitleHandler = null;
	
	/* Channels currently shown in the grid */
	private ArrayList<ChannelInfo> 	mChannelsList =  null;
	
	/* Filter options - If user updates any option from title handler, then use the updated value */
	private int mCurFilterCategory = 0;
	private int mCurFilterID = 0;
	private int		mIsHD = 0;
	
	GridInfo mGridInfo = null;

	Handler	            mUICallbackHandler = null;	
	SGFrameLayout		mContainer = null;
	
	private int mMinutesOfPrograms = 640;
	private static final int GRID_CALLBACK_FREQUENCY = 50;
	
	/** Grid ScrollView */
	private SGGridScrollContainer mScrollView = null;
	
	/** Grid loading complete */
	private boolean mIsGridLoadingComplete = false;
	
	/** Whether the grid view is currently displayed */
	private boolean mIsVisible = false;
	
	/**
	 * Public interface to check if grid loading completed
	 */
	public boolean isGridLoadingComplete() {
		return mIsGridLoadingComplete;
	}
	
	/**
	 * strftime-style pattern for android.text.format.Time, giving weekday, day, month and 12-hour
	 * time.
	 */
	private static final String	TIME_JUMP_BTN_TEXT_FMT = "%a, %d %b %l:%M%p";
	private Button mTimeJumpBtn = null;
	
	/**
	 * Flag to specify whether to refresh grid
	 */
	private boolean mAutoRefresh = false;
	
	private String mTempStartChannel = "0";
	
	private static final int	K_PROCESSING_FIRST_SPLIT_REQUEST	= 1;
	private static final int	K_PROCESSING_SECOND_SPLIT_REQUEST	= 2;
	private static final int	K_IS_NORMAL_GRID_REFRESH_CALL			= 3;
	private int  m_grid_refresh_Call_type	= K_PROCESSING_FIRST_SPLIT_REQUEST;
	
	
	public SGGrid(Activity actParent, LayoutInflater lytInfl, SGFrameLayout containerFrame, int minsOfPrograms) {
		// Sets the time span requested from the engine and the number of 30-minute headers.
		mMinutesOfPrograms = minsOfPrograms;
		mContainer = containerFrame;
		initializeGridView(actParent, lytInfl);
	}
	
	private void initializeGridView(Activity actParent, LayoutInflater lytInfl) {
		// Guards against inflating and wiring the layout a second time.
		if(mGridView != null) {
			return;
		}
		mGridView = (RelativeLayout)lytInfl.inflate(R.layout.grid, null);
		mActParent = actParent;
		
		
		mScrollView = (SGGridScrollContainer)mGridView.findViewById(R.id.scroll_view);	
		
		mErrorLayout = (RelativeLayout)mGridView.findViewById(R.id.error_group);		
		mErrorLayout.setVisibility(View.GONE);
		
		
		ImageView lImageView = (ImageView)mGridView.findViewById(R.id.emptylabel);
		lImageView.setMinimumWidth(SGGridScrollContainer.K_CHANNEL_RECT_WIDTH);
		
		
		/* Setup UI Handler so that callbacks can update the UI */
		setupUIHandler();
		
		/* Create the title bar handler */	
		mTitleHandler = new SGTitleViewHandler(actParent, mGridView, 
							                   R.string.menu_grid, mContainer, this, true);
		
		// Filter and HD values start from the shared title-bar settings so this view can later
		// detect changes made elsewhere.
		mIsHD 		     = SGTitleViewHandler.getGlobalIsHD();
		mCurFilterCategory   = SGTitleViewHandler.getGlobalFilterCategory();
		mCurFilterID         = SGTitleViewHandler.getGlobalFilterID();
		
		mFilterList = FilterList.getInstance();
		
		mChannelsList = new ArrayList<ChannelInfo>(10);
		mScrollView.setParent(this);

		mTimeJumpBtn = (Button) mGridView.findViewById(R.id.time_jump_btn);
		mTimeJumpBtn.setOnClickListener(this);
		
		mGridTimeStart = new Time();
		mGridTimeStart.setToNow();
		SGUtil.roundOff(mGridTimeStart);
		mTimeJumpBtn.setText(mGridTimeStart.format(TIME_JUMP_BTN_TEXT_FMT));
	}


	/**
	 * This API is used to create array of time header values (in seconds), one per 30 minutes
	 */
	private ArrayList<String> createTimeHeader() {
		long timeMillisecs;
		// One entry per 30 minutes plus the start itself. For example, 640 minutes gives 21 steps
		// and 22 entries, each 1800 seconds after the previous one, stored as epoch seconds.
		int noOfItems = mMinutesOfPrograms / 30;
		Time timeHeader = new Time();
		timeMillisecs = mGridTimeStart.toMillis(false);
		timeHeader.set(mGridTimeStart);
		ArrayList<String> lTimeList = new ArrayList<String>(10);

		lTimeList.add("" + (timeMillisecs/1000));

		for (int i=0; i<noOfItems; i++) {
			timeMillisecs = timeHeader.toMillis(false) + 1800000L;
			lTimeList.add("" + (timeMillisecs/1000));
			timeHeader.set(timeMillisecs);
		}
		return 	lTimeList;	
	} 
	
	
	/**
	 * This method invoked by handler to create grid view with program details received in response
	 * 
	 * @param a_hGridData GridData handle
	 */
	private void createGridView(int a_hGridData, boolean a_bFirstLoad) {
		
		boolean lIsFreshGridData = false;
		
		/** Return if grid data is null */
		if (0 == a_hGridData) return;

		/* If grid loading complete, then grid info is null, in that case, create new instance */
		if (null == mGridInfo) {
			// A null mGridInfo marks the first callback after getGridInfo. lIsFreshGridData then
			// tells the scroll view to rebuild rather than extend.
			mGridInfo = new GridInfo();
			lIsFreshGridData = true;
		}
		
		// mLoadedChannels counts channels across every partial callback of one request, so i
		// starts after those already copied and only the new ones are added.
		int i = mLoadedChannels;
		int iNoOfPartialChannels = mGridInfo.getChannels(a_hGridData);
		
	    if( iNoOfPartialChannels > 0 )
	    {	
	    	mLoadedChannels += iNoOfPartialChannels;
	    
			/* Also loop counter need to be incremented till the total number of channels loaded */
		   if(m_grid_refresh_Call_type == K_PROCESSING_SECOND_SPLIT_REQUEST) 
			{
				// Each channel from the second split is inserted at index 0 so it lands ahead of
				// the first-split channels. Consecutive inserts end up in the reverse of their
				// retrieval order.
				for(; i < mLoadedChannels;i++) {
					ChannelInfo channel = mGridInfo.getChannelDetails(i);
					if (null != channel) {
						mChannelsList.add(0, channel);
						channel.getPrograms();
					}				
				}
				mScrollView.setChannelListArray(mChannelsList,createTimeHeader(),false,iNoOfPartialChannels); 
				//This call is to load second half of channels.No need to refresh the whole grid
			}// end of m_grid_refresh_Call_type == K_PROCESSING_SECOND_SPLIT_REQUEST
			else
			{
			    // Add loaded channels to the mChannelsList channel array.
				for(;i < mLoadedChannels;i++) {
					ChannelInfo channel = mGridInfo.getChannelDetails(i);
					if (null != channel) {
						mChannelsList.add(channel);
						channel.getPrograms();
					}
				}
				
				mScrollView.setChannelListArray(mChannelsList, createTimeHeader(), lIsFreshGridData, 0);
				
				SBLogger.LOGString("GridView", "TOTAL Channels count is: " + mChannelsList.size());
			}//else of    m_grid_refresh_Call_type == K_PROCESSING_SECOND_SPLIT_REQUEST
	   }//if( iNoOfPartialChannels > 0 ) 
	   else
	   {
			// An empty response only shows the error layout when nothing has been loaded at all;
			// existing channels stay visible.
			if (0 == mChannelsList.size() ){
				mErrorLayout.setVisibility(View.VISIBLE);			
			}
	   }
  }		

	/**
	* This method gets called when the grid view is displayed
	*/
	@Override
	public void onDisplayView(boolean bPushedOnStack) {
		
		mIsVisible = true;
		// A view newly pushed on the stack loads filters and grid data from scratch.
		if(bPushedOnStack) {
			/* Get Filter list */
			mFilterList.getFilters(this);
			
			getGridInfo();	
			((SGSlingGuide) mActParent).showBusyDialog(R.string.grid_loading);
		} else {
		  	/* Check if HD option or Filter option was set/changed in another view,
		  	 * then silently re-fill the grid with new values */
		  	boolean needRefresh = false;
		  	// When the view returns from the stack, HD or filter changes made in another view
		  	// trigger a refresh that keeps the current grid time.
		  	if (mIsHD != SGTitleViewHandler.getGlobalIsHD()) {
		  	    mIsHD     = SGTitleViewHandler.getGlobalIsHD();
		  	    needRefresh = true;
		  	}
		    
		    if ((mCurFilterCategory != SGTitleViewHandler.getGlobalFilterCategory()) ||
		    	(mCurFilterID       != SGTitleViewHandler.getGlobalFilterID())) {
		    	needRefresh = true;
		    }
		    
		    if (needRefresh || mAutoRefresh) {
		    	mTitleHandler.refresh();
		    	refresh(1);
		    }
		}
	}

	
	/**
	* Returns the root view of the grid
	*/
	@Override
	public View getView() {
		return mGridView;
	}

	/**
	 * This method gets called when the HD option changes
	*/
	@Override
	public void onHD(int isHDOn) {
		// An HD change reloads the whole grid as one normal request.
		m_grid_refresh_Call_type = K_IS_NORMAL_GRID_REFRESH_CALL;
		mIsHD = isHDOn;
		getGridInfo();
		((SGSlingGuide) mActParent).showBusyDialog(R.string.grid_loading);
	}
	
	/**
	 * This method gets called when the grid view is no longer displayed
	 */
	@Override
	public void onUnDisplayView() {
		mIsVisible = false;
	}
	
	/**
	 *  This code needs to refresh the data as per the new filter changes.
	 */
	@Override
	public void refresh(int a_iUseExistingGridTime) {
		// A value of 0, or a pending auto-refresh, resets the grid start to the current time
		// rounded by SGUtil.roundOff. Otherwise the chosen time is kept.
		if ((0 == a_iUseExistingGridTime) || mAutoRefresh) {
			mGridTimeStart = new Time();
			mGridTimeStart.setToNow();
			SGUtil.roundOff(mGridTimeStart);
			mTimeJumpBtn.setText(mGridTimeStart.format(TIME_JUMP_BTN_TEXT_FMT));
		}
		
		mAutoRefresh = false;
		// A refresh always makes one normal request and never uses the split load.
		this.m_grid_refresh_Call_type = K_IS_NORMAL_GRID_REFRESH_CALL;
		mCurFilterCategory   = SGTitleViewHandler.getGlobalFilterCategory();
		mCurFilterID         = SGTitleViewHandler.getGlobalFilterID();
		getGridInfo();
		((SGSlingGuide) mActParent).showBusyDialog(R.string.grid_loading);
	}
	
	
	/**
	 * This API forwards engine responses to the UI handler
	 */
	@Override
	public void handleSGEvents(int sgActionId, int partialData, int data) {
	
		SBLogger.LOGString_Message("GridView", "Received response for ReqID " + sgActionId + "  RequestObj " + data);
		
		Bundle gridBundle = new Bundle();
		gridBundle.putInt("PartialData", partialData);
		gridBundle.putInt("Data", data);
		gridBundle.putInt("ReqID", sgActionId);
		gridBundle.putInt("ErrCode", 0);
		
		// Engine callbacks are repackaged as messages so all UI work and handle release happen on
		// the handler's thread.
		Message m = Message.obtain();
		m.setData(gridBundle);
	    m.setTarget(mUICallbackHandler);
	    m.sendToTarget();	
	}
	
	/** This method is used handle the error callbacks from engine */
	@Override
	public void onError(int sgActionId, int iModule, int iErrorCode, int data) {		
		SBLogger.LOGString_Error("SGGrid: onError","Failed Module " + iModule + "Error Code " + iErrorCode);

		Bundle gridBundle = new Bundle();
		gridBundle.putInt("ModuleId", iModule);
		gridBundle.putInt("ErrCode", iErrorCode);
		gridBundle.putInt("ReqID", sgActionId);
		gridBundle.putInt("PartialData", 0);		
		gridBundle.putInt("Data", data);		
		
		Message m = Message.obtain();
		m.setData(gridBundle);
	    m.setTarget(mUICallbackHandler);
	    m.sendToTarget();
	}
	
	RelativeLayout mErrorLayout = null;

	/**
	*  This API gets for channels as per the filters specified by user.
	*/
	private void getGridInfo() {
		// Any error shown for a previous load is hidden before the new request.
		mErrorLayout.setVisibility(View.GONE);
		Time curTime = new Time();

		// An unfinished grid request is cancelled so its late callbacks cannot mix into the new
		// load.
		if (!mIsGridLoadingComplete) SlingGuideEngine.JNICancelRequest(K_GET_GRID_DATA_REQ);
		
		mGridInfo = null;
		
		// The list is kept for split requests so the second split can prepend to the first; only a
		// normal refresh starts from an empty list.
		if (m_grid_refresh_Call_type == K_IS_NORMAL_GRID_REFRESH_CALL) {
			mChannelsList.clear();
		}    
		
		// Loading state is reset so callbacks of the new request count channels from zero.
		mLoadedChannels = 0;	
		mIsGridLoadingComplete = false;
		mGridView.invalidate();
		
		
		mTitleHandler.setHDOption(); 	
		mTitleHandler.setActiveFilter();

		
		/** Grid start time will be grid time start minus UTCBias */
		curTime.set(mGridTimeStart);
		long lCurrentTimeInMillis = curTime.toMillis(false);
		lCurrentTimeInMillis -=(SGUtil.getUTCBiasInSeconds()*1000);
		curTime.set(lCurrentTimeInMillis);
		
		
		String lGridStartTime =  curTime.format( "%Y-%m-%d %H:%M:%S" );
		
		boolean lIsFrench = SlingGuideApp.IsLocale_FRENCH();
        

		/** Get the next channel number as per the locale */
        String lChannelsStart = "0";
        int iMaxChannels  = 999999;
        // Loading is split in two when a preferred start channel exists. The first request starts
        // at the locale and HD specific preference, and the second fetches what lies before it. A
        // start of "0" falls back to one normal request.
        if(m_grid_refresh_Call_type == K_PROCESSING_FIRST_SPLIT_REQUEST) 
        {
            if(lIsFrench) {
				if (mIsHD == 1) {
					lChannelsStart = SlingGuideApp.GetInstance().getStringPref("french-hd-channel-start", lChannelsStart);
				} else {
					lChannelsStart = SlingGuideApp.GetInstance().getStringPref("french-sd-channel-start", lChannelsStart);
				}
            } else {
				if (mIsHD == 1) {
				lChannelsStart = SlingGuideApp.GetInstance().getStringPref("english-hd-channel-start", lChannelsStart);
				} else {
				lChannelsStart = SlingGuideApp.GetInstance().getStringPref("english-sd-channel-start", lChannelsStart);
				}
            }
    		mTempStartChannel = lChannelsStart;
         }
         else if(m_grid_refresh_Call_type == K_PROCESSING_SECOND_SPLIT_REQUEST  && mChannelsList.size() > 0) 
         {
    	     String lChannelNo =  mChannelsList.get(0).m_szChannelNo; 
    	     lChannelsStart = "" + lChannelNo;
    	     mTempStartChannel = lChannelsStart ;
    	     // The second split asks for the channels ahead of the first-split start channel,
    	     // using the first channel now shown as its anchor.
    	     iMaxChannels = -iMaxChannels; // as we need to get all the channels prior to this
         }
         else  
         {
    	    mTempStartChannel = "0";
         }
    	// With no real start channel there is nothing to load before it, so the next grid response
    	// ends loading instead of starting a second split.
    	if(lChannelsStart.equals("0"))
    	{
    		m_grid_refresh_Call_type = K_IS_NORMAL_GRID_REFRESH_CALL;
    	} 
    	SBLogger.LOGString("start channel is ",lChannelsStart);

		SlingGuideEngine.JNIGetGridDataReq(this, K_GET_GRID_DATA_REQ,
                lGridStartTime.getBytes(), mMinutesOfPrograms, iMaxChannels, GRID_CALLBACK_FREQUENCY,mTempStartChannel);
	}

	private boolean setupUIHandler() {
		
		mUICallbackHandler = new Handler() {
			
            @Override
            public void handleMessage(Message msg) {	                    
	        	Bundle b = msg.getData();
	        	
	        	int iGridData = b.getInt("PartialData");
	        	int iGridRequest = b.getInt("Data");
	        	int iReqId = b.getInt("ReqID");
	        	int iError = b.getInt("ErrCode");
            	
            	// While the activity is finishing, nothing is drawn, but engine handles are still
            	// released so they are not leaked.
            	if (mActParent.isFinishing()) {
	    			SBLogger.LOGString_Error("GridView", "Callbacks in Java App UI Handler when App is exiting!!!!!");
	        		
	        		/* Release Response info received from Engine */
	    			if (0 != iGridData) {
	        			SlingGuideEngine.JNIReleaseResponseInfo(iGridData);
	        		}

    				if (0 != iGridRequest) {    				
	        			SlingGuideEngine.JNIReleaseResponseInfo(iGridRequest);
	        		}
    				
            	} else {
            		// onError always sends PartialData 0, so a non-zero error code selects this
            		// branch. Success callbacks reach the switch with ErrCode 0.
            		if (0 == iGridData && 0 != iError) {
            			int iModule = b.getInt("ModuleId");
            			
            			/* Release Response info received from Engine */
        				if (0 != iGridRequest) {    				
    	        			SlingGuideEngine.JNIReleaseResponseInfo(iGridRequest);
    	        		}
        				
        				if (K_FILTER_LIST_REQ == iReqId) {
        					// On a failed filter request the list is still loaded, with a zero
        					// handle.
        					mFilterList.load(0);
        				} else {
	            			if (K_GET_GRID_DATA_REQ == iReqId) {
	            				mIsGridLoadingComplete = true;
	            			}
	            			
	        				if (0 == mChannelsList.size() ){
	        					mErrorLayout.setVisibility(View.VISIBLE);			
	        				}
	            			((SGSlingGuide) mActParent).hideBusyDialog();
		    		    	SGUIUtil.handleError(mActParent, iModule, iError);
        				}
            		} else {
                		switch(iReqId) {
                    	case K_GET_GRID_DATA_REQ:
           				 	// The busy dialog closes only once both grid data and the filter list
           				 	// have arrived; the filter-list case checks the opposite condition.
           				 	if (mFilterList.isFilterListLoaded()) {
           				 		((SGSlingGuide) mActParent).hideBusyDialog();
           				 	}

                    		// The partial data must be read before JNIReleaseRef below frees it.
                    		createGridView(iGridData, true);

	        				if (0 != iGridRequest) {
                    			SlingGuideEngine.JNIReleaseResponseInfo(iGridRequest);
                    			// A non-zero Data handle is what ends a grid request here. After
                    			// the first split it triggers the second request, otherwise the
                    			// grid is marked complete.
                    			if(m_grid_refresh_Call_type == K_PROCESSING_FIRST_SPLIT_REQUEST) 
	                			{               				
	                					m_grid_refresh_Call_type = K_PROCESSING_SECOND_SPLIT_REQUEST;
	                					getGridInfo(); // Make the new grid data request                					
	                			}
                				else
                				{
                					mIsGridLoadingComplete = true;
                				}
	        				}
	        				
	        				if (0 != iGridData) {
                    			/* Release Grid data */
                       			SlingGuideEngine.JNIReleaseRef(iGridData);
	        				}
	    			   		break;

                        /* Case to handle the get program details callback */
                        case K_GET_PROGRAM_DETAILS_REQ:
                        	Message m = Message.obtain();
                        	Bundle bundle = new Bundle();
                        	// The details handle is passed on to the frame handler and is not
                        	// released here.
                        	bundle.putInt("Data", iGridRequest);
                        	bundle.putInt("ReqID", K_SHOW_PROGRAM_DETAILS_REQ);
                        	m.setTarget(mContainer.getFrameHandler());
                        	m.setData(bundle);
                        	m.sendToTarget();
                        	
                        	((SGSlingGuide) mActParent).hideBusyDialog();
                        	
                        	break;

                        case K_FILTER_LIST_REQ:
    				 		if (0 != iGridRequest) {
    				 			mFilterList.load(iGridRequest);
    							if (mIsGridLoadingComplete) {
    								((SGSlingGuide) mActParent).hideBusyDialog();
    							}
    				 		}
                    		break;                   	
	                   }
            		}
            	}
            }
		};
	  return true;
	}
	
	/**
	 * This API gets called when user clicks on the program items 
	 * @param aProgHandle , program handle received while creating cell, passed to the engine for fetching info from engine 
	 */
	public void onItemClicked(int aProgHandle, String strProgName) {
		// Clicks are ignored while the grid is not displayed.
		if (!mIsVisible) return;
		
		SlingGuideEngine.JNIGetProgramDetailsReq(aProgHandle, this, K_GET_PROGRAM_DETAILS_REQ);
		
		String strMsg = String.format(mActParent.getResources().getString(R.string.loading_program_details), strProgName);
    	((SGSlingGuide) mActParent).showBusyDialog(strMsg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_jump_btn:
			DateTimePickerDialog dlg = new DateTimePickerDialog(mActParent, this, mGridTimeStart);
			dlg.showDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * This will be called by the date time picker dialog
	 * 
	 * @param startTime new grid start time
	 */
	public void onTimeJump(Time startTime) {
		// Only a different time causes a reload. refresh(1) keeps the new time unless auto-refresh
		// is pending.
		if (0 != Time.compare(mGridTimeStart, startTime)) {
			mGridTimeStart.set(startTime);
			
			mTimeJumpBtn.setText(mGridTimeStart.format(TIME_JUMP_BTN_TEXT_FMT));
			refresh(1);
		}
	}

	@Override
	public void setAutoRefresh(boolean a_bAutoRefresh) {
		mAutoRefresh = a_bAutoRefresh;
	}
	
}
