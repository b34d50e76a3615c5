/*
 * Container for the DVR tab. Each time it is made visible, it shows an offline receiver view if
 * the receiver is not online, or otherwise creates or redisplays the DVR view stack. Its handler,
 * which child views get through getFrameHandler, reacts to a program-watch request by pushing a
 * remote view for the program selected in the DVR view.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.sm.SlingGuide.Common.ReceiverStatus;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;

/*
 * @brief Frame that holds the DVR view, the remote view and the offline receiver view
 * 
 */
public class SGDVRFrame extends SGFrameLayout {

	/**
	 * Each child view is created lazily and kept for reuse; only the offline view is cleared
	 * again, by removeOfflineView.
	 */
	private SGDVRView					 m_DVRView	= null;
	private Handler						mCallbackHandler = null;
	private SGRemoteView                 mRemoteView = null;
	private	SGOfflineReceiverView		 mOfflineView   = null;

	public SGDVRFrame(Context context) {
		super(context);
		setupUIHandler();
	}
	public SGDVRFrame(Context context,AttributeSet attrSet) {
		super(context, attrSet);
		setupUIHandler();
	}
	
	@Override
	public Handler getFrameHandler() {
		return mCallbackHandler;
	}	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}
	@Override
	public boolean initialize(Activity actParent, LayoutInflater lytInfl) {		
		return super.initialize(actParent, lytInfl);
		
	}
	/**
	 * @brief set the visibility of this View
	 */
	@Override
	public void setVisibility(int visibility) 
	{
		// DVR tab has been asked to be displayed
		if (visibility == View.VISIBLE)
		{
			// Receiver status is checked on every show, so a receiver that goes offline switches
			// the tab to the offline view the next time it is shown.
			int rxStatus = ((SGSlingGuide)mActParent).getReceiverStatus();			
			if(ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE != rxStatus) 
			{
				// Switch to Offline Mode
				if(mOfflineView == null)
				{
					mOfflineView = new SGOfflineReceiverView(mActParent);
					View offlineView = mOfflineView.getView();
					if(offlineView != null)
					{
						offlineView.setVisibility(visibility);
						
						try
						{
							// Any exception from adding the view is ignored, and the frame is
							// still made visible.
							addView(offlineView);
						}
						catch(Exception e)
						{
							
						}
					}
				}
				super.setVisibility(visibility);
				return;
			}
			// Receiver available: show the DVR view
			else
			{			
				if(m_DVRView == null)
				{
					// The DVR view is created and pushed on the first online show; later shows
					// call onDisplayView(false) on the topmost view to tell it that it was
					// redisplayed rather than newly pushed.
					m_DVRView = new SGDVRView(mActParent, mLytInflater,this);
					pushView(m_DVRView);
				}
				else
				{
					getTopmostView().onDisplayView(false);
				}
			}
		}
		super.setVisibility(visibility);		
	}
	private void setupUIHandler(){
		mCallbackHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) 
			{
				// Only SG_PROGRAM_WATCH is handled. The remote view is created once, given the
				// programme currently held by the DVR view's single-show view, and pushed.
				int iReqId = msg.getData().getInt("ReqID");
				
				switch(iReqId)
				{
					// 14 = show remote request
					case SGRequestID.SG_PROGRAM_WATCH:
					{
						if(mRemoteView == null) 
						{
							// create remote view
							mRemoteView = new SGRemoteView(mActParent, mLytInflater);
						}
						mRemoteView.setProgramDetails(m_DVRView.m_SingleShow.getProgramDetails());
						pushView(mRemoteView);
					}
						break;
					default:
						break;
				}
					
			}

		};
		
	}
	/**
	 * Clearing the reference makes the next offline show build and add a new offline view.
	 */
	public void removeOfflineView() {
		if(mOfflineView != null) {
            View offlineView = mOfflineView.getView();
            if(offlineView != null) 
            {
                try 
                {
                	removeView(offlineView);
                }
                catch(Exception e) {}
                mOfflineView = null;
            }
        }
	}
}
