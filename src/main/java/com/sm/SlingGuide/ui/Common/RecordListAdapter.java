/*
 * Lists DetailedProgramInfo recordings as dvr_recordings rows, recycles them through an
 * ItemViewHolder kept in the view tag, and returns the inherited footer view for the position one
 * past the last item. updateView fills the title and program logo and then takes one of two
 * layouts. An episodic item shows an episode count and a right arrow, with no description or
 * progress. Any other item shows its description, a recording, watched or live label, and a
 * watch-progress bar. Logos are cached on the item after the first fetch from the inherited image
 * controller and dropped by freeIcon.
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

public class RecordListAdapter extends SGBaseAdapter<DetailedProgramInfo>
{
	public RecordListAdapter(Context context, View.OnClickListener btnListener, ArrayList<DetailedProgramInfo> programList)
	{
		super(context, btnListener, programList);
	}
	
	/**
	 * Holds the row's child views, found once per inflated layout, so rebinding a recycled row
	 * only updates them.
	 */
	public class ItemViewHolder 
	{
		TextView  m_prgName;
		TextView  m_prgDesc;
		ImageView m_prgIcon;
		ImageView m_hdIcon;
		ImageView m_newIcon;
		ImageView m_episodeIcon;
		TextView  m_episodeCount;
		
		ProgressBar m_watchLevel;
		ImageView   m_recordIcon;
		TextView    m_watchedLabel;
		TextView    m_timeRemaining;
		ImageView   m_rightArrow;
		
		public ItemViewHolder(ViewGroup a_itemlayout)
		{
			m_prgName = (TextView) a_itemlayout.findViewById(R.id.dvr_prg_name);
			m_prgDesc = (TextView) a_itemlayout.findViewById(R.id.dvr_prg_desc);
			m_prgIcon = (ImageView) a_itemlayout.findViewById(R.id.dvr_prg_icon);
			m_hdIcon = (ImageView) a_itemlayout.findViewById(R.id.dvr_ishd);
			m_newIcon = (ImageView) a_itemlayout.findViewById(R.id.dvr_isnew);
			m_episodeIcon = (ImageView) a_itemlayout.findViewById(R.id.episode_icon);
			m_episodeCount = (TextView) a_itemlayout.findViewById(R.id.episode_count);
			m_watchLevel = (ProgressBar) a_itemlayout.findViewById(R.id.watchlevel);
			m_recordIcon = (ImageView) a_itemlayout.findViewById(R.id.record_icon);
			m_watchedLabel = (TextView) a_itemlayout.findViewById(R.id.watched_label);
			m_timeRemaining = (TextView) a_itemlayout.findViewById(R.id.remaining_time);
			m_rightArrow = (ImageView) a_itemlayout.findViewById(R.id.right_arrow);
		}
		
		public void updateView(DetailedProgramInfo program)
		{			
			boolean bShowProg = false;			
			SGProgramStatus progStatus = SGProgramStatus.SG_PROGRAM_UNKNOWN;
			int iWatchedString = -1;
			
			m_prgName.setText(program.m_szProgramTitle);
			// Fetches the logo only when none is cached on the item, so repeated binds of the same
			// item reuse the bitmap.
			if(null == program.m_progBmp) {
				program.m_progBmp = _imgCtrl.getImage(_thisObj, program.m_szProgramLogo);
			}
			m_prgIcon.setImageBitmap(program.m_progBmp);

			//Add the marker for episode
			if(program.isEpisodic()) {
				//Hide Description and show count
				m_prgDesc.setVisibility(View.GONE);
				
				//Make the icon and count visible
				m_episodeIcon.setVisibility(View.VISIBLE);
				m_episodeCount.setVisibility(View.VISIBLE);
				// The caption is the episode count, a space, then the localized episodes_label
				// text; a count of 4 becomes "4 " followed by that label.
				String caption = program.m_NumEpisodes + " " + m_Context.getString(R.string.episodes_label);
				m_episodeCount.setText(caption);
				
				// The recording, status and progress views are hidden here because a recycled row
				// may have shown them for a non-episodic item.
				m_recordIcon.setVisibility(View.GONE);
				m_watchedLabel.setVisibility(View.GONE);
				
				m_watchLevel.setVisibility(View.GONE);
				m_timeRemaining.setVisibility(View.GONE);
				
				//Make the right arrow visible
				m_rightArrow.setVisibility(View.VISIBLE);
			} else {
				m_episodeIcon.setVisibility(View.GONE);
				m_episodeCount.setVisibility(View.GONE);
				
				m_prgDesc.setVisibility(View.VISIBLE);
				m_prgDesc.setText(program.m_szProgramDescription);
				
				m_rightArrow.setVisibility(View.GONE);
				
				// Start and end times are parsed only for non-episodic items, since only the
				// status and progress logic below uses them.
				Time timeStart = SGUtil.getBiasCorrectedTime(program.m_szStartTime);
				Time timeEnd = SGUtil.getBiasCorrectedTime(program.m_szEndTime);

				// A recording takes priority and shows the live label, DVR items then show the
				// watched label, and only otherwise is the airing time checked for live.
				// progStatus stays unknown in the first two cases, so sgGetRemaining gets a false
				// live flag for them.
				if(program.m_bIsRecording) {
					m_recordIcon.setVisibility(View.VISIBLE);
					iWatchedString = R.string.prgdetails_live;
					bShowProg = true;
				} else {
					m_recordIcon.setVisibility(View.GONE);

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
					m_watchedLabel.setText(iWatchedString);
					m_watchedLabel.setVisibility(View.VISIBLE);
				} else {
					m_watchedLabel.setVisibility(View.GONE);
				}

				if(bShowProg) {
					int iProgDuration  = SGUtil.sgGetDuration(timeStart, timeEnd, program.m_iDuration);
					int iProgRemaining = SGUtil.sgGetRemaining(timeStart, timeEnd, program.m_iRemainingTime, iProgDuration, (SGProgramStatus.SG_PROGRAM_LIVE == progStatus));
					// A -1 from sgGetRemaining hides the bar and the time text. Otherwise progress
					// is the elapsed part of the duration: a duration of 1800 with 600 remaining
					// gives progress 1200 and a text for 600. A remaining value of 0 or less
					// resets progress to 0 and shows the full duration.
					if(-1 != iProgRemaining) {
						m_watchLevel.setMax(iProgDuration);
						String strRemainingTime;
						
						if(iProgRemaining > 0) {
							m_watchLevel.setProgress(iProgDuration - iProgRemaining);
							strRemainingTime = SGUtil.getIntuitiveTime(iProgRemaining);
						} else {
							m_watchLevel.setProgress(0);
							strRemainingTime = SGUtil.getIntuitiveTime(iProgDuration);
						}
						
						m_timeRemaining.setText(strRemainingTime);
						m_watchLevel.setVisibility(View.VISIBLE);
						m_timeRemaining.setVisibility(View.VISIBLE);
					} else {
						m_watchLevel.setVisibility(View.GONE);
						m_timeRemaining.setVisibility(View.GONE);
					}
				} else {
					m_watchLevel.setVisibility(View.GONE);
					m_timeRemaining.setVisibility(View.GONE);
				}				
			}

			//Add the marker for HD.
			if(program.m_bIsHD)
				m_hdIcon.setVisibility(View.VISIBLE);
			else
				m_hdIcon.setVisibility(View.GONE);

			//Add the marker for new episode
			if(program.m_bIsNew)
				m_newIcon.setVisibility(View.VISIBLE);
			else
				m_newIcon.setVisibility(View.GONE);
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewGroup Itemlayout = null;
		ItemViewHolder holder = null;
		View theView = null;
				
		if(position == m_ProgramList.size()) {
			theView = footerView(parent);
		} else {
			if(convertView != null) {
				holder = (ItemViewHolder)convertView.getTag();
			}
			if(holder == null) {
				Itemlayout = (ViewGroup)ViewGroup.inflate(m_Context, R.layout.dvr_recordings, null);
				holder = new ItemViewHolder(Itemlayout);
				theView = Itemlayout;
				theView.setTag(holder);
			} else {
				theView = convertView;
			}

			DetailedProgramInfo program = m_ProgramList.get(position);
			holder.updateView(program);			
		}
		return theView;
	}
	
	@Override
	public void freeIcon(int iIndex) {
		// Clears only the cached bitmap reference on the item; the next updateView for it fetches
		// the logo again.
		DetailedProgramInfo program = m_ProgramList.get(iIndex);
		program.m_progBmp = null;		
	}
}
