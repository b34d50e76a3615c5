/*
 * Serves program images without blocking the caller. getImage returns a bitmap from SGImageStore
 * or a placeholder right away, or queues an ImageInfo and returns null. A single worker thread
 * takes requests from the blocking queue, checks the store again, downloads from the data server's
 * getimage.php, adds the bytes to the store and calls the request's listener on that worker
 * thread. Paths whose download got a non-OK status are remembered so later requests get the
 * placeholder without another download. A "quit" request ends the worker, and the next getImage
 * with a path starts it again.
 */
package com.sm.SlingGuide.ui.ImageCache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import ca.evtara.android.BellRpvr.R;

import com.slingmedia.slingPlayer.UiUtilities.SBLogger;
import com.sm.SlingGuide.SlingGuideApp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class SGImageController implements Runnable
{
	
	private static SGImageController _thisObject = null;
	private LinkedBlockingQueue<ImageInfo> _dataQueue;
	private SGImageStore _imageStore;
	private Thread _th;
	private boolean _bRunning;
	private static  DefaultHttpClient _httpClient = null;
	private final static String _TAG = "SGImageController Thread";
	/**
	 * Written by the worker and read by getImage on the caller's thread. An exception during
	 * download adds nothing here, so that path is tried again on its next request.
	 */
	private Hashtable<String, Integer> _failedImageList;
	private Bitmap _emptyImg;
	/**
	 * Default request size taken from the icon dimensions, used by the two-argument getImage.
	 */
	private int		_iImageWidth;
	private int		_iImageHeight;
	
	
	private SGImageController()
	{
		_imageStore = SGImageStore.getInstance();
		_dataQueue = new LinkedBlockingQueue<ImageInfo>();
		_emptyImg = BitmapFactory.decodeResource(SlingGuideApp.GetInstance().getResources(), R.drawable.empty_image);
		_iImageWidth = (int)SlingGuideApp.GetInstance().getResources().getDimension(R.dimen.prog_icon_width);
		_iImageHeight = (int)SlingGuideApp.GetInstance().getResources().getDimension(R.dimen.prog_icon_height);
		_failedImageList = new Hashtable<String, Integer>();
		startThread();
	}
	
	private void startThread()
	{
		_th = new Thread(this, "ImageController Thread");
		_bRunning = true;
		_th.start();
	}
	
	public static SGImageController getInstance()
	{
		if (_thisObject == null)
		{
			_thisObject = new SGImageController();
		}
		return _thisObject;
	}
	
	/**
	 * Enqueues the "quit" request, so the worker handles every request queued before it and then
	 * exits.
	 */
	public void stopImageController()
	{
		if( _th != null
			&& _bRunning)
		{
			getImage(null, "quit");
		}
	}
  	
	/**
	 * Returns null only when a request has been queued; the listener then gets the result later. A
	 * second request for a path still pending is queued too, and the worker serves it from the
	 * store once the first download has finished.
	 */
	public Bitmap getImage(ISGImageListener listener, String imagePath, int iWidth, int iHeight)
	{
		Bitmap bmp;
		if( imagePath == null)
		{
			bmp = _emptyImg;
		}
		else
		{
			if( !_bRunning)
			{
				startThread();		
			}
			// Turns escaped slashes into plain ones, e.g. "\/images\/a.jpg" becomes
			// "/images/a.jpg", so cache keys and URLs use one form.
			String path = imagePath.replace("\\/", "/");
			
			if( path.equalsIgnoreCase("/images/program-none.jpg") )
			{
				bmp = _emptyImg;
			}
			else
			{
				bmp = _imageStore.getImage(path);
				if (bmp == null)
				{
					if( _failedImageList.get(path) != null )
					{
						bmp = _emptyImg;
					}
					else
					{
						_dataQueue.add(new ImageInfo(listener, path, iWidth, iHeight));
					}
				}
			}
		}
		return bmp;
	}
	
	public Bitmap getImage(ISGImageListener listener, String imagePath)
	{
		return getImage(listener, imagePath, _iImageWidth, _iImageHeight);
	}
	
	/**
	 * Created once and shared: the first DefaultHttpClient only supplies params and a scheme
	 * registry for a client built on a thread-safe connection manager.
	 */
	private DefaultHttpClient getClient()
	{
		if (_httpClient != null)
		{
			return _httpClient;
		}
		_httpClient = new DefaultHttpClient();
		ClientConnectionManager mgr = _httpClient.getConnectionManager();
		HttpParams params = _httpClient.getParams();
		_httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);

		return _httpClient;
	}

	/**
	 * Returns 0 with bytes in info._imageData on success, the HTTP status on a non-OK reply, and
	 * -1 if an exception occurs before any status is read.
	 */
	private int downloadImage(ImageInfo info)
	{
		int iStatusCode = -1;
		try
		{
			// With width 100 and height 75 the URL ends
			// "/getimage.php?i=/images/a.jpg&w=100&h=75".
			String serverUrl = "http://" + SlingGuideApp.GetInstance().getDataServerUrl() + "/getimage.php";
			String imgUrl = serverUrl + "?i=" + info._imageName
						+ "&w=" + info._iWidth
						+ "&h=" + info._iHeight;
			
			// Only spaces are escaped, because new URL and toURI would reject a raw space.
			imgUrl = imgUrl.replace(" ", "%20");
			DefaultHttpClient client = getClient();
			URL url = new URL(imgUrl);
			HttpGet method = new HttpGet(url.toURI());
			HttpResponse resp = client.execute(method); 
			StatusLine stsLine = resp.getStatusLine();
			iStatusCode = stsLine.getStatusCode();
			
			if ( iStatusCode == HttpStatus.SC_OK )
			{
				InputStream is = resp.getEntity().getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte buf[] = new byte[4096];
				int iRead;
				while ((iRead = is.read(buf)) != -1)
				{
					bos.write(buf, 0, iRead);
				}
				is.close();
				info._imageData = bos.toByteArray();
				iStatusCode = 0;
			}
			else
			{	
				SBLogger.LOGString(_TAG, "Image download http failed: Status code = " + iStatusCode);
				_failedImageList.put(info._imageName, new Integer(iStatusCode));
				// Reading the reply to its end gives the connection back to the pool.
				if (resp.getEntity() != null)
				{
					resp.getEntity().consumeContent();
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(_TAG, "Exception in Download Image", e);
		}

		return iStatusCode;
	}
	
	private void callImageListener(ImageInfo info, Bitmap data)
	{
		if (info._listener != null)
		{
			info._listener.handleImageData(info._imageName, data);
		}
	}
	
	/**
	 * take() blocks while the queue is empty; an interrupt is only printed and the loop waits
	 * again.
	 */
	public void run()
	{
		Bitmap bmp;
		_bRunning = true;
		while (_bRunning)
		{
			try
			{
				ImageInfo info = _dataQueue.take();
				if( info == null 
					|| info._imageName == null)
				{
					continue;
				}
				
				if( !info._imageName.equals("quit"))
				{
					// Another request may have stored this path after this one was queued, so the
					// download is skipped.
					bmp = _imageStore.getImage(info._imageName);
					if (bmp != null)
					{
						callImageListener(info, bmp);
						continue;
					}

					int iRet = downloadImage(info);
					if (info._imageData != null)
					{
						_imageStore.addImage(info._imageName, info._imageData);
						// The listener gets its own decode of the bytes; the store's entry decodes
						// its bitmap separately on its next lookup.
						callImageListener(info, BitmapFactory.decodeByteArray(info._imageData, 0, info._imageData.length));
					}
					else
					{
						// iRet here is the HTTP status or -1, since a 0 return always comes with
						// image data.
						if( info._listener != null)
							info._listener.handleImageError(info._imageName, iRet);
					}
				}
				else
				{
					// The worker clears its own thread reference, so stopImageController does
					// nothing until getImage restarts the thread.
					_bRunning = false;
					_th = null;
					return;
				}
			} 
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		_bRunning = false;
		_th = null;
	}
}
