/*
 * An ImageView that shows a selection bitmap while a finger is held on it. The highlight turns on
 * at touch down and off at release or cancel, and the view is redrawn each time.
 */
package com.sm.SlingGuide.ui.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import ca.evtara.android.BellRpvr.R;

public class SGImageView  extends ImageView
{
    private boolean mIsTouchDown = false;
    private Paint   mPaint = null;
    private Bitmap  mSelectedBmp = null;

    public SGImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // Decoded once per view; if decoding yields null, onDraw skips the highlight.
        mSelectedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.selected_image);
    }

    protected void onDraw(Canvas canvas)
    {
        if(mIsTouchDown && mSelectedBmp != null)
        {
            // Drawn before super.onDraw, so the view's own image is painted over it; the highlight
            // sits behind, anchored at the top-left corner.
            canvas.drawBitmap(mSelectedBmp, 0, 0, mPaint);
        }
        super.onDraw(canvas);
    }
    
    /**
     * Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL change the highlight. The event is still passed
     * on so click handling works.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        int iAction = event.getAction();
        if(MotionEvent.ACTION_DOWN == iAction)
        {
            mIsTouchDown = true;
            invalidate();
        }
        else
            if(MotionEvent.ACTION_UP == iAction || MotionEvent.ACTION_CANCEL == iAction)
            {
                mIsTouchDown = false;
                invalidate();
            }
        return super.onTouchEvent(event);
    }

}
