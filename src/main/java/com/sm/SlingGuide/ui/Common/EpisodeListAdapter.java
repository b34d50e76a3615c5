/*
 * Binds each DetailedProgramInfo in the inherited m_ProgramList to an inflated episodes_item row,
 * and reuses rows through an ItemViewHolder kept in the view's tag. getView finds or creates the
 * holder and hands the item to updateView. updateView fills the air date and description, shows or
 * hides the HD, new and recording markers, and picks a status label and a watch-progress bar from
 * the recording, DVR and live state. Rows are recycled, so updateView sets every text and
 * visibility on each call instead of relying on layout defaults.
 */
package com.sm.SlingGuide.ui.Common;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.SGProgramStatus;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Utils.SGUtil;

import java.util.ArrayList;

public class EpisodeListAdapter extends SGBaseAdapter<DetailedProgramInfo>
{
	public EpisodeListAdapter(Context context, View.OnClickListener btnListener, ArrayList<DetailedProgramInfo> programList)
	{
		super(context, btnListener, programList);
	}
	
	/**
	 * Holds the row's child views, found once per inflated layout, so rebinding a recycled row
	 * needs no further findViewById lookups.
	 */
	public class ItemViewHolder 
	{
		ImageView mNewIcon    = null;
		ImageView mHDIcon     = null;
		ImageView mRecordIcon = null;
		TextView mAirDate     = null;
		TextView mProgDesc	  = null;
		
		TextView mWatchedLabel = null;
		TextView mTimeRemaining = null;
		ProgressBar mWatchLevel = null;
		
		public ItemViewHolder(ViewGroup a_itemlayout)
		{
			mAirDate = (TextView) a_itemlayout.findViewById(R.id.air_date);
			mProgDesc = (TextView) a_itemlayout.findViewById(R.id.prog_desc);
			mHDIcon = (ImageView) a_itemlayout.findViewById(R.id.ishd);
			mNewIcon = (ImageView) a_itemlayout.findViewById(R.id.isnew);
			mRecordIcon = (ImageView) a_itemlayout.findViewById(R.id.record_icon);
			mWatchLevel = (ProgressBar) a_itemlayout.findViewById(R.id.watchlevel);
			mWatchedLabel = (TextView) a_itemlayout.findViewById(R.id.watched_label);
			mTimeRemaining = (TextView) a_itemlayout.findViewById(R.id.remaining_time);
		}
		
		public void updateView(DetailedProgramInfo program)
		{
			boolean bShowProg = false;			
			SGProgramStatus progStatus = SGProgramStatus.SG_PROGRAM_UNKNOWN;
			// -1 means that no status label applies; otherwise this holds the string resource id
			// for the label.
			int iWatchedString = -1;
			
			// Start and end are parsed up front because both the live check and the duration and
			// remaining calculations below use them.
			Time timeStart = SGUtil.getBiasCorrectedTime(program.m_szStartTime);
			Time timeEnd = SGUtil.getBiasCorrectedTime(program.m_szEndTime);
			
			// The air date is shown only when m_iOrgAirDate is positive, and cleared otherwise. The
			// format gives the full month name, a two-digit day and a four-digit year.
			if(program.m_iOrgAirDate > 0) {
				Time time = SGUtil.getCorrectedAirDate(program.m_iOrgAirDate);
				mAirDate.setText(time.format("%B %d, %Y"));				
			} else {
				mAirDate.setText("");
			}

			mProgDesc.setText(program.m_szProgramDescription);

			//Add the marker for HD.
			if(program.m_bIsHD)
				mHDIcon.setVisibility(View.VISIBLE);
			else
				mHDIcon.setVisibility(View.GONE);

			//Add the marker for new episode
			if(program.m_bIsNew)
				mNewIcon.setVisibility(View.VISIBLE);
			else
				mNewIcon.setVisibility(View.GONE);

			// Status is chosen in priority order: a program being recorded gets the record icon
			// and the live label, a DVR item gets the watched label, and only otherwise is the
			// time window checked for a live airing. progStatus is set only in that last branch,
			// so the live flag passed to sgGetRemaining is true only for programs that are live
			// and neither recording nor DVR.
			if(program.m_bIsRecording) {
				mRecordIcon.setVisibility(View.VISIBLE);
				iWatchedString = R.string.prgdetails_live;
				bShowProg = true;
			} else {
				mRecordIcon.setVisibility(View.GONE);

				if(program.m_bIsDVR) {
					iWatchedString = R.string.prgdetails_watched;
					bShowProg = true;
				}
				else {
					progStatus = SGUtil.isLive(timeStart, timeEnd);
					if(SGProgramStatus.SG_PROGRAM_LIVE == progStatus) {
						iWatchedString = R.string.prgdetails_live;
						bShowProg = true;
					}
				}
			}

			if(-1 != iWatchedString) {
				mWatchedLabel.setText(iWatchedString);
				mWatchedLabel.setVisibility(View.VISIBLE);
			} else {
				mWatchedLabel.setVisibility(View.GONE);
			}

			// When sgGetRemaining returns -1, both the bar and the remaining-time text are hidden.
			// Otherwise the bar's max is the duration and its progress is the elapsed part: a
			// duration of 3600 with 900 remaining gives progress 2700 and a text for 900. A
			// remaining value of 0 or below resets progress to 0 and shows the full duration
			// instead.
			if(bShowProg) {
				mWatchLevel.setVisibility(View.VISIBLE);

				int iProgDuration  = SGUtil.sgGetDuration(timeStart, timeEnd, program.m_iDuration);
				int iProgRemaining = SGUtil.sgGetRemaining(timeStart, timeEnd, program.m_iRemainingTime, iProgDuration, (SGProgramStatus.SG_PROGRAM_LIVE == progStatus));
				if(-1 != iProgRemaining) {
					mWatchLevel.setMax(iProgDuration);
					String strRemainingTime;
					
					if(iProgRemaining > 0) {
						mWatchLevel.setProgress(iProgDuration - iProgRemaining);
						strRemainingTime = SGUtil.getIntuitiveTime(iProgRemaining);
					} else {
						mWatchLevel.setProgress(0);
						strRemainingTime = SGUtil.getIntuitiveTime(iProgDuration);
					}
					
					mTimeRemaining.setText(strRemainingTime);
					mWatchLevel.setVisibility(View.VISIBLE);
					mTimeRemaining.setVisibility(View.VISIBLE);
				} else {
					mWatchLevel.setVisibility(View.GONE);
					mTimeRemaining.setVisibility(View.GONE);
				}
			} else {
				mWatchLevel.setVisibility(View.GONE);
				mTimeRemaining.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Reuses convertView only when it carries an ItemViewHolder tag; otherwise it inflates a fresh
	 * row and tags it with a new holder so that a later recycle can reuse it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewGroup Itemlayout = null;
		ItemViewHolder holder = null;
		if(convertView != null) {
			holder = (ItemViewHolder)convertView.getTag();
		}
		if(holder == null) {
			Itemlayout = (ViewGroup)ViewGroup.inflate(m_Context, R.layout.episodes_item, null);
			holder = new ItemViewHolder(Itemlayout);
			convertView = Itemlayout;
			convertView.setTag(holder);
		}

		DetailedProgramInfo program = m_ProgramList.get(position);
		holder.updateView(program);
		
		return convertView;
	}
	
	@Override
	public void freeIcon(int iIndex) {
		//Nothing for now
	}
}
