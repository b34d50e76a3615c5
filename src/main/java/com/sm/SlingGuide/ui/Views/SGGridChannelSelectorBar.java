package com.sm.SlingGuide.ui.Views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.sm.SlingGuide.Engine.data.ChannelInfo;

import java.util.ArrayList;

/**
 * The vertical strip at the right edge that shows sampled channel numbers and maps a tap in it to
 * a channel number.
 */
public class SGGridChannelSelectorBar 
{
	private Paint mPaint;
    private ArrayList<String> mChannelNameArray;
    private int mYLocationArray[];
    private int mStartingXPosition;
	public SGGridChannelSelectorBar(ArrayList<ChannelInfo> aList)
	{
		mChannelNameArray = new ArrayList<String>(20);
		mPaint = null;
		mYLocationArray = new int[21];
		mStartingXPosition = 0;
		mChannelNameArray.clear();
		
		// The selector bar is only filled for long lists; it shows every n-th channel number
		if(aList.size() >= 40)
		{
			int lCount = aList.size();
			// With at least 40 channels the step is at least 2. For example, 100 channels give a
			// step of 6 and 17 labels (0, 6, …, 96).
			int lMultiple = (lCount / 15);
			if(lMultiple == 0)
			{
				lMultiple = 1;
			}
			{
				for(int i = 0; i<aList.size();i++)
				{
					if((i %lMultiple) == 0)
					{
						mChannelNameArray.add(aList.get(i).m_szChannelNo);
					}
				}
			}
			// The Y positions must line up index by index with the labels.
			if(mChannelNameArray.size() != mYLocationArray.length)
			{
				mYLocationArray = null;
				mYLocationArray = new int[mChannelNameArray.size()];
			}
		}
	}
	
	public  String getChannelNumberClickedInTheBar(int x, int y)
	{
		// The result is "" left of the bar, a channel number inside it, and null otherwise,
		// including x exactly at the bar start. mStartingXPosition stays 0 until the first draw.
		if(x < mStartingXPosition)
		{
			return "";
		}
		else if((x > mStartingXPosition) && (x < (mStartingXPosition + SGGridScrollContainer.K_MAX_PIXELS_FOR_CHANNEL_SELECTION_RECT)) && (mChannelNameArray.size() > 0))
		{
			int lCurrentY;
			// The search runs from the bottom for the last label whose slot starts at or above y.
			// Before any draw all positions are 0, so any y of 0 or more gives the last label.
			for(int i = mYLocationArray.length - 1; i >= 0;i--)
			{
				lCurrentY = mYLocationArray[i];
				if(lCurrentY <= y)
				{
					return mChannelNameArray.get(i);
				}
			}
		}
		return null;
	}
	public void drawChannelSelectorBar(Canvas aCanvas, int aHeight, int aWidth)
	{
		if(mChannelNameArray.size() == 0)
		{
			return;
		}
		if(mPaint == null)
		{
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			mPaint.setTypeface(Typeface.DEFAULT_BOLD);
		}
		int lColor = 0xF2C8C8C8;
		mPaint.setColor(lColor);
		mStartingXPosition = aWidth - SGGridScrollContainer.K_MAX_PIXELS_FOR_CHANNEL_SELECTION_RECT - SGGridScrollContainer.K_MAX_PIXELS_FOR_SPACE_CHAR;
		aCanvas.drawRect(mStartingXPosition,SGGridTimeHeaderDrawer.K_TIME_HEADER_LENGTH, aWidth - SGGridScrollContainer.K_MAX_PIXELS_FOR_SPACE_CHAR, aHeight, mPaint);
		int lColorBlack = 0x99000000;
		mPaint.setColor(lColorBlack);
		mPaint.setTextSize(SGGridScrollContainer.K_TEXT_SIZE);
		// Each label gets an equal slot below the header, for example (600 - header) / 20 pixels.
		int lNoOfPixelsForEachTextRect = (aHeight - SGGridTimeHeaderDrawer.K_TIME_HEADER_LENGTH)/mChannelNameArray.size();
		int lStringLength;
		int lTempStringLength;
		int lLeftOffset;
		for(int i=0;i < mChannelNameArray.size(); i++)
		{
			lStringLength = (int)mPaint.measureText(mChannelNameArray.get(i));
			String lActualChannelNo = mChannelNameArray.get(i);
			// Channel numbers are capped at 5 characters.
			if(lActualChannelNo.length() > 4)
			{
				lActualChannelNo = lActualChannelNo.substring(0, 5);
			}
			String lClippedString = lActualChannelNo;
			// Clip the channel number to the longest prefix that fits into the bar
			if(lStringLength > SGGridScrollContainer.K_MAX_PIXELS_FOR_CHANNEL_SELECTION_RECT)
			{
				for(int j = 0;j < lClippedString.length(); j++)
				{
					// j starts at 0, so the empty prefix is tried first. The full string is never
					// tried.
					String lTempChannelNo = lClippedString.substring(0, j );
					lTempStringLength     = (int)mPaint.measureText(lTempChannelNo);
					if(lTempStringLength >= SGGridScrollContainer.K_MAX_PIXELS_FOR_CHANNEL_SELECTION_RECT)
					{
						break;
					}
					lActualChannelNo = lTempChannelNo;
				}
			}
			lStringLength = (int)mPaint.measureText(lActualChannelNo);
			lLeftOffset = 0;
			if(lStringLength < SGGridScrollContainer.K_MAX_PIXELS_FOR_CHANNEL_SELECTION_RECT)
			{
				// Centres the label horizontally in the bar.
				lLeftOffset = (SGGridScrollContainer.K_MAX_PIXELS_FOR_CHANNEL_SELECTION_RECT - lStringLength)/2;
			}
			aCanvas.drawText(lActualChannelNo, mStartingXPosition + lLeftOffset,(i+1)* lNoOfPixelsForEachTextRect + SGGridTimeHeaderDrawer.K_TIME_HEADER_LENGTH, mPaint);
			if(mYLocationArray.length > i)
			{
				// The top of slot i, so that a tap anywhere in the slot gives label i.
				mYLocationArray[i] = (i * lNoOfPixelsForEachTextRect )+ SGGridTimeHeaderDrawer.K_TIME_HEADER_LENGTH;
			}
		}
	}

}
