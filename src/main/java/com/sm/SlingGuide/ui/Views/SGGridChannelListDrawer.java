/*
 * Draws the channel-by-channel program grid onto a Canvas and maps taps back to programs.
 * DrawChannels works out from a vertical scroll offset which channels are in view. It hands each
 * visible row's program list to the program drawer, then paints the channel column, the time
 * header and, if asked, the selector bar. Hit rectangles are recorded into a fixed pool of 256
 * slots, which GetClickedRegionProgramInfo later scans. Scroll limits and visibility flags read by
 * callers are only updated by the latest DrawChannels call.
 */
package com.sm.SlingGuide.ui.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Engine.data.ChannelInfo;
import com.sm.SlingGuide.Engine.data.GridProgramInfo;

import java.util.ArrayList;

public class SGGridChannelListDrawer  
{
	/**
	 * Pool of preallocated hit rectangles reused on every draw; only the first mCurrentRectIndex
	 * entries belong to the current frame.
	 */
	private ArrayList<CProgramInfoCoordinateDetails> mProgramInfoRectDetails;
	private Bitmap   mBitmap;
	private Bitmap   mHDBitmap;
	private Paint    mPaint;
	private RectF    mRect;
	private int      mCurrentRectIndex;
	private int mNegativeYOffset;
	private int mCurrentChannelWindowStartIndex;
	private ArrayList<ChannelInfo> mChannelList;
	private SGGridProgramInfoDrawer mDrawer;
	private int                   mTimeListCount;
	private SGGridTimeHeaderDrawer mTimeDrawer;
	private boolean                mIsLastChannelInListVisible;
	private SGGridChannelSelectorBar mSelectionBAR;
	/**
	 * Gap in pixels between the last channel's row and the view bottom, set only when the last
	 * channel is drawn and ends above the bottom.
	 */
	private int mLastChannelDropDownYVal;
	/**
	 * Height of the area below the time header, taken from the latest draw; it is 0 until
	 * DrawChannels has run.
	 */
	private int mHeightForChannelList;
	
