/*
 * Draws a scrollable guide grid by handing X and Y scroll offsets to an SGGridChannelListDrawer on
 * every draw, then clamping those offsets to the limits the drawer reports back. Touch events go
 * through a GestureDetector: drags move the offsets directly, while flings and channel-bar taps
 * set up an eased scroll that SBUITimer ticks through OnExpired, with each step shrinking
 * linearly. On finger release, and on every tick, checkAndRestartTimerToReverseScroll asks the
 * drawer for overshoot values and, if needed, restarts the timer to scroll back. Tapping a program
 * forwards its handle and name to the parent SGGrid.
 */
package com.sm.SlingGuide.ui.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Engine.data.ChannelInfo;
import com.sm.SlingGuide.Engine.data.GridProgramInfo;
import com.sm.SlingGuide.Utils.SBUITimer;

import java.util.ArrayList;

public class SGGridScrollContainer extends View 
								   implements GestureDetector.OnGestureListener,
								   				SBUITimer.SBUiTimerCompleted{

	/**
	 * Size of the first eased step in pixels. Each later tick in OnExpired moves by a linearly
	 * smaller share of it.
	 */
	private int mCurrentOffset = K_MINIMUM_SCROLL_OFFSET;

	private GestureDetector m_GestureScanner = null;
	private int mCurrentScrollOffSetInXDirection = 0;
	private int mCurrentScrollOffSetInYDirection = 0;
 
	/**
	 * These static sizes are overwritten by initDimensions in every constructor, so every instance
	 * and every class reading them sees the values from the last view built.
	 */
	public static  int K_RECT_HEIGHT = 45;	
	public static  int K_RECT_WIDTH = 110;
	
	public static  int K_CHANNEL_RECT_WIDTH = 55;
	public static  int K_CHANNEL_RECT_PADDING_RIGHT = 5;	
	/**
	 * Unlike its neighbours this field is per instance, so each constructor scales its own copy
	 * exactly once; the static right padding is then derived from it.
	 */
	public int K_CHANNEL_RECT_PADDING_LEFT = 3;	
	public static  int K_MAX_CHANNEL_DRAW_WIDTH = 55; 

	
	public static  int K_DIVIDER_HEIGHT = 4;
	public static  int K_DIVIDER_WIDTH = 4;
	
	/**
	 * Despite its name, this acts as an upper cap on the per-tick step in onFling and in the
	 * channel jump.
	 */
	public static  int K_MINIMUM_SCROLL_OFFSET = 100;

	public static  int K_ROUNDED_RECT_SIDE_RADIUS = 5;
	public static final int K_MAX_NO_OF_ROWS_FOR_PROGRAM_INFO_RECT = 2;
	
	public static  int K_TEXT_MULTI_LINE_DISTANCE_PROGRAM_INFO = 15;
	public static  int K_TEXT_TOP_LINE_DISTANCE_PROGRAM_INFO = 15;
	

	public static final int K_TIMER_TYPE_FLING = 1;


	public static  int K_CHANNEL_RECT_HD_BITMAP_OFFSET = 20;

	public static  int K_MAX_PADDING_FOR_TEXT_RECT_IN_PROGRAM_INFO = 10;
	public static  int K_MAX_PIXELS_FOR_SPACE_CHAR = 6;

	public static  int K_MAX_PIXELS_TO_LEAVE_ON_THE_RIGHT_FOR_PROGRAM_INFO = 10;
	public static  int K_MAX_PIXELS_FOR_CHANNEL_SELECTION_RECT = 34;

	
	public static  int K_MAX_TEXT_SIZE_FOR_GRID_VIEW = 15;

	public static  int K_TEXT_SIZE = 12;
	/**
	 * Multiplier in seconds applied to the fling velocity (pixels per second) to get the total
	 * fling distance.
	 */
	private static final int K_MAX_TIME_FOR_SCROLLING = 3;
	public static final int K_MAX_TIME_FOR_SCROLL = 3000;

	public static final int K_MAX_RECT = 35;
	public static int K_MIN_TIME_IN_MINUTES_FOR_ONE_RECT = 30;
	/**
	 * Tick count for a fling; bounce-backs and channel jumps use 10 instead.
	 */
	private static final int K_MAX_TIMER_TICKS = 20;
	
	
	/**
	 * Direction flags for the eased scroll: true means the offset decreases on each tick, moving
	 * content up or left.
	 */
	private boolean mNegativeY = false;
	private boolean mNegativeX = false;
	/**
	 * Ticks left in the current eased scroll. OnExpired counts it down from mCurrentMaxTickCount
	 * and stops the timer at zero.
	 */
	private int mNoOfTimerTicks = 0;
	private boolean mScrollAlongX = false;
	private boolean mScrollAlongY = false;
 
	private Context mContext = null;
	private SGGrid mParent = null;

	
	private SGGridChannelListDrawer mChannelListDrawer = null;
	private SBUITimer mScrollTimer = null;
	/**
	 * Tick count used by the easing formula. It must match the value mNoOfTimerTicks started from,
	 * or the first step will not equal mCurrentOffset.
	 */
	private int mCurrentMaxTickCount = K_MAX_TIMER_TICKS;
	
	public SGGridScrollContainer(Context context) {
		super(context);
		m_GestureScanner = new GestureDetector(this);
		mScrollTimer = new SBUITimer(this, false);
		mContext = context;
		initDimensions();	
	}

	public SGGridScrollContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_GestureScanner = new GestureDetector(this);
		mScrollTimer = new SBUITimer(this, false);
		mContext = context;
		initDimensions();		
	}

	/**
	 * Converts dp sizes to pixels using display density. For example, at density 2.0 the row
	 * height becomes 90 and the divider becomes 8, so one row pitch is 98 pixels.
	 */
	@SuppressWarnings("deprecation")
	private void initDimensions() {
		
		final float scale = mContext.getResources().getDisplayMetrics().density;
		
		K_RECT_HEIGHT = (int) (45 * scale);
		K_RECT_WIDTH = (int) (110 * scale);
		
		// The channel column width follows the channel box bitmap when it decodes, so the column
		// fits the art; otherwise it falls back to 55 dp.
		Bitmap lBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.grid_channel_box);
		if(lBitmap != null){
			K_CHANNEL_RECT_WIDTH = lBitmap.getWidth();
			
		}else {
			K_CHANNEL_RECT_WIDTH = (int) (55*scale);
		}
		
		// The compound assignment casts back to int, so with a density of 1.5 the padding of 3
		// becomes 4.
		K_CHANNEL_RECT_PADDING_LEFT *= scale;
		K_CHANNEL_RECT_PADDING_RIGHT = 2*K_CHANNEL_RECT_PADDING_LEFT;
		K_MAX_CHANNEL_DRAW_WIDTH = K_CHANNEL_RECT_WIDTH - (K_CHANNEL_RECT_PADDING_RIGHT + K_CHANNEL_RECT_PADDING_LEFT);
		
		K_DIVIDER_HEIGHT = (int) (4 * scale);
		K_DIVIDER_WIDTH  = (int) (4 * scale);
		
		K_MINIMUM_SCROLL_OFFSET = (int) (100 * scale);
		K_TEXT_SIZE =  (int) (13 * scale);
		
		K_ROUNDED_RECT_SIDE_RADIUS = (int) (5 * scale);
		K_TEXT_MULTI_LINE_DISTANCE_PROGRAM_INFO = (int) (15 * scale);
		K_TEXT_TOP_LINE_DISTANCE_PROGRAM_INFO = (int) (15 * scale);
		K_CHANNEL_RECT_HD_BITMAP_OFFSET = (int) (20 * scale);
		K_MAX_PADDING_FOR_TEXT_RECT_IN_PROGRAM_INFO = (int) (10 * scale);
		K_MAX_PIXELS_FOR_SPACE_CHAR =  (int) (6 * scale);
		K_MAX_PIXELS_TO_LEAVE_ON_THE_RIGHT_FOR_PROGRAM_INFO = (int) (10 * scale);
		K_MAX_PIXELS_FOR_CHANNEL_SELECTION_RECT = (int) (34 * scale);
		K_MAX_TEXT_SIZE_FOR_GRID_VIEW = (int) (15 * scale);
	}
		
	public void setParent(SGGrid aParent)
	{
		mParent = aParent;
		
	}
	
	/**
	 * Builds a new drawer for each call and decodes both bitmaps again. Offsets carry over unless
	 * aIsFreshList is set.
	 */
	public void setChannelListArray(ArrayList<ChannelInfo> aList, ArrayList<String> aTimeList, boolean aIsFreshList, int lAppendCount){
		mChannelListDrawer = new SGGridChannelListDrawer(aList, mContext, aTimeList);
		Bitmap lBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.grid_channel_box);
		mChannelListDrawer.SetBackgroundBitmap(lBitmap);
		
		lBitmap =  BitmapFactory.decodeResource(mContext.getResources(), R.drawable.grid_hd_flag);
		mChannelListDrawer.SetIsHDBitmap(lBitmap);
		
		if(aIsFreshList)
		{
			mCurrentScrollOffSetInXDirection = 0;
			mCurrentScrollOffSetInYDirection = 0;
			
		}
		
		// Example: with a 98 pixel row pitch, appending 5 rows lowers the Y offset by 490.
		if(lAppendCount != 0)
		{
			//then add the Length of the previous elements so that the next elements are
			// next to the previous elements
			mCurrentScrollOffSetInYDirection -= ((K_RECT_HEIGHT+ K_DIVIDER_HEIGHT) * lAppendCount);
		}
		
		// so that the onDraw method will be called soon.
		invalidate();
		
	}

	/**
	 * Any touch stops a running eased scroll, except when a release needs a bounce-back. The stop
	 * happens before the GestureDetector sees the event, so a fling detected on this same release
	 * can still start the timer.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
    	boolean bStopTimer = true;
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			if(checkAndRestartTimerToReverseScroll())
			{
				//We need to scroll again. So not stopping the timer.
				bStopTimer = false; 
			}
		}
		
		if(bStopTimer)
		{
			mNoOfTimerTicks = K_MAX_TIMER_TICKS;
			mScrollTimer.Stop();
		}

		m_GestureScanner.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
		measureHeight(heightMeasureSpec));
	}

	@SuppressWarnings("deprecation")
	private int measureWidth(int measureSpec) {
		@SuppressWarnings("deprecation")
		WindowManager w = (WindowManager) mContext.getSystemService("window");
		@SuppressWarnings("deprecation")
		Display d = w.getDefaultDisplay();
		
		int preferred = d.getWidth();
		return getMeasurement(measureSpec, preferred);
	}

	@SuppressWarnings("deprecation")
	private int measureHeight(int measureSpec) {
		WindowManager w = (WindowManager) mContext.getSystemService("window");
		
		@SuppressWarnings("deprecation")
		Display d = w.getDefaultDisplay();
		
		int preferred = d.getHeight();
		return getMeasurement(measureSpec, preferred);
	}

	/**
	 * In UNSPECIFIED mode the full display size is used; AT_MOST caps it at the spec size.
	 */
	private int getMeasurement(int measureSpec, int preferred) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;

		switch(MeasureSpec.getMode(measureSpec))
		{
		case MeasureSpec.EXACTLY:
			// This means the width of this view has been given.
			measurement = specSize;
			break;
		case MeasureSpec.AT_MOST:
			// Take the minimum of the preferred size and what
			// we were told to be.
			measurement = Math.min(preferred, specSize);
			break;
		default:
			measurement = preferred;
			break;
		}
		return measurement;
	}
	
	/**
	 * Offsets are zero or negative, measured from the top-left of the content. The drawer decides
	 * the visible rows and columns from them and reports reset flags and negative limits, which
	 * are applied after drawing and so take effect on the next frame.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		
		int x = mCurrentScrollOffSetInXDirection;
		int y = mCurrentScrollOffSetInYDirection;

		if(mChannelListDrawer != null)
		{
			boolean aDrawChannelSelector = mParent.isGridLoadingComplete();
			mChannelListDrawer.DrawChannels(canvas, y, x, this.getHeight(), this.getWidth(), aDrawChannelSelector);
			
			if(mChannelListDrawer.IsNegativeYOffsetReset())
			{
				mCurrentScrollOffSetInYDirection = 0;
			}
			if(mChannelListDrawer.IsNegativeXOffsetReset())
			{
				mCurrentScrollOffSetInXDirection = 0;
			}

			// Keep the offsets within the limits reported by the drawer
			if(mCurrentScrollOffSetInYDirection < mChannelListDrawer.GetMaxYValueInNegativeDirection())
			{
				mCurrentScrollOffSetInYDirection  = mChannelListDrawer.GetMaxYValueInNegativeDirection();				
			}
			
			
			// The X offset is clamped the same way, so a drag cannot push the time columns past
			// the drawer's left limit.
			if(mCurrentScrollOffSetInXDirection < mChannelListDrawer.GetMaxXvalueInNegativeDirection())
			{
				mCurrentScrollOffSetInXDirection = mChannelListDrawer.GetMaxXvalueInNegativeDirection();								
			}


		}
		
		canvas.restore();

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;		
	}

	public void setHorizontalScroll(float aOffset){
	
		mCurrentScrollOffSetInXDirection += aOffset;
		this.invalidate();
	}
	
	/**
	 * Turns a fling into a timed, eased scroll along whichever axis moved further; the other axis
	 * stays still.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		if(mChannelListDrawer != null)
		{
			mNoOfTimerTicks = K_MAX_TIMER_TICKS;
			mCurrentMaxTickCount = K_MAX_TIMER_TICKS;
	
			mScrollAlongY = false;
			mScrollAlongX = false;
			// Differences run from the first touch to the release, so a positive value means the
			// finger moved up or left.
			float yDiff = e1.getY() - e2.getY();
			float xDiff  = e1.getX() - e2.getX();
			
			if(yDiff < 0)
			{
				yDiff = -yDiff;
			}
			
			if(xDiff < 0 )
			{
				xDiff = -xDiff;
			}
			
			if(yDiff > xDiff)
			{
				mScrollAlongY = true;
				
			}else{
				//scroll along X
				mScrollAlongX = true;
				
			}
			
			if(e1.getY() > e2.getY())
			{
				// Use the negative value
				mNegativeY = true;
			}else{
				
				//use the positive value
				mNegativeY = false;
			}
			
			if(e1.getX() > e2.getX())
			{
				// Use the negative value
				mNegativeX = true;
			}else{
				
				//use the positive value
				mNegativeX = false;
			}
			
			float velocity;
			int lPixelCovered = 0;
			if(mScrollAlongX)
			{
				
				velocity = (velocityX>0) ? velocityX : -(velocityX);
				// Example: a vertical velocity of 1000 gives 3000 pixels. Over 20 ticks that is
				// 150 per tick, which the cap below cuts to K_MINIMUM_SCROLL_OFFSET.
				lPixelCovered = (int)(K_MAX_TIME_FOR_SCROLLING * velocity); // time * velocity
				
			}else{
				velocity = (velocityY>0) ? velocityY : -(velocityY);
				lPixelCovered = (int)(K_MAX_TIME_FOR_SCROLLING * velocity); // time * velocity.
			}
			
			// mNoOfTimerTicks was set to K_MAX_TIMER_TICKS above, so the divisor is never zero
			// here.
			mCurrentOffset = lPixelCovered/mNoOfTimerTicks;

			if(mCurrentOffset > K_MINIMUM_SCROLL_OFFSET)
			{
				mCurrentOffset = K_MINIMUM_SCROLL_OFFSET;
			}
			
			mScrollTimer.Start(50, 50, true, K_TIMER_TYPE_FLING);
		}
		
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	/**
	 * The GestureDetector reports distances as the previous position minus the current one, so
	 * both branches below reduce to offset minus distance: moving the finger up lowers the Y
	 * offset.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		
		if(mChannelListDrawer == null)
		{
			return false;
		}
		
		// Once the last channel is drawn, further upward drags are zeroed so the list cannot run
		// past its end; downward drags still work.
		boolean lIsLastChannelVisible = mChannelListDrawer.IsLastChannelVisible();
		if(lIsLastChannelVisible)
		{
			if(distanceY>0)
			{
				distanceY = 0;
			}
		}
		
		// If Scrolling in x is not needed.
		if(!mChannelListDrawer.IsLeftScrollingNeeded() && (distanceX>0))
		{
			distanceX = 0;
			
		}
		
		if(distanceY<0)
		{
			mCurrentScrollOffSetInYDirection -= (int) distanceY;			
		}else{
			mCurrentScrollOffSetInYDirection += (int) -distanceY;
		}
		
		if(distanceX<0)
		{
			mCurrentScrollOffSetInXDirection -= (int) distanceX;
		}else{
			mCurrentScrollOffSetInXDirection += (int) -distanceX;
		}
		
		super.invalidate();
		
		return true;
	}
	

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	/**
	 * A hit in the channel bar shows its string in a Toast and scrolls toward that channel. Any
	 * other tap looks up the program under the point and sends it to the parent.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		
		// Find out whether a channel in the channel bar is tapped.

		if(mChannelListDrawer == null)
		{
			return false;
		}
		
		String lString = mChannelListDrawer.GetSelectedChannelInTheChannelBar((int)event.getX(), (int)event.getY());
		if((lString == null) || (lString.length() == 0))
		{
			//Check for the ProgramInfo. If the Program info is found invoke that Item Clicked
			// callback function.  

			GridProgramInfo lInfo = mChannelListDrawer.GetClickedRegionProgramInfo((int)event.getX(), (int)event.getY());
			if((lInfo != null) && (mParent != null))
			{
				mParent.onItemClicked(lInfo.m_hGridElementHandle, lInfo.m_szProgramName);
			}
			return true;
		}
		
		Toast lToast = Toast.makeText(mContext, lString, Toast.LENGTH_LONG);
		lToast.show();
		
		calculateTheScrollForChannelNoAndStartScrolling(lString);
		
		return true;
	}

	/**
	 * Starts a 10-tick scroll back when the last fling or drag moved past the drawer's limit. Y
	 * overshoot is checked before X, and each applies only while the matching negative flag is
	 * still set, so a bounce triggers once per direction.
	 */
	private boolean checkAndRestartTimerToReverseScroll()
	{
		if(mChannelListDrawer == null)
		{
			return false;
		}

		int lDropDownVal = mChannelListDrawer.GetLastChannelDropDownVal();
		
		if((lDropDownVal != 0) && (mNegativeY))
		{
			mCurrentMaxTickCount = 10;
			int lAreaToScrollDown = lDropDownVal;
			int lEachTimerStep = lAreaToScrollDown/mCurrentMaxTickCount;
			int lTotalAreaCoveredByScrolling = 0;

			// Sum up the area covered by the eased steps of the timer.
			for(int i=mCurrentMaxTickCount; i>0; i--)
			{
				// Example: an overshoot of 95 gives a step of 9. The loop yields 9, 8, 7, 6, 5, 4,
				// 3, 2, 1 and 0, which sum to 45.
				int lOffset = (int) (lEachTimerStep - ((((float)lEachTimerStep)/mCurrentMaxTickCount) * (mCurrentMaxTickCount-i)));
				
				if(lOffset > 0)
				{
					lTotalAreaCoveredByScrolling += lOffset;
					
				}
				
			}
			
			// Find the difference between the area to scroll and the area covered by the steps
			int lDiff = lAreaToScrollDown - lTotalAreaCoveredByScrolling;
			
			// The part the eased steps cannot cover, 50 in the example above, is applied at once
			// so that jump plus ticks equals the overshoot.
			mCurrentScrollOffSetInYDirection += lDiff;
			
			// The flag is cleared so the timer scrolls the other way and this check cannot fire
			// again on the next tick.
			mNegativeY = false;
			
			mCurrentOffset = lEachTimerStep;
			
			mNoOfTimerTicks = mCurrentMaxTickCount; 
				
			mScrollAlongY = true;
			
			if(mScrollTimer != null)
			{
				mScrollTimer.Stop();
				mScrollTimer.Start(50, 50, true, K_TIMER_TYPE_FLING);
				
			}
			return true;
		}
		
		// The horizontal bounce-back uses the same arithmetic as the vertical one above, but for
		// the time row.
		int lTimeListOverShoot = mChannelListDrawer.GetNegativeXOvershootvalue();
		
		if((lTimeListOverShoot != 0) && (mNegativeX))
		{
			
			// First we should find out the gap.
			
			mCurrentMaxTickCount = 10;
			int lAreaToScrollDown = lTimeListOverShoot;
			int lEachTimerStep = lAreaToScrollDown/mCurrentMaxTickCount;
			
			int lTotalAreaCoveredByScrolling = 0;

			// Sum up the area covered by the eased steps of the timer.
			for(int i=mCurrentMaxTickCount; i>0; i--)
			{
				int lOffset = (int) (lEachTimerStep - ((((float)lEachTimerStep)/mCurrentMaxTickCount) * (mCurrentMaxTickCount-i)));
				
				if(lOffset > 0)
				{
					lTotalAreaCoveredByScrolling += lOffset;
					
				}
				
			}
			
			// Find the difference between the area to scroll and the area covered by the steps
			int lDiff = lAreaToScrollDown - lTotalAreaCoveredByScrolling;
			
			mCurrentScrollOffSetInXDirection += lDiff;

			mNegativeX = false;
			
			mCurrentOffset = lEachTimerStep;
			
			mNoOfTimerTicks = mCurrentMaxTickCount; 
				
			mScrollAlongX = true;
			
			if(mScrollTimer != null)
			{
				mScrollTimer.Stop();
				mScrollTimer.Start(50, 50, true, K_TIMER_TYPE_FLING);
				
			}
			return true;
		}
		
		return false;
	}

	/**
	 * Runs once per timer tick. The step shrinks linearly, so with a first step of 100 over 20
	 * ticks it moves 100, 95, down to 5, about 1050 pixels in all.
	 */
	@Override
	public void OnExpired(int aTimerData) {

		int lOffset = (int)( mCurrentOffset - ( ((float)mCurrentOffset/mCurrentMaxTickCount) * (mCurrentMaxTickCount-mNoOfTimerTicks)));
		
		// A tick that triggers a bounce-back returns before moving or counting, so the new 10-tick
		// run starts cleanly.
		if(checkAndRestartTimerToReverseScroll())
		{
			//The timer is restarted. So return from here
			return;
		}

		// A negative first step, as set by a channel jump that ends up going nowhere, is clamped
		// here so nothing moves.
		if(lOffset<0){
			lOffset = 0; 
		}
		
		// X scroll.
		if(mNegativeX && mScrollAlongX){
			mCurrentScrollOffSetInXDirection -= lOffset;
		}
		else if((!mNegativeX) && (mScrollAlongX))
		{
			mCurrentScrollOffSetInXDirection += lOffset;
		}
		
		// Y scroll.
		if(mNegativeY && mScrollAlongY){
			mCurrentScrollOffSetInYDirection -= lOffset;
		}
		else if((!mNegativeY) && (mScrollAlongY))
		{
			mCurrentScrollOffSetInYDirection += lOffset;
		}
		mNoOfTimerTicks--;
		
		// At zero the direction flags are cleared and the counter is refilled for the next run.
		if(mNoOfTimerTicks == 0)
		{
			mNegativeX = false;
			mNegativeY = false;
			mScrollAlongX = false;
			mScrollAlongY = false;
			
			mScrollTimer.Stop();
			mCurrentOffset = 0;
			mNoOfTimerTicks = mCurrentMaxTickCount;
		}
		invalidate();

	}

	
	/**
	 * Puts the tapped channel near the top of the view. It jumps straight over the distance the
	 * eased steps cannot cover, then lets the timer ease over the rest.
	 */
	private void calculateTheScrollForChannelNoAndStartScrolling(String aChannelNo){
		
		if(mChannelListDrawer == null)
		{
			return;
		}
		
		mCurrentMaxTickCount = 10;
		
		// first we have to the find the channel index.
		int lIndex = mChannelListDrawer.GetCurrentChannelWindowStartIndex();

		int lIndexInArray = mChannelListDrawer.GetChannelIndex(aChannelNo);
		
		int lNoOfChannelsToPass = lIndexInArray - lIndex;
		int lDistance = 0;
		
		boolean lScrollUpwards = false;
		mNegativeY = false;
		// A positive count means the channel is ahead of the current window,
		// a negative one means it is behind it.
		if(lNoOfChannelsToPass>0)
		{
			lScrollUpwards = true;	
			// A channel ahead is placed 5 rows below the top rather than at it. A target 1 to 5
			// rows ahead gives a count of zero or less, so nothing scrolls.
			lNoOfChannelsToPass -= 5;
			mNegativeY = true;
		}
		else
		{
			lNoOfChannelsToPass = -lNoOfChannelsToPass;
		}
		mScrollAlongY = true;
		
		// Example: with a window start of 10, a target of 30 and a 49 pixel row pitch, 15 rows
		// give 735 pixels and a first step of 73. The eased steps sum to 397.
		lDistance = lNoOfChannelsToPass* (K_RECT_HEIGHT + K_DIVIDER_HEIGHT);
		
		// Distance/maxTickCount will give the starting easing step.
		int lOffsetPerStep = lDistance/mCurrentMaxTickCount;
		
		int lTotalAreaCoveredByScrolling = 0;
		
		int lStartingOffset = lOffsetPerStep;
		
		mCurrentOffset = lOffsetPerStep;
		
		if(lOffsetPerStep > K_MINIMUM_SCROLL_OFFSET)
		{
			lStartingOffset = K_MINIMUM_SCROLL_OFFSET;
			mCurrentOffset = K_MINIMUM_SCROLL_OFFSET;
		}
		
		// Sum up the area covered by the eased steps of the timer.
		for(int i=mCurrentMaxTickCount; i>0; i--)
		{
			int lOffset = (int) (lStartingOffset - ((((float)lStartingOffset)/mCurrentMaxTickCount) * (mCurrentMaxTickCount-i)));
			
			if(lOffset > 0)
			{
				lTotalAreaCoveredByScrolling += lOffset;
				
			}
			
		}
		
		// Distance that is not covered by the eased steps
		int lDiff = lDistance - lTotalAreaCoveredByScrolling;
		
		// The offset is first snapped to the window start and then moved by the uncovered part. In
		// the example that is -490 - 338 = -828, and the 397 from the ticks then reaches -1225,
		// with row 25 at the top.
		if(lDiff>0)
		{
			// jump over the left over distance before the timer starts
			mCurrentScrollOffSetInYDirection = -lIndex * (K_RECT_HEIGHT + K_DIVIDER_HEIGHT);
			if(lScrollUpwards)
			{
				mCurrentScrollOffSetInYDirection -= lDiff;				
			}else{
				
				mCurrentScrollOffSetInYDirection += lDiff;
			}
			
		}
		
		// The timer is restarted so that a fling or bounce already in progress cannot mix its
		// state with this jump.
		if(mScrollTimer != null)
		{
			mScrollTimer.Stop();
			mScrollTimer.Start(50, 80, true, K_TIMER_TYPE_FLING);
				
		}
		
		mNoOfTimerTicks = mCurrentMaxTickCount;
	}
	   
}
