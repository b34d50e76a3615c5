/*
 * Paints the time header strip of a program grid. It draws a stretched background bitmap, a small
 * tick at the bottom of each time slot in mTimeList, and a clock label on every other slot. Slots
 * begin after the channel column and move left with a negative scroll offset. After the labels,
 * the bitmap is painted again over the channel column, so labels scrolled under it are hidden.
 * Each draw records how far the last label sits left of the right edge, and
 * DidOverShootForLeftScrolling reads that value back.
 */
package com.sm.SlingGuide.ui.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.format.Time;

import java.util.ArrayList;

public class SGGridTimeHeaderDrawer {
	
	/**
	 * Static, so each new drawer overwrites the value for every user of the class; set from screen
	 * density in InitDimensions.
	 */
	public 	static	int	        K_SQUARE_SIDE_LENGTH	            =	0;
	
	public 	static	int	        K_TIME_HEADER_LENGTH	            =	0;

	private	float		        K_HEIGHT_SCALE			            =	 1.2f;
	
	private	Bitmap				mBitmap							    =	null;
	
	private	Paint				mPaint  							=	null;
	
	private	RectF				mRect								=	null;
	
	private	Context				mContext						    =	null;
	
	private int                 mOverShootInNegativeXDirection      =   0; 
	
	private ArrayList<String>   mTimeList                           =   null;
	
	SGGridTimeHeaderDrawer( Bitmap aBitmap , ArrayList<String> aList , Context aContext ) {
		
		mBitmap						=	aBitmap;
		mTimeList                   =   aList;
		mContext					=	aContext;
		
		InitDimensions(); 
	}
	
	private void InitDimensions() {
		float density 		=	mContext.getResources().getDisplayMetrics().density;		
		// The header is 1.2 times the bitmap height, truncated: a 40px bitmap gives 48.
		K_TIME_HEADER_LENGTH    =   (int)(mBitmap.getHeight() * K_HEIGHT_SCALE);
		// 5dp rounded to the nearest pixel: density 1.5 gives (int)(7.5 + 0.5) = 8.
		K_SQUARE_SIDE_LENGTH    =   (int) (5 * density +  .5f);		
		
	}
	
	/*
	 * This draws the time based header bar for grid
	 */
	public void DrawTimeHeader( Canvas aDrawingCanvas , int xOffset , int aWidth ) {
		
		// Reset on each draw, so the value always reflects the latest layout.
		mOverShootInNegativeXDirection	=	0;
		
	    // The paint and rectangle are made on the first draw and reused; mRect has to exist before
	    // its edges are set below.
	    if ( mPaint == null ) {
			mPaint				=			new Paint( Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG );
			mRect				=			new RectF();
			mPaint.setColor( Color.WHITE );
			mPaint.setTypeface( Typeface.DEFAULT_BOLD );
	    }
		
		
		mRect.left			=	0;
		mRect.right			=	aWidth;
		mRect.top			=	0;
		mRect.bottom		=	K_TIME_HEADER_LENGTH;
		
		// TODO: should cache
		Rect rectBmp				=	new Rect( 0 , 0, mBitmap.getWidth(), mBitmap.getHeight() );
		
		if ( rectBmp != null ) {
			aDrawingCanvas.drawBitmap( mBitmap, rectBmp, mRect, mPaint );
		}
		
		// Positive offsets are clamped to 0, so slots never shift right; with xOffset -300 and a
		// 100px channel column the first slot starts at -200.
		int	lStartingXCoordinate		= (xOffset > 0 ? 0 : xOffset) + SGGridScrollContainer.K_CHANNEL_RECT_WIDTH;
		int lLastLabelX         = 0; 	
		for ( int i = 0 ; i < mTimeList.size() ; i++ ) {
			
			// A square tick, K_DIVIDER_WIDTH on each side, sits on the bottom edge at the slot's
			// left edge.
			aDrawingCanvas.drawRect(lStartingXCoordinate, K_TIME_HEADER_LENGTH - SGGridScrollContainer.K_DIVIDER_WIDTH, SGGridScrollContainer.K_DIVIDER_WIDTH + lStartingXCoordinate , K_TIME_HEADER_LENGTH, mPaint);
				
			mPaint.setTextSize(SGGridScrollContainer.K_TEXT_SIZE);
			
			Time    lTime           =   new Time();
			
			// Integer.decode also accepts 0x and # hex and reads a leading 0 as octal; text that
			// is not a number throws NumberFormatException.
			Integer lTimeInSeconds     =   Integer.decode( mTimeList.get( i ) );
			
			// Calling longValue before multiplying keeps the seconds-to-milliseconds step in long
			// arithmetic, avoiding int overflow.
			lTime.set( lTimeInSeconds.longValue() * 1000 );
			
			String	strTime			=	lTime.format("%l:%M%p");
			
			
			// Only even indices (0, 2, 4, ...) get a label; lLastLabelX keeps the x of the
			// last labelled slot.
			if ( ((i+1) % 2) != 0 ) {				
				// The baseline is fixed at y 20, 5px right of the tick.
				aDrawingCanvas.drawText( strTime, SGGridScrollContainer.K_DIVIDER_WIDTH + lStartingXCoordinate + 5 , 20 , mPaint );
				lLastLabelX  =  lStartingXCoordinate;
			}
			
			lStartingXCoordinate				+=	SGGridScrollContainer.K_RECT_WIDTH; 
		}
		
		if ( mTimeList.size() > 0 ) {			
			// Narrowing the destination to the channel column repaints the background there,
			// covering labels that scrolled left of the first slot; the next draw resets
			// mRect.right.
			mRect.right  =  SGGridScrollContainer.K_CHANNEL_RECT_WIDTH;
			if ( rectBmp != null ) {
				aDrawingCanvas.drawBitmap( mBitmap, rectBmp, mRect, mPaint );
			}
			
		}
		
		if ( lLastLabelX < aWidth ) {
			// With aWidth 800 and the last label at 600 this stores 200; if no label was drawn,
			// lLastLabelX stays 0 and the whole width counts.
			mOverShootInNegativeXDirection	=	aWidth - lLastLabelX;
		}
	}
	
	
	/*
	 * Used to check if the screen was scrolled over shooting one side
	 */
	public int DidOverShootForLeftScrolling(){
		// Value set by the most recent DrawTimeHeader call.
		return mOverShootInNegativeXDirection;
	}
	 
	 public ArrayList<String>  GetTimeList() {
		 return mTimeList;
	 }
	 
	 public int GetMaxXvalueInNegativeDirection() {
		 // Total slot width, negated: 6 slots of 150px give -900.
		 return  -(mTimeList.size() * SGGridScrollContainer.K_RECT_WIDTH);
	 }
}
