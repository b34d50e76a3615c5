/*
 * Callbacks the image controller's worker thread uses to deliver a bitmap or a failure code.
 */
package com.sm.SlingGuide.ui.ImageCache;

import android.graphics.Bitmap;

public interface ISGImageListener
{
	public final static int ERR_DOWNLOAD_FAILED = 1;
	public void handleImageData(String imageName, Bitmap data);
	public void handleImageError(String ImageName, int errCode);
}
