package com.sm.SlingGuide.ConfigService;

/**
 * SGConfigController calls this from its own fetch thread, not the UI thread.
 */
public interface ISGConfigListener 
{
	/**
	 * called when configuration check is completed
	 * @param bSuccess
	 */
	public void configComplete(boolean bSuccess);
}
