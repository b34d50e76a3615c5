package com.sm.SlingGuide.ui.Common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import ca.evtara.android.BellRpvr.R;

/**
 * A D-pad image view that allows to differentiate between pressing left, up, right, down and enter.
 */
public class DpadView extends ImageView 
{
    /**
     * Regions 0 to 3 are left, up, right and down; region 4 is the centre "ok" circle.
     */
    private static final int NUM_REGIONS = 5;
    
    private Region mRegions[] = null;
    private boolean mCalculatedRects = false;
    
    private IDpadListener mDpadListener = null;
    private int mLastDownRegion = -1;
    
    public DpadView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    /**
     * Sets a listener on for this view. When a click is detected, the
     * detected region is passed into onDpadClick.
     * @param listener IDpadListener to set on this view.
     */
    public void setOnDpadClickListener(IDpadListener listener)
    {
        mDpadListener = listener;
    }
    
    /**
     * Calculates the actual clicking regions for the image. The image should be a d-pad image,
     * and the regions are specified as left, up, right and down (0, 1, 2 and 3 respectively).
     * The pixel distance from center to make the selected "ok" region can be adjusted 
     * by changing the CIRCLE_DIP value. To perform click checks, use the Region.contains(x, y) method.
     */
    private void calculateRects()
    {
        mCalculatedRects = true;
        mRegions = new Region[NUM_REGIONS];
        
        Rect imageRect = new Rect();
        getDrawingRect(imageRect);
        
        float CIRCLE_DIP = 45f;
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // 45 dp is converted to pixels with rounding, e.g. 45 × 1.5 + 0.5 = 68 px at density 1.5.
        // This offset is also the radius of the centre circle.
        int offset = (int) (CIRCLE_DIP * scale + 0.5f);
        Rect centerOK = new Rect(imageRect.centerX()-offset, imageRect.centerY() - offset, 
                imageRect.centerX()+offset, imageRect.centerY() + offset);

        RectF rect = new RectF();
        Path path = new Path();
        Path pathOK = new Path();
        
        Region clipRegion = new Region(imageRect);
        
        Region centerRegion = new Region();
        
        /* Set the center region to a circle centered on the image */
        rect.set(centerOK);
        pathOK.moveTo(centerOK.centerX(), centerOK.centerY());
        pathOK.addCircle(centerOK.centerX(), centerOK.centerY(), 
                (centerOK.width()/2), Path.Direction.CW);
        centerRegion.setPath(pathOK, clipRegion);

        rect.set(imageRect);
        float startAngle = 0, sweepAngle = 0;
        
        // Each direction is a 90° wedge centred on its axis. Angles run clockwise from the
        // positive x axis because screen y points down, so left spans 135–225, up 225–315, right
        // 315–45 and down 45–135.
        for(int i=0; i<NUM_REGIONS; i++)
        {
            path.reset();
            startAngle = 0; sweepAngle = 90;
            
            if(i == 0) //left
            {
                startAngle = 135;
            }
            else if (1 == i) //up
            {
                startAngle = 225;
            }
            else if (2 == i) //right
            {
                startAngle = 315;
            }
            else if (3 == i) //down
            {
                startAngle = 45;
            }
            else
            {
                mRegions[i] = new Region();
                mRegions[i].set(centerRegion);
                continue;
            }
            
            // Starting at the centre makes arcTo draw a line out to the arc, so the filled path is
            // a pie slice rather than just an arc.
            path.moveTo(imageRect.centerX(), imageRect.centerY());
            path.arcTo(rect, startAngle, sweepAngle);
            mRegions[i] = new Region();
            mRegions[i].setPath(path, clipRegion);
            // The centre circle is cut out of every wedge, so a touch there matches only region 4.
            mRegions[i].op(centerRegion, Region.Op.DIFFERENCE);
        }
    }
    
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // Regions are built once, on the first draw, when the drawing rect has its laid-out size.
        // A later size change keeps the old regions, and touches rely on that first draw having
        // happened.
        if(!mCalculatedRects)
        {
            calculateRects();
        }
    }
    
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        // Returning true for every event keeps the gesture, so ACTION_UP is delivered. A click
        // fires only when up lands in the same region as down.
        if(action == MotionEvent.ACTION_DOWN)
        {
            mLastDownRegion = setRegion((int)event.getX(), (int)event.getY(), true);
        }
        else if (MotionEvent.ACTION_UP == action) {
            int lastUpRegion = setRegion((int)event.getX(), (int)event.getY(), false);
            
            if(-1 != lastUpRegion && lastUpRegion == mLastDownRegion)
            {
                if(null != mDpadListener)
                {
                    mDpadListener.onDpadClick(lastUpRegion);
                }
            }
            mLastDownRegion = -1;
        }
        
        return true;
    }
    
    private int setRegion(int x, int y, boolean isTouchDown)
    {
        int iRegion = -1;
        
        int iImgResId = -1;
        
        // Regions are tested in order and the first match wins. A point outside all of them
        // returns -1.
        if (mRegions[0].contains(x, y)) {
            
            iRegion = 0;
            iImgResId = R.drawable.dpad_left;
        }
        else if (mRegions[1].contains(x, y)) {
            
            iRegion = 1;
            iImgResId = R.drawable.dpad_up;
        }
        else if (mRegions[2].contains(x, y)) {
            
            iRegion = 2;
            iImgResId = R.drawable.dpad_right;
        }
        else if (mRegions[3].contains(x, y)) {
            
            iRegion = 3;
            iImgResId = R.drawable.dpad_down;
        }
        else if (mRegions[4].contains(x, y)) {
            
            iRegion = 4;
            iImgResId = R.drawable.dpad_ok;
        }
        
        if(isTouchDown)
        {
            // A touch outside every region leaves the image unchanged. Releasing always restores
            // the base image, wherever it lands.
            if (-1 != iImgResId) {
                setImageResource(iImgResId);
                invalidate();
            }
        }
        else
        {
            setImageResource(R.drawable.dpad_base);
            invalidate();
        }
        
        return iRegion;
    }
}
