package com.sm.SlingGuide.ui.Common;

import android.view.View;

/**
 * Screen contract: onDisplayView readies the view before getView is used, and onUnDisplayView runs
 * when it is no longer needed.
 */
public interface ISGViewBase 
{
	public void onDisplayView(boolean bRestore);    	//Call to get the view ready
	public void onUnDisplayView();    				//Call when the view is no more needed
	public void refresh(int iUpdateMode);  			//Call when need data refresh
	public void setAutoRefresh(boolean bEnable);	//Enable auto-refresh when screens are in foreground
	public void onHD(int isHD);						//Call when the HD icon is clicked
	
	public View getView(); //Call to get the view loaded with proper data
}
