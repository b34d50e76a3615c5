/*
 * Fetches an image through SGImageController; when it is not yet available, the subclass's
 * updateIcon runs on a handler once the controller reports the image data.
 */
package com.sm.SlingGuide.ui.Common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.sm.SlingGuide.ui.ImageCache.ISGImageListener;
import com.sm.SlingGuide.ui.ImageCache.SGImageController;

public abstract class SGImageListener implements ISGImageListener
{
    protected SGImageController               m_imgCtrl      = SGImageController.getInstance();
    protected SGImageListener m_thisObj = this;
    private Handler m_uiHandler;

    protected abstract void updateIcon();


    public SGImageListener()
    {
    }

    @Override
    public void handleImageData(String imageName, Bitmap bmpImage)
    {
        // The message carries no data; it only makes the handler call updateIcon.
        Message m = Message.obtain();
        m.setTarget(m_uiHandler);
        m.sendToTarget();
    }

    @Override
    public void handleImageError(String imageName, int iErrCode)
    {
    }

    private boolean setupImageHandler()
    {
        m_uiHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                updateIcon();
            }
        };
        return true;
    }


    protected Bitmap getImage(String icon)
    {
        // A null result means the image is not ready yet; this object is passed as the listener
        // for the later callback.
        Bitmap progBmp = m_imgCtrl.getImage(this, icon);
        if(progBmp == null)
        {
            // The handler is created on the thread calling getImage, and updateIcon later runs
            // there.
            setupImageHandler();
        }
        return progBmp;
    }
}
