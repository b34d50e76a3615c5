/*
 * Draws one channel row of a program guide grid onto a Canvas, turning each program's start and
 * end seconds into a rectangle that is K_RECT_WIDTH pixels wide per 30 minutes. DrawProgramInfo
 * resets the shared cursor rect mRect to the left edge of the grid and calls DrawRect once per
 * program, in list order. DrawRect clips each program to the grid's start and end times, which
 * come from the time header's list, and checks it for overlap against mPreviousProgramEndTime. It
 * then hands off to DoActualDrawing, which draws the rect, the badges and the wrapped title, and
 * moves mRect.left on to the next slot. Drawing stops once a rect's left edge passes the screen
 * width. The HD and New badge bitmaps must be supplied through SetNewAndHDBitmap first, because
 * DoActualDrawing reads their widths for every visible rect.
 */
package com.sm.SlingGuide.ui.Views;

import static com.sm.SlingGuide.ui.Views.SGGridScrollContainer.K_CHANNEL_RECT_WIDTH;
import static com.sm.SlingGuide.ui.Views.SGGridScrollContainer.K_DIVIDER_WIDTH;
import static com.sm.SlingGuide.ui.Views.SGGridScrollContainer.K_MAX_PADDING_FOR_TEXT_RECT_IN_PROGRAM_INFO;
import static com.sm.SlingGuide.ui.Views.SGGridScrollContainer.K_MAX_PIXELS_TO_LEAVE_ON_THE_RIGHT_FOR_PROGRAM_INFO;
import static com.sm.SlingGuide.ui.Views.SGGridScrollContainer.K_RECT_HEIGHT;
import static com.sm.SlingGuide.ui.Views.SGGridScrollContainer.K_RECT_WIDTH;
import static com.sm.SlingGuide.ui.Views.SGGridScrollContainer.K_ROUNDED_RECT_SIDE_RADIUS;
import static com.sm.SlingGuide.ui.Views.SGGridScrollContainer.K_TEXT_MULTI_LINE_DISTANCE_PROGRAM_INFO;
import static com.sm.SlingGuide.ui.Views.SGGridScrollContainer.K_TEXT_SIZE;
import static com.sm.SlingGuide.ui.Views.SGGridScrollContainer.K_TEXT_TOP_LINE_DISTANCE_PROGRAM_INFO;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.Time;

import com.sm.SlingGuide.Common.SGProgramStatus;
import com.sm.SlingGuide.Engine.data.GridProgramInfo;
import com.sm.SlingGuide.Utils.SGUtil;

import java.util.ArrayList;

/**
 * Keeps its drawing state between calls: each DrawProgramInfo call replaces the program list,
 * resets the cursor rect and recomputes the grid bounds.
 */
public class SGGridProgramInfoDrawer {

	private Paint       mPaint;
	/**
	 * Holds the horizontal offset from the last DrawProgramInfo call, clamped to zero or below.
	 */
	private int         mOffsetInNegativeDirection          = 0;
	private Bitmap      mNewBitmap                          = null; 
	private Bitmap      mHDBitmap                           = null; 
	/**
	 * Reusable Time objects in milliseconds; mPreviousProgramEndTime is the running reference end
	 * for overlap checks and only moves forward when a program extends past it.
	 */
	private Time        mProgStartTime                      = new Time();
	private Time        mProgEndTime                        = new Time();
	private Time        mGridStartTime                      = new Time();
	private Time        mGridEndTime                        = new Time();
	private Time        mPreviousProgramEndTime             = new Time();

	private SGGridChannelListDrawer  mDrawer                = null;
	/**
	 * Becomes true only when the row's last program ends at or inside the screen width, and is
	 * cleared at the start of every DrawProgramInfo call.
	 */
	private boolean                  mLastProgramInfoRectDrawn = false;
	
	
	/**
	 * The row currently being drawn; DrawRect and DoActualDrawing index into it by position.
	 */
	ArrayList<GridProgramInfo> mProgramInfo          = null;

	// reusable objects
	RectF               mRect                        = new RectF();

	private SGGridTimeHeaderDrawer mTimeHeaderDrawer    = null;
	