	public SGGridChannelListDrawer(ArrayList<ChannelInfo>  ChannelList, Context context, ArrayList<String> lTimeList)
	{
		mBitmap        = null;
		mHDBitmap      = null;
		mDrawer        = null;
		mRect          = null;
		mProgramInfoRectDetails = null;
		mCurrentRectIndex       = 0;
		mNegativeYOffset = 0;
		mCurrentChannelWindowStartIndex = 0;
		mChannelList = ChannelList;
		mTimeListCount = 0;
		mTimeDrawer = null;
		mIsLastChannelInListVisible = false;
		mSelectionBAR = null;
		mLastChannelDropDownYVal = 0;
		mHeightForChannelList = 0;
		Bitmap lBitmap   = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_tab);
		Bitmap  lBitmapHD = BitmapFactory.decodeResource(context.getResources(), R.drawable.hd_tab);
		// Fixed at 256 slots; SetRectDetails ignores rectangles beyond that, so anything recorded
		// past the pool cannot be tapped.
		mProgramInfoRectDetails = new ArrayList<SGGridChannelListDrawer.CProgramInfoCoordinateDetails>(256);
		for(int i = 0;i<256;i++)
		{
			CProgramInfoCoordinateDetails lDetails = new CProgramInfoCoordinateDetails();
			mProgramInfoRectDetails.add(lDetails);
		}
		Bitmap lBitmap2   = BitmapFactory.decodeResource(context.getResources(), R.drawable.bar_grey_gradient_time_header);
		// The time header drawer is built first because the program drawer is constructed with it.
		mTimeDrawer = new SGGridTimeHeaderDrawer(lBitmap2, lTimeList, context);
		mDrawer = new SGGridProgramInfoDrawer(mTimeDrawer);
		mTimeListCount = lTimeList.size();
		mDrawer.SetNewAndHDBitmap(lBitmap, lBitmapHD);
		mSelectionBAR = new  SGGridChannelSelectorBar(ChannelList);
	}
	
	public SGGridTimeHeaderDrawer GetTimeHeaderDrawer()
	{
		return mTimeDrawer;
	}
	public int GetTimeListCount()
	{
		return mTimeListCount;
	}
	 
	/**
	 * True only when the window starts at the first channel and mNegativeYOffset is 0;
	 * DrawChannels sets mNegativeYOffset to 0 on every non-empty draw.
	 */
	public boolean IsNegativeYOffsetReset()
	{
		if((mCurrentChannelWindowStartIndex == 0) && (mNegativeYOffset == 0))
		{
			return true;
		}
		return false;
	}
	
	public int GetCurrentChannelWindowStartIndex()
	{
		return mCurrentChannelWindowStartIndex;
	}
	
	/**
	 * Linear search by channel number that returns the position of the first match, or -1 if none
	 * matches; aChannelNo must not be null, since equals is called on it.
	 */
	public int GetChannelIndex(String aChannelNo)
	{
		int i;
		for(i = 0;i<mChannelList.size();i++)
		{
			if(aChannelNo.equals(mChannelList.get(i).m_szChannelNo) == true)
			{
				return i;
			}
		}
		return -1;
	}
	
	public int GetChannelListCount()
	{
		return mChannelList.size();
	}
	
	public boolean IsNegativeXOffsetReset()
	{
		return (mDrawer.IsXOffsetResetDone());
	}
	
	public boolean IsLastChannelVisible()
	{
		return mIsLastChannelInListVisible;
	}
	
	public boolean IsLeftScrollingNeeded()
	{
		return mDrawer.IsLeftScrollingNeeded();
	}
	
	public int GetLastChannelDropDownVal()
	{
		// Gaps of 10 px or less are reported as 0, so only a clear space below the last row
		// counts.
		return ((mLastChannelDropDownYVal > 10)?mLastChannelDropDownYVal:0);
	}
	
	public int GetMaxYValueInNegativeDirection()
	{
		if(mChannelList != null)
		{
			// Example: with 100 channels, a row pitch of 60 px and 500 px below the header, the
			// result is -(6000 - 500) = -5500, the lowest Y offset that still keeps the last row
			// in view; before the first draw the visible height counts as 0.
			return  (-((mChannelList.size() * (SGGridScrollContainer.K_RECT_HEIGHT+SGGridScrollContainer.K_DIVIDER_HEIGHT))-(mHeightForChannelList)));
		}
		return 0;
	}
	
	public int GetMaxXvalueInNegativeDirection()
	{
		if(mTimeListCount != 0)
		{
			return mTimeDrawer.GetMaxXvalueInNegativeDirection();
		}
		return 0;
	}
	
	public int GetNegativeXOvershootvalue()
	{
		return mTimeDrawer.DidOverShootForLeftScrolling();
	}
	
	public String GetSelectedChannelInTheChannelBar(int x, int y)
	{
		return mSelectionBAR.getChannelNumberClickedInTheBar(x, y);
	}
	
	public void SetBackgroundBitmap(Bitmap lBitmap)
	{
		mBitmap = lBitmap;
	}
	public void SetIsHDBitmap(Bitmap lBitmap)
	{
		mHDBitmap = lBitmap;
	}
	
	public void SetRectDetails(RectF aRect, int lProgramInfo, int lChannelInfoIndex)
	{
		// Rectangles beyond the pool size are dropped without error.
		if(mCurrentRectIndex < mProgramInfoRectDetails.size())
		{
			mProgramInfoRectDetails.get(mCurrentRectIndex).SetRectDetails(aRect, lProgramInfo, lChannelInfoIndex);
			mCurrentRectIndex ++;
		}
	}
	
	public GridProgramInfo GetClickedRegionProgramInfo(int X, int Y)
	{
		RectF lLocalRect;
		int i;
		if((mChannelList == null) || (mChannelList.size() == 0))
		{
			return null;
		}
		// Scans only the rectangles recorded since the last DrawChannels; the bounds are strict,
		// so a tap exactly on an edge matches nothing, and the first matching rectangle wins.
		for(i = 0;i<mCurrentRectIndex; i++)
		{
			lLocalRect = mProgramInfoRectDetails.get(i).GetRect(); 
			if(((lLocalRect.left < X) && (lLocalRect.right > X)) && ((lLocalRect.top < Y) && (lLocalRect.bottom > Y)))
			{
				int lChannelIndex = mProgramInfoRectDetails.get(i).GetChannelIndex();
				int lProgramIndex = mProgramInfoRectDetails.get(i).GetIndex();
				ChannelInfo lInfo = mChannelList.get(lChannelIndex);
				return lInfo.m_programList.get(lProgramIndex);
			}
		}
		return  null;
	}
	
	
	/**
	 * Draws the program rows of the visible channels, then the channel name/number column
	 * on the left, the time header and optionally the channel selector bar.
	 */
	public void DrawChannels(Canvas aCanvas,int YOffset, int xOffset, int aHeight, int aWidth, boolean aDrawChannelSelector)
	{
		int i;
		int lIndexInArray;
		int lNoOfChannels;
		int lActualOffset;
		int lBitmapRectMissing;
		float lLastTop;
		float lLastRight;
		
		// An empty list draws nothing and leaves the previous frame's hit rectangles and flags
		// unchanged.
		if(mChannelList.size() == 0)
		{
			return;
		}
		lBitmapRectMissing = 0;
		mLastChannelDropDownYVal = 0;
		// Reset so that rectangles recorded through SetRectDetails during this draw overwrite the
		// previous frame's, starting from slot 0.
		mCurrentRectIndex = 0;
		// The Paint and the shared RectF are created on the first draw; GetNoOfCharsToDraw
		// measures with this Paint.
		if(mPaint == null)
		{
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// With right alignment the drawText x is the right end of the text, so names and
			// numbers end at the column's right padding.
			mPaint.setTextAlign(Paint.Align.RIGHT);
		    mRect = new RectF();
		}
		mIsLastChannelInListVisible = false;
		// Positive offsets would scroll above the first channel, so they are clamped to 0.
		if(YOffset > 0)
		{
			YOffset = 0;
		}
		// Java division truncates toward zero, so a negative offset gives a negative row count,
		// which is made positive below; with a 60 px pitch, YOffset -130 gives -2, so the window
		// starts at channel 2.
		lIndexInArray = GetUpperBoundOnChannelInfoWindow(YOffset);
		if(lIndexInArray < 0)
		{
			lIndexInArray = -lIndexInArray;
		}
		// Rows advance by K_RECT_HEIGHT plus half the divider; the two extra rows cover the partly
		// visible rows at the top and bottom.
		lNoOfChannels = (aHeight / (SGGridScrollContainer.K_RECT_HEIGHT + (SGGridScrollContainer.K_DIVIDER_HEIGHT / 2))) + 2; 
		int lClampedYOffset = YOffset;
		// Turns the offset into the y of the first row: with a 60 px pitch, -130 % 60 is -10 (Java
		// keeps the dividend's sign), so that row starts 10 px above the bottom of the time
		// header.
		YOffset = GetNegativeOffsetForTopChannel(YOffset);
		for(i = 0; ((lIndexInArray + i < mChannelList.size()) && (i <lNoOfChannels)); i++)
		{
			mDrawer.DrawProgramInfo(aCanvas, YOffset, xOffset, mChannelList.get(lIndexInArray + i).m_programList, lIndexInArray + i, this, aWidth);
			YOffset += SGGridScrollContainer.K_RECT_HEIGHT + ( SGGridScrollContainer.K_DIVIDER_HEIGHT / 2 ); 
		}
		mPaint.setColor(Color.BLACK);
		// Recomputed from the clamped offset because YOffset was advanced by the program loop
		// above.
		lActualOffset = GetNegativeOffsetForTopChannel(lClampedYOffset);
		mNegativeYOffset = 0;
		mCurrentChannelWindowStartIndex = lIndexInArray;
		// mBitmap and mHDBitmap must be set through SetBackgroundBitmap and SetIsHDBitmap before
		// the first draw, since their sizes are read here.
		Rect rectBmp = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		int lBitmapWidth = mHDBitmap.getWidth();
		int lBitmapHeight = mHDBitmap.getHeight();
		Rect rectHDBmp = new Rect(0, 0,lBitmapWidth , lBitmapHeight);
		if((rectBmp == null) || (rectHDBmp == null))
		{
			lBitmapRectMissing = 1;
		}
		if(lBitmapRectMissing == 0)
		{
			// lIndexInArray advances with the loop, so afterwards it shows whether the end of the
			// list was reached.
			for(i = 0;(i<lNoOfChannels) && (lIndexInArray < mChannelList.size());lIndexInArray++, i++)
			{
				mRect.left   = 0; 
		        mRect.top    = lActualOffset;
		        mRect.right  = mRect.left + SGGridScrollContainer.K_CHANNEL_RECT_WIDTH;
		        mRect.bottom = mRect.top  + SGGridScrollContainer.K_RECT_HEIGHT + ( SGGridScrollContainer.K_DIVIDER_HEIGHT / 2 );
				aCanvas.drawBitmap(mBitmap,rectBmp, mRect, mPaint);
				mPaint.setColor(Color.WHITE);
				mPaint.setTextSize(SGGridScrollContainer.K_TEXT_SIZE);
				int lCharsToDraw;
				// The text size is set just above, so the measurement matches the text that is
				// drawn.
				lCharsToDraw = GetNoOfCharsToDraw(mChannelList.get(lIndexInArray).m_szChannelName, SGGridScrollContainer.K_MAX_CHANNEL_DRAW_WIDTH);
				String lString = mChannelList.get(lIndexInArray).m_szChannelName.substring(0, lCharsToDraw);
				aCanvas.drawText(lString,mRect.right - SGGridScrollContainer.K_CHANNEL_RECT_PADDING_RIGHT, mRect.top + SGGridScrollContainer.K_TEXT_TOP_LINE_DISTANCE_PROGRAM_INFO, mPaint);
				lCharsToDraw = GetNoOfCharsToDraw(mChannelList.get(lIndexInArray).m_szChannelNo, SGGridScrollContainer.K_MAX_CHANNEL_DRAW_WIDTH);
				lString = mChannelList.get(lIndexInArray).m_szChannelNo.substring(0, lCharsToDraw);
				aCanvas.drawText(lString,mRect.right - SGGridScrollContainer.K_CHANNEL_RECT_PADDING_RIGHT, mRect.top + SGGridScrollContainer.K_TEXT_MULTI_LINE_DISTANCE_PROGRAM_INFO + SGGridScrollContainer.K_TEXT_TOP_LINE_DISTANCE_PROGRAM_INFO, mPaint);
				lActualOffset += SGGridScrollContainer.K_RECT_HEIGHT + ( SGGridScrollContainer.K_DIVIDER_HEIGHT / 2 );
				// Temporarily move the rect to the bottom-left corner for the HD tab, then restore it
				lLastTop = mRect.top;
				lLastRight = mRect.right;
				mRect.left = mRect.left + 3;
				// Places the HD tab 3 px from the left edge and 1 px above the row bottom; bottom
				// is not changed, so only left, top and right need restoring.
				mRect.top  = mRect.bottom - lBitmapHeight - 1;
				mRect.right = mRect.left + lBitmapWidth;
				if(mChannelList.get(lIndexInArray).m_bisHd == true)
				{
					aCanvas.drawBitmap(mHDBitmap, rectHDBmp, mRect, mPaint);
				}
				mRect.left = mRect.left - 3;
				mRect.top = lLastTop;
				mRect.right = lLastRight;
				
			}
		}
		// The last channel was drawn; if its row ends above the view bottom, the empty space below
		// it is recorded.
		if((lIndexInArray >= mChannelList.size()))
		{
			if(mRect.bottom < aHeight)
			{
				mIsLastChannelInListVisible = true;
				mLastChannelDropDownYVal    = aHeight - (int)mRect.bottom;
			}
		}
	    mTimeDrawer.DrawTimeHeader(aCanvas, xOffset, aWidth);		
		// Stored for GetMaxYValueInNegativeDirection, which therefore uses the height from the
		// latest draw.
		mHeightForChannelList = aHeight - SGGridTimeHeaderDrawer.K_TIME_HEADER_LENGTH;
		if(aDrawChannelSelector)
		{
		   mSelectionBAR.drawChannelSelectorBar(aCanvas, aHeight, aWidth);
		}
	}
	
	/**
	 * Returns how many leading characters of aString fit into the channel column width.
	 */
	private int GetNoOfCharsToDraw(String aString, int aMaxWidth)
	{
		// Returns the full length if the whole string fits; otherwise it counts prefixes of 1, 2,
		// ... characters until one reaches K_MAX_CHANNEL_DRAW_WIDTH (the loop uses that constant,
		// which callers also pass as aMaxWidth). Example: prefixes measuring 30, 60 and 95 px
		// against a 90 px limit give 2. An empty string gives 0.
		int lStringLength = aString.length();
		int aLengthOfChannelName = (int)mPaint.measureText(aString);
		int lNoOfCharsToDraw = 0;
		int j;
		if(aLengthOfChannelName <= aMaxWidth)
		{
			lNoOfCharsToDraw = lStringLength;
		}
		else
		{
			for(j = 1; j < lStringLength; j++)
			{
				String lSubStr = aString.substring(0, j);
				int lCurrentLength = (int)mPaint.measureText(lSubStr);
				if(lCurrentLength >= SGGridScrollContainer.K_MAX_CHANNEL_DRAW_WIDTH)
				{
					break;
				}
				lNoOfCharsToDraw ++;
			}
		}
		return lNoOfCharsToDraw;
		
	}
	/**
	 * Uses the full row pitch, including the whole divider; the quotient is how many whole rows
	 * the offset has scrolled past.
	 */
	private int GetUpperBoundOnChannelInfoWindow(int YOffset)
	{
		int lHeightOfOneChannelRect = SGGridScrollContainer.K_RECT_HEIGHT;
		lHeightOfOneChannelRect +=  SGGridScrollContainer.K_DIVIDER_HEIGHT;
		return (YOffset / lHeightOfOneChannelRect);
	}
	
	/**
	 * The remainder of the offset within one row, moved down by the time header height so that
	 * rows are drawn below the header.
	 */
	private int GetNegativeOffsetForTopChannel(int YOffset)
	{
		int lHeightOfOneChannelRect = SGGridScrollContainer.K_RECT_HEIGHT;
		lHeightOfOneChannelRect += SGGridScrollContainer.K_DIVIDER_HEIGHT;
		int Offset = YOffset % lHeightOfOneChannelRect;
		return (Offset + SGGridTimeHeaderDrawer.K_TIME_HEADER_LENGTH);
	}
	
	/**
	 * One recorded hit rectangle, with the program's index in its channel's program list and the
	 * channel's index in mChannelList.
	 */
	private class CProgramInfoCoordinateDetails
	{
		private RectF mRect;
		private int   mIndex;
		private int   mChannelIndex;
		public CProgramInfoCoordinateDetails()
		{
			mRect = null;
			mIndex = 0;
			mRect = new RectF();
			mChannelIndex = 0;
		}
		
		/**
		 * Copies the coordinates into this entry's own RectF, so the caller may reuse aRect for
		 * the next program.
		 */
		public void  SetRectDetails(RectF aRect, int lIndexOfProgramInfo, int channelIndex)
		{
			mRect.left = aRect.left;
			mRect.right = aRect.right;
			mRect.top = aRect.top;
			mRect.bottom = aRect.bottom;
			mIndex = lIndexOfProgramInfo;
			mChannelIndex = channelIndex;
		}
		
		public int GetIndex()
		{
			return mIndex;
		}
		
		public int GetChannelIndex()
		{
			return mChannelIndex;
		}
		
		public RectF GetRect()
		{
			return mRect;
		}
	}
}
