/*
 * Hosts the program grid and the screens opened from it, pushing each one as a view on the frame.
 * The grid is built the first time the frame becomes visible; on later showings the topmost view
 * is told to display itself again. A Handler created in both constructors receives request
 * messages and reads the request ID and data from the message bundle. It then opens the program
 * details, the remote view for the shown program, or the filters list.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;

public class SGGridFrame extends SGFrameLayout
{
	private SGGrid mGrid = null;
	private SGSingleShow mSingleShow = null;
	private Handler mCallbackHandler = null; 
	private SGRemoteView mRemoteView = null;
	
	private SGFiltersMasterListView  mFiltersMasterList = null;
	

	public SGGridFrame(Context context) {
		super(context);
		setupUIHandler();
	}
	
	public SGGridFrame(Context context,AttributeSet attrSet) {
		super(context,attrSet);
		setupUIHandler();
	}
	 
	@Override
	public boolean initialize(Activity actParent, LayoutInflater lytInfl) {
		return super.initialize(actParent, lytInfl);
	}
	@Override
    public void setVisibility(int visibility) {
        if(visibility == View.VISIBLE)
        {
        	// Created only once; later visibility changes keep the existing view stack.
        	if(mGrid == null)
        	{
        		mGrid = new SGGrid(mActParent, mLytInflater, this,480);
        		pushView(mGrid);
        	}
        	else
        	{
        		getTopmostView().onDisplayView(false);
        	}
        }
        super.setVisibility(visibility);
    }
                                                                                                                                           
	@Override
	public Handler getFrameHandler() {
		return mCallbackHandler;
	}
	
	/**
	 * Creates and initializes the UI event handler of this frame.
	 * @return true
	 */
	private boolean setupUIHandler() 
	{
		// A Handler made without a Looper uses the Looper of the thread that creates it, so the
		// frame must be constructed on a thread that has one, normally the UI thread.
		mCallbackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) 
			{
				// Process the message here
				Bundle b = msg.getData();
				// Get request ID
				int iReqID = b.getInt("ReqID");
				int iProgHandle;
				
				switch (iReqID) 
				{
					// Show program details
					case SGRequestID.SG_SHOW_PROGRAM_DETAILS :
						iProgHandle = b.getInt("Data");
						if( mSingleShow == null )
							mSingleShow = new SGSingleShow(mActParent, mLytInflater, SGGridFrame.this);
						// The details are read before the handle is released, and the handle is
						// not used afterwards; if no details come back, nothing is pushed.
						DetailedProgramInfo ProgDetails = SlingGuideEngine.JNIGetProgramDetails(iProgHandle, -1);
						SlingGuideEngine.JNIReleaseResponseInfo(iProgHandle);
						if(ProgDetails != null)
						{
							mSingleShow.setProgramDetails(ProgDetails, 0);
							pushView(mSingleShow);
						}
						break;
					// Remote clicked
					case SGRequestID.SG_PROGRAM_WATCH : 
				    	if( mRemoteView == null )
				    	{
				    		mRemoteView = new SGRemoteView(mActParent, mLytInflater);
				    	}
				    	// mSingleShow is only created by SG_SHOW_PROGRAM_DETAILS, so that request
				    	// must have been handled before this one.
				    	mRemoteView.setProgramDetails(mSingleShow.getProgramDetails());
				    	pushView(mRemoteView);
				      	break;
				    	
				    // Filters list clicked
				    case SGRequestID.SG_EDIT_FILTERS: 
				    	// A new filters list is created on every request, unlike the detail and
				    	// remote views, which are reused.
				    	mFiltersMasterList= new SGFiltersMasterListView(mActParent, mLytInflater, SGGridFrame.this);
				 	    pushView(mFiltersMasterList);
				    	break;	     
				}
			}
		};
		return true;
	}

}