	/**
	 * Cached background bitmaps, one for each pairing of 30 or 60 minutes with live or not live,
	 * built on first request at the width given then.
	 */
	private Bitmap mLiveHalfHourRoundedRect              = null; 
	private Bitmap mNormalHalfHourRoundedRect            = null; 
	private Bitmap mLiveOneHourRoundedRect               = null; 
	private Bitmap mNormalOneHourRoundedRect             = null; 

	/**
	 * The first and last time list entries are decoded as seconds with Integer.decode and scaled
	 * by 1000 to milliseconds to bound the grid; an empty list throws IndexOutOfBoundsException.
	 */
	public SGGridProgramInfoDrawer(SGGridTimeHeaderDrawer aDrawer) {
		mTimeHeaderDrawer = aDrawer;
		ArrayList<String> lGridTimeList = mTimeHeaderDrawer.GetTimeList();
		mGridStartTime.set( Integer.decode(lGridTimeList.get( 0 )).longValue() * 1000L );
		mGridEndTime.set( Integer.decode(lGridTimeList.get(lGridTimeList.size() - 1)).longValue() * 1000L );
	}

	/**
	 * Reports whether the last DrawProgramInfo call was given a non-negative xOffset.
	 */
	public boolean IsXOffsetResetDone() {
		return mOffsetInNegativeDirection == 0;
	}
	
	/**
	 * True unless the row drawn most recently ended with its last program fully on screen.
	 */
	public boolean IsLeftScrollingNeeded() {
		return !mLastProgramInfoRectDrawn;
	}
	
	/**
	 * Returns the offset actually applied: an xOffset of 40 is clamped to 0, while -120 is kept
	 * and shifts every rect 120 px to the left.
	 */
	int DrawProgramInfo(Canvas aCanvas, int yOffset, int xOffset,  ArrayList<GridProgramInfo> aProgramInfo, int lChannelInfoIndex,
		SGGridChannelListDrawer aDrawer, int aScreenWidth) {
		mProgramInfo = aProgramInfo;  	
		mLastProgramInfoRectDrawn = false;
		// The Paint is created once and shared by all later drawing; its color and text size are
		// set again for each rect.
		if(mPaint == null) {
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG |   
               Paint.LINEAR_TEXT_FLAG |   
               Paint.DEV_KERN_TEXT_FLAG); 
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}

		mDrawer = aDrawer;
		// Initialize.
		mRect.top = 0.0f; mRect.left = 0.0f; mRect.right = 0.0f; mRect.bottom = 0.0f;

		int lActualOffset = xOffset > 0? 0: xOffset;
		// The first rect starts just right of the channel column, past half a divider.
		mRect.left = K_CHANNEL_RECT_WIDTH + K_DIVIDER_WIDTH/2; 
		mOffsetInNegativeDirection = lActualOffset;		
		mRect.left += lActualOffset;
		
		mRect.top = yOffset;
		mRect.bottom = mRect.top + K_RECT_HEIGHT;

		// The grid bounds are read again on each call, so any change to the header's time list is
		// used for this row.
		ArrayList<String> lGridTimeList = mTimeHeaderDrawer.GetTimeList();		
		mGridStartTime.set(Integer.decode(lGridTimeList.get( 0 )).longValue() * 1000L );
		mGridEndTime.set(Integer.decode(lGridTimeList.get(lGridTimeList.size() - 1)).longValue() * 1000L );
		
