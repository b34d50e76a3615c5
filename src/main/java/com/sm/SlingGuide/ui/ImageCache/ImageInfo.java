/*
 * One queued image request: the listener to notify, image path, requested size, and the bytes once
 * downloaded.
 */
package com.sm.SlingGuide.ui.ImageCache;

class ImageInfo 
{
	
	ImageInfo(ISGImageListener imageListener, String imagePath, int iWidth, int iHeight)
	{
		_imageName = imagePath;
		_listener = imageListener;
		_iWidth = iWidth;
		_iHeight = iHeight;
	}
	
	public ISGImageListener _listener;
	public byte[] _imageData;
	public String _imageName;
	public int	  _iWidth;
	public int	  _iHeight;
}
