/*
 * Cache entry: raw bytes and time added are serialized; the decoded bitmap is transient and
 * rebuilt when needed.
 */
package com.sm.SlingGuide.ui.ImageCache;

import android.graphics.Bitmap;

import java.io.Serializable;

class ImageData implements Serializable {
	public byte[] _imageData;
	public transient Bitmap _bitmap;
	public long _timeStamp;
	
	public ImageData(byte[] data, long timeStamp) {
		_imageData = data;
		_timeStamp = timeStamp;
	}
}