		// Draw All Rects.
		for( int i = 0; i < mProgramInfo.size(); ++i ) {
			mPaint.setColor(Color.WHITE);
			// "0" tells DrawRect there is no previous program, which resets the reference end to
			// the grid start.
			String lPreviousProgramEndTime = "0";
			if(i > 0) {
				lPreviousProgramEndTime = mProgramInfo.get(i - 1).m_szEndTime;
			}
			// -1 means the rect started beyond the right edge of the screen, so the rest of the
			// row is skipped.
			if(DrawRect(i, lPreviousProgramEndTime, aCanvas, mGridStartTime, mGridEndTime, aScreenWidth, lChannelInfoIndex) == -1) {
				break;
			}
		}
		return lActualOffset;
	}

	/**
	 * Both bitmaps must be non-null before a visible rect is drawn; otherwise the exception is
	 * caught in DrawRect and that program is left partly drawn.
	 */
	public void SetNewAndHDBitmap(Bitmap aNewBitmap, Bitmap HDBitmap) {
		mNewBitmap = aNewBitmap;
		mHDBitmap = HDBitmap;
	}

	
	
	/**
	 * Returns -1 only when DoActualDrawing reports a rect past the screen edge. Any exception,
	 * such as an unparsable time string, is printed and reported as 0, so the caller's loop goes
	 * on to the next program.
	 */
	private int DrawRect(int lIndex, String aPreviousProgramEndTime, Canvas aCanvas, Time lGridStartTime, Time lGridEndTime, int aScreenWidth, int lChannelInfoIndex) {
		int             lMinutesToTruncateOnStart    = 0;
		int             lMinutesToTruncateOnEnd      = 0;
		// Stays zero, so the program times are used exactly as given.
		int             lTimeOffSetFromUTCInMins     = 0;  
		try {
			
			GridProgramInfo programInfo = mProgramInfo.get( lIndex );
			Integer      lStartTime = Integer.decode(programInfo.m_szStartTime);
			Integer      lEndTime   = Integer.decode(programInfo.m_szEndTime);
			
			

			// Put the start and time from the programInfo.
			mProgStartTime.set((lStartTime.longValue() + lTimeOffSetFromUTCInMins * 60 ) * 1000L);
			mProgEndTime.set((lEndTime.longValue() + lTimeOffSetFromUTCInMins * 60) * 1000L);
			Time prevProgramEndTime = new Time();

			// For the first program the reference end becomes the grid start, so leftover state
			// from an earlier row has no effect.
			if(aPreviousProgramEndTime.equals("0")) {
				mPreviousProgramEndTime.set( lGridStartTime);
				prevProgramEndTime.set(lGridStartTime);
			}
			else {
				prevProgramEndTime.set(( Integer.decode(aPreviousProgramEndTime).longValue() + lTimeOffSetFromUTCInMins * 60) * 1000L);
			}
			// Find the minutes to truncate from start and end.        
			if(mProgEndTime.after( lGridEndTime )) {
				// Minutes that run past the grid end; a program ending 30 minutes after it gives
				// 1,800,000 ms, then 1800 s, then 30.
				lMinutesToTruncateOnEnd = (int)Math.round(((mProgEndTime.toMillis(false) - lGridEndTime.toMillis(false))*1.0 / (1000)) / 60);
			}
			// A positive value means minutes cut off before the grid start. Example: a program
			// that begins 15 minutes before the grid gives 15.
			if(mProgStartTime.before(lGridStartTime)) {
				lMinutesToTruncateOnStart = (int)(Math.round((lGridStartTime.toMillis(false) - mProgStartTime.toMillis(false))/1000.0)/60);
			}
			else if(mProgStartTime.after( mPreviousProgramEndTime )) {
				int SpaceInMinutesToLeftBeforeDrawingTheProgramInfo = 0;
				SpaceInMinutesToLeftBeforeDrawingTheProgramInfo = (int) Math.round((mProgStartTime.toMillis(false) -  mPreviousProgramEndTime.toMillis(false))/1000.0);
				SpaceInMinutesToLeftBeforeDrawingTheProgramInfo /= 60;
				lMinutesToTruncateOnStart = -SpaceInMinutesToLeftBeforeDrawingTheProgramInfo;
			}
			
			
			// These three values must be read before isOverlappingProgram runs, because that call
			// moves mPreviousProgramEndTime on to this program's end. Passing the reference end in
			// as a value keeps getOverlappingMinutes measuring against the previous program, not
			// this one.
			long referenceProgramEndTimeInMillis = mPreviousProgramEndTime.toMillis(false);
			long programStartTimeInMillis = mProgStartTime.toMillis(false);
			long programEndTimeInMillis = mProgEndTime.toMillis(false);
			
			// Is Overlapping program.
			boolean bSkipDrawing = isOverlappingProgram(lIndex, lGridStartTime, lGridEndTime, 
					referenceProgramEndTimeInMillis, programStartTimeInMillis, programEndTimeInMillis);
			
			int iMinutesOverlappedProgramsSpace = getOverlappingMinutes(lIndex, lGridStartTime, 
					referenceProgramEndTimeInMillis, programStartTimeInMillis, programEndTimeInMillis);

			// A skipped program counts as within the screen, so the loop continues and the cursor
			// does not move.
			boolean bWithinScreen = false;
			if(!bSkipDrawing) {
				bWithinScreen = DoActualDrawing(mProgramInfo.get(lIndex), mRect, aCanvas, lMinutesToTruncateOnStart, 
					lMinutesToTruncateOnEnd, aScreenWidth, lIndex, lChannelInfoIndex, iMinutesOverlappedProgramsSpace);
			}
			else {
				bWithinScreen = true;
			}
			if(bWithinScreen == false) {
				return -1;
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Skips any non-first program that ends at or before the reference end, because it lies inside
	 * space already drawn. Otherwise, as a side effect, it advances mPreviousProgramEndTime to
	 * this program's end.
	 */
	boolean isOverlappingProgram(int a_lIndex, Time a_lGridStartTime, Time a_lGridEndTime,
			long a_referenceProgramEndTimeInMillis, long a_programStartTimeInMillis, long a_programEndTimeInMillis) {
		boolean bSkipDrawing = false;
		if(a_referenceProgramEndTimeInMillis >= a_programEndTimeInMillis && a_lIndex != 0) {
			bSkipDrawing = true;
		}
		else {
			mPreviousProgramEndTime.set( mProgEndTime );
		}
		return bSkipDrawing;
	}
	
	/**
	 * For a non-first program that starts before the reference end and finishes after it, returns
	 * the overlapping minutes to trim from its left side. The start is first clipped to the grid
	 * start. Example: reference end 20:30 and program 20:15 to 21:00 give 900 s, which is 15
	 * minutes after integer division.
	 */
	final int getOverlappingMinutes(int a_lIndex, Time a_lGridStartTime, 
			long a_referenceProgramEndTimeInMillis, long a_programStartTimeInMillis,
			long a_programEndTimeInMillis) {
		long programStartTimeInMillis = a_programStartTimeInMillis;
		
		int iMinutesOverlappedProgramsSpace = 0;
		if(a_lIndex > 0) {
			if(mProgStartTime.before(a_lGridStartTime)) {
				programStartTimeInMillis = a_lGridStartTime.toMillis(false);
			}
			if(programStartTimeInMillis < a_referenceProgramEndTimeInMillis
					&& a_programEndTimeInMillis > a_referenceProgramEndTimeInMillis) {
				long diffInMillis = a_referenceProgramEndTimeInMillis - programStartTimeInMillis;
				double mins = ((diffInMillis*1.0)/(1000));
				iMinutesOverlappedProgramsSpace = (int)(Math.round(mins)/60);
			}
		}
		return iMinutesOverlappedProgramsSpace;
	}
	
	/**
	 * A positive aStartOffsetInMinutes is a clipped start and a negative one is a gap to leave.
	 * aRect is the same object as mRect, so each update here moves the shared cursor.
	 */
	private boolean DoActualDrawing(GridProgramInfo aProgramInfo, RectF aRect, Canvas aCanvas, 
			int aStartOffsetInMinutes, int aEndOffSetInMinutes, int aScreenWidth, int aIndexOfProgramInfo, int aChannelInfoIndex, int aMinutesOverlappedProgramsSpace) {
		int             lLengthOfSegmentNotToBeDrawn = 0;
		int             lLengthOfSpaceToBeLeftBeforeDrawing = 0;
		boolean         lNeedToDrawRect              = true;
		boolean         bReplacementImageDrawn       = false;
		if(aStartOffsetInMinutes > 0) {
			lLengthOfSegmentNotToBeDrawn = aStartOffsetInMinutes;
		}
		else {
			lLengthOfSpaceToBeLeftBeforeDrawing = -aStartOffsetInMinutes;
		}

		Integer intStartTime = Integer.decode(aProgramInfo.m_szStartTime);  
		Integer intEndTime   = Integer.decode(aProgramInfo.m_szEndTime);  
		// Length in whole minutes; any leftover seconds are dropped by integer division.
		Long                   aLengthInMinutes = (intEndTime.longValue() -  intStartTime.longValue()) / 60L; 

		// Example: a 60-minute program clipped by 15 minutes at the start and with no overlap
		// keeps 45 minutes, which is 1.5 × K_RECT_WIDTH pixels.
		float lLengthInPixels = (K_RECT_WIDTH/30f)* (aLengthInMinutes);
		lLengthInPixels = lLengthInPixels - (lLengthOfSegmentNotToBeDrawn + aMinutesOverlappedProgramsSpace)*(K_RECT_WIDTH/30f);
		lLengthInPixels = lLengthInPixels - (aEndOffSetInMinutes)*(K_RECT_WIDTH/30f);

		mRect.left = mRect.left + lLengthOfSpaceToBeLeftBeforeDrawing*(K_RECT_WIDTH/30f);
		mRect.right = mRect.left + lLengthInPixels;

		boolean lIsLive = false;
		// Live programs are filled white and all others grey.
		SGProgramStatus isLive = SGUtil.isLive(mProgStartTime, mProgEndTime);
		if(isLive == SGProgramStatus.SG_PROGRAM_LIVE) {
			mPaint.setColor(Color.WHITE);		
			lIsLive = true;
		}
		else {
			mPaint.setColor(0xFF9A9A9A);			
		}
		
		float lFirstProgramInfoRectLeft = K_CHANNEL_RECT_WIDTH + (K_DIVIDER_WIDTH/2f);
		// The divider width is taken off the right side to separate neighbours. A rect whose right
		// edge falls left of the grid start is not drawn, but it still moves the cursor.
		mRect.right -= K_DIVIDER_WIDTH;
		if(mRect.right < lFirstProgramInfoRectLeft) {
			lNeedToDrawRect = false;
		}
		
		// If he next left is greater than the screenwidth stop drawing the program info rects.
		if(mRect.left > aScreenWidth) {
			return false;
		}
		
		if(lNeedToDrawRect) {

			// Passes this rect's bounds and its program and channel indices to the channel list
			// drawer.
			mDrawer.SetRectDetails(mRect,aIndexOfProgramInfo,aChannelInfoIndex);

			Bitmap  lBitmap         = null;   
			int     lHeight         = 0 ;
			int     lNoOfBitmapsDrawn = 0;
			int     lGetLength      = (int) (mRect.right - mRect.left);

			// Draw Rounded Rect.
			if( (mRect.right > 0 || aStartOffsetInMinutes == 0) && aEndOffSetInMinutes == 0) {
				// Returns null for lengths other than 30 or 60 minutes, and may build a cached
				// bitmap as a side effect.
				lBitmap         = GetRoundedRectBitmap( aLengthInMinutes.intValue(), lGetLength, lIsLive);
			}

			if(bReplacementImageDrawn) {
				aCanvas.drawBitmap(lBitmap, null, mRect, mPaint);
			}
			else {
				aCanvas.drawRoundRect(mRect, K_ROUNDED_RECT_SIDE_RADIUS, K_ROUNDED_RECT_SIDE_RADIUS, mPaint);
			}
			
			// Draw HD Bitmap.
			if( mRect.right - mRect.left  > mHDBitmap.getWidth() &&  aProgramInfo.m_bHD) {
				aCanvas.drawBitmap(mHDBitmap, mRect.right - mHDBitmap.getWidth(), mRect.top, mPaint);					
				lHeight += mHDBitmap.getHeight();
				++lNoOfBitmapsDrawn;
			}

			// Draw New Bitmap.
			if( mRect.right - mRect.left  > mNewBitmap.getWidth() && aProgramInfo.m_bNew) {
				aCanvas.drawBitmap(mNewBitmap, mRect.right - mNewBitmap.getWidth(), mRect.top + lHeight, mPaint);					
				++lNoOfBitmapsDrawn;
			}

			// Set parameters for text to be rendered.
			mPaint.setColor(0xFF004276);
			mPaint.setTextSize(K_TEXT_SIZE);
			
			// The title is split on spaces and word-wrapped onto at most two lines.
			String lString[] = aProgramInfo.m_szProgramName.split(" ");
			int  lTotalStringLength = 0;
			int lLeftPaddingForString = K_MAX_PADDING_FOR_TEXT_RECT_IN_PROGRAM_INFO; 
			int lTopPaddingForString = K_TEXT_TOP_LINE_DISTANCE_PROGRAM_INFO; 

			// If no HD/New bitmap is drawn, the text may use the full width.
			int lNoOfLinesDrawn = 1;
			int lBitmapWidth = 0; 
			
			// When either badge is drawn, the New bitmap's width is reserved on the right for the
			// text.
			if(lNoOfBitmapsDrawn != 0) {
				lBitmapWidth = mNewBitmap.getWidth();
			}
			int lAreaAvailableForDrawing = (int) (mRect.right - mRect.left - lBitmapWidth - lLeftPaddingForString);
			
			if(lString.length >= 1) {
				// The index only advances when a token is drawn; moving to a new line retries the
				// same token.
				for(int lStringArrayIteratorIndex = 0; lStringArrayIteratorIndex < lString.length; ) {
					String lToken = lString[lStringArrayIteratorIndex];
					lToken = lToken + " ";
					int lTokenLengthInPixels = (int) mPaint.measureText(lToken);
					// Case: 1)
					// If there is space enough for drawing current program name in current line,then draw in current line.
					if(lTotalStringLength + lTokenLengthInPixels + K_MAX_PIXELS_TO_LEAVE_ON_THE_RIGHT_FOR_PROGRAM_INFO < lAreaAvailableForDrawing
							&& lNoOfLinesDrawn <= 2) {
						lTotalStringLength += lTokenLengthInPixels;
						aCanvas.drawText(lToken, mRect.left + lLeftPaddingForString, mRect.top + lTopPaddingForString, mPaint);
						++lStringArrayIteratorIndex;
						lLeftPaddingForString += lTokenLengthInPixels;
					}
					// Case: 2)
					// If there is no space left on the current line, move to the next line.
					else if(lNoOfLinesDrawn < 2) 
					{
						++lNoOfLinesDrawn;
						lTopPaddingForString += K_TEXT_MULTI_LINE_DISTANCE_PROGRAM_INFO;
						lLeftPaddingForString = K_MAX_PADDING_FOR_TEXT_RECT_IN_PROGRAM_INFO;
						lTotalStringLength = 0;
						continue;
					}
					// Case: 3) 
					// If there were already two lines drawn, and there is no scope of placing another line .
					else {
						// Draw as much of the token as fits, followed by an ellipsis.
						if(lTotalStringLength + mPaint.measureText("...") + K_MAX_PIXELS_TO_LEAVE_ON_THE_RIGHT_FOR_PROGRAM_INFO < lAreaAvailableForDrawing) { 
							String lStringToDraw = GetMaxSubsWithinBounds(lToken, lAreaAvailableForDrawing - lTotalStringLength 
									- K_MAX_PIXELS_TO_LEAVE_ON_THE_RIGHT_FOR_PROGRAM_INFO);
							aCanvas.drawText(lStringToDraw, mRect.left + lLeftPaddingForString, mRect.top + lTopPaddingForString, mPaint);
						}
						break;
					}
				}
			}
			// Move to the left edge of the next rect.
			aRect.left = aRect.right + K_DIVIDER_WIDTH;
			// Only the row's last program can set the flag that IsLeftScrollingNeeded reads.
			if(aIndexOfProgramInfo == mProgramInfo.size() - 1) {
				if(mRect.right <= aScreenWidth) {
					mLastProgramInfoRectDrawn = true;
				}
			}
		}
		// If no need to draw any rect, just take the offset into account.
		else {
			// The cursor still advances, so the next program is placed after this hidden one.
			aRect.left = aRect.right + K_DIVIDER_WIDTH;
		}
		
		return true;
	}

	/**
	 * Saves the paint color and restores it afterwards. A cached bitmap keeps the width it was
	 * first built with, even when later calls pass a different width.
	 */
	private Bitmap GetRoundedRectBitmap(int aLengthInMinutes, int  aWidthInPixels, boolean aIsLive) {
		Bitmap lBitmap = null;

		int lColor = mPaint.getColor();
		switch( aLengthInMinutes ) {
		case 30:
			if( aIsLive ) {
				if(mLiveHalfHourRoundedRect == null) {
					mPaint.setColor(Color.WHITE);
					mLiveHalfHourRoundedRect = Bitmap.createBitmap(aWidthInPixels, K_RECT_HEIGHT, Bitmap.Config.ARGB_8888); 
					Canvas lCanvas = new Canvas(mLiveHalfHourRoundedRect);
					RectF  lRect = new RectF();
					lRect.top = 0.0f;
					lRect.bottom = K_RECT_HEIGHT;
					lRect.left = 0.0f;
					lRect.right = aWidthInPixels;
					lCanvas.drawRoundRect(lRect, K_ROUNDED_RECT_SIDE_RADIUS, K_ROUNDED_RECT_SIDE_RADIUS, mPaint);
				}
				lBitmap = mLiveHalfHourRoundedRect;
			}
			else {
				if(mNormalHalfHourRoundedRect == null) {

					// Make the inner rounded rect bitmap.
					mPaint.setColor(0xFF9A9A9A);
					mNormalHalfHourRoundedRect = Bitmap.createBitmap(aWidthInPixels, K_RECT_HEIGHT, Bitmap.Config.ARGB_8888); 
					Canvas lCanvas = new Canvas(mNormalHalfHourRoundedRect);
					RectF  lRect = new RectF();
					lRect.top = 0.0f;
					lRect.bottom = K_RECT_HEIGHT;
					lRect.left = 0.0f;
					lRect.right = aWidthInPixels;
					lCanvas.drawRoundRect(lRect, K_ROUNDED_RECT_SIDE_RADIUS, K_ROUNDED_RECT_SIDE_RADIUS, mPaint);
				}
				lBitmap = mNormalHalfHourRoundedRect;
			}
			break;
		case 60:
			if( aIsLive ) {
				if( mLiveOneHourRoundedRect == null) {
					// Make the inner rounded rect bitmap.
					mPaint.setColor(Color.WHITE);
					mLiveOneHourRoundedRect = Bitmap.createBitmap(aWidthInPixels, K_RECT_HEIGHT, Bitmap.Config.ARGB_8888); 
					Canvas lCanvas = new Canvas(mLiveOneHourRoundedRect);
					RectF  lRect = new RectF();
					lRect.top = 0.0f;
					lRect.bottom = K_RECT_HEIGHT;
					lRect.left = 0.0f;
					lRect.right = aWidthInPixels;
					lCanvas.drawRoundRect(lRect, K_ROUNDED_RECT_SIDE_RADIUS, K_ROUNDED_RECT_SIDE_RADIUS, mPaint);
				}
				lBitmap = mLiveOneHourRoundedRect;
			}
			else {
				if(mNormalOneHourRoundedRect == null) {
					// Make the inner rounded rect bitmap.
					mPaint.setColor(0xFF9A9A9A);
					mNormalOneHourRoundedRect = Bitmap.createBitmap(aWidthInPixels, K_RECT_HEIGHT, Bitmap.Config.ARGB_8888); 
					Canvas lCanvas = new Canvas(mNormalOneHourRoundedRect);
					RectF  lRect = new RectF();
					lRect.top = 0.0f;
					lRect.bottom = K_RECT_HEIGHT;
					lRect.left = 0.0f;
					lRect.right = aWidthInPixels;
					lCanvas.drawRoundRect(lRect, K_ROUNDED_RECT_SIDE_RADIUS, K_ROUNDED_RECT_SIDE_RADIUS, mPaint);
				}
				lBitmap = mNormalOneHourRoundedRect;
			}
			break;
		}
		mPaint.setColor(lColor);
		return lBitmap;
	}
	
	/**
	 * Returns aString unchanged when its measured width fits within aBound. Otherwise it drops one
	 * character at a time from the end, adds "...", and returns the first result narrower than
	 * aBound, or just "..." if none is.
	 */
	private String GetMaxSubsWithinBounds(String aString, int aBound) {
		String lSubString = null;
		int lStringLength = (int) mPaint.measureText(aString);
		if(aBound < lStringLength) {
			for(int i = aString.length() - 1; i >= 0; --i) {
				String lSub = aString.substring(0, i);
				lSubString = lSub + "...";
				if((int) mPaint.measureText(lSubString) < aBound) {
					return lSubString;
				}
			}
			lSubString = "...";
		}
		else {
			lSubString = aString;
		}
		return lSubString;
	} 
}
