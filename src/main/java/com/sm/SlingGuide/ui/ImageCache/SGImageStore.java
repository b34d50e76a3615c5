/*
 * Keeps downloaded image bytes in memory keyed by path and saves them across runs by serializing
 * the map, the key order and the size total to the private file imageCacheFile.dat. The
 * constructor reloads that file; store() must be called to write it. Lookups drop entries older
 * than the expiry period, and adding when the size estimate has reached the limit first evicts the
 * oldest keys.
 */
package com.sm.SlingGuide.ui.ImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.slingmedia.slingPlayer.UiUtilities.SBLogger;
import com.sm.SlingGuide.SlingGuideApp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class SGImageStore {
    /**
     * Keys in the order they were added, oldest first, so makeRoom evicts from the front.
     */
    private Vector<String> _imageIndex;
	private Hashtable<String, ImageData> _imageStore;
	private static SGImageStore _thisObj;
	private static final String _TAG = "IMAGE_STORE";
	private static final int SG_IMAGE_STORE_MEMORY_CAPACITY = 600 * 1024; // Make not more than 600k in Memory;
	/**
	 * 15 days is 1,296,000,000 ms, which still fits in an int.
	 */
	private static final int SG_IMAGE_STORE_EXPIRY_PERIOD = 15 * 24 * 60 * 60 * 1000; 
	/**
	 * Estimated footprint in bytes, the sum of getSize over stored entries, compared against the
	 * capacity.
	 */
	private int _iStoreSize;
	
	private SGImageStore()
	{
		// With no file (e.g. first run) or an unreadable one, the store starts empty.
		if( load() == false )
		{
			_imageStore = new Hashtable<String, ImageData>();
			_imageIndex = new Vector<String>(50, 50);
		}
	}
	
	public void clean()
	{
	}
	
	@SuppressWarnings( "unchecked" )
	private boolean load() 
	{
		FileInputStream fis = null;
		try 
		{
			fis = SlingGuideApp.GetInstance().openFileInput("imageCacheFile.dat");
			if (fis != null) 
			{
				ObjectInputStream ois = new ObjectInputStream(fis);
				// Read order must match the write order in store(): map, then index, then size.
				_imageStore = (Hashtable<String, ImageData>) ois.readObject();
				_imageIndex = (Vector<String>) ois.readObject();
				_iStoreSize = ois.readInt();
				ois.close();
				fis.close();
				return true;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e(_TAG, "Failed to load image data");
		}
		finally
		{
			try { if (fis != null) fis.close(); } catch (Exception e) { }
		}
		return false;
	}
	
	public static SGImageStore getInstance()
	{
		if (_thisObj == null)
		{
			_thisObj = new SGImageStore();
		}
		return _thisObj;
	}

	public void store() 
	{
		FileOutputStream fos = null;
		try 
		{
			fos = SlingGuideApp.GetInstance().openFileOutput("imageCacheFile.dat", Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(_imageStore);
			oos.writeObject(_imageIndex);
			oos.writeInt(_iStoreSize);
			oos.close();
			fos.flush();
			fos.close();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e(_TAG, "Storing data failed");
		}
		finally
		{
			try { if (fos != null) fos.close(); } catch (Exception e) { }
		}
	}

	/**
	 * Returns null for a missing or expired key. A stored bitmap is decoded once and kept on the
	 * entry; an expired entry is removed and its size subtracted.
	 */
	public Bitmap getImage(String imgName) 
	{
		ImageData entry = _imageStore.get(imgName);
		if(entry != null &&
		   isExpired(entry) == false)
		{
			if(entry._bitmap == null)
			{
				entry._bitmap = BitmapFactory.decodeByteArray(entry._imageData, 0, entry._imageData.length);
			}
			return entry._bitmap;
		}
		else if(entry != null)
		{
			SBLogger.LOGString_Message(_TAG, "Image expired, will be downloaded again: + " +  imgName);
			_imageStore.remove(imgName);
			_imageIndex.remove(imgName);
			_iStoreSize -= getSize(imgName, entry._imageData.length);
		}
		return null;
	}
	
	public void addImage(String imgName, byte[] imgData)
	{
		// Checked before adding, so one image can push the size past the limit: at 590 KB, a 50 KB
		// image brings it to 640 KB, and eviction happens on the next add.
		if(_iStoreSize >= SG_IMAGE_STORE_MEMORY_CAPACITY)
		{
			SBLogger.LOGString_Message(_TAG, "Image Store reached limit, making room: Size = " + (_iStoreSize/1000) + " KB : No of Elm = " + _imageStore.size());
			makeRoom();
			SBLogger.LOGString_Message(_TAG, "Image Store cleaned : Size = " + (_iStoreSize/1000) + " KB : No of Elm = " + _imageStore.size());
		}
		_imageStore.put(imgName, new ImageData(imgData, System.currentTimeMillis()));
		_imageIndex.add(imgName);
		_iStoreSize += getSize(imgName, imgData.length);
	}
	
	private int getSize(String imgName, int dataLen)
	{
		// Two bytes per key character, plus the data, plus 8 for the timestamp; a 13-character key
		// with 5000 bytes counts 26 + 5000 + 8 = 5034.
		return (imgName.length() * 2) + dataLen + 8;
	}
	
	private boolean isExpired(ImageData entry)
	{
		long currTime = System.currentTimeMillis();
		if((currTime - entry._timeStamp) > SG_IMAGE_STORE_EXPIRY_PERIOD)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Evicts at most the 20 oldest keys, so one call may not bring the size under the limit.
	 */
	private void makeRoom()
	{
		int limit = _imageIndex.size();
		
		if( limit > 20)
			limit = 20;
		
		for(int i = 0; i < limit; i++)
		{
			String key = _imageIndex.remove(0);
			if( key != null)
			{
				ImageData entry = _imageStore.remove(key);
				if( entry != null)
					_iStoreSize -= getSize(key, entry._imageData.length);
			}
		}
		// Once the map is empty the index and size are cleared too, so the estimate restarts at
		// exactly zero.
		if(_imageStore.size() == 0)
		{
			resetStore();
		}
	}
	
	private void resetStore()
	{
		_imageStore.clear();
		_imageIndex.clear();
		_iStoreSize = 0;
	}
}
