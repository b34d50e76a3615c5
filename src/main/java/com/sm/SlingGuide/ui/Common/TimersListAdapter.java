/*
 * Binds each DVR timer in m_ProgramList to a row showing its name, scheduled and skipped counts,
 * channel, timer kind, program icon and HD/new badges, and returns the footer view for the
 * position just past the last timer. Rows are recycled through an ItemViewHolder kept in the
 * view's tag. The icon bitmap is cached on the DVRTimerInfo itself: updateView fills it on first
 * bind, and freeIcon clears it so it is requested again.
 */
package com.sm.SlingGuide.ui.Common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Engine.data.DVRTimerInfo;

import java.util.ArrayList;

public class TimersListAdapter extends SGBaseAdapter<DVRTimerInfo>
{
	
	/**
	 * Timer type code treated as a dish pass; such rows get the dish pass label, and "all
	 * channels" when the channel name is blank.
	 */
	private  static final int		EDishTimer = 4;
	
	public TimersListAdapter(Context context, View.OnClickListener btnListener, ArrayList<DVRTimerInfo> programList)
	{
		super(context, btnListener, programList);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		
		ItemViewHolder holder = null;
		
		// The slot one past the last timer is the footer, so it is checked before any list access
		// that would be out of range.
		if(position == m_ProgramList.size())
		{
			return footerView(parent);
		}
		
		// Check if an existing view is being reused, otherwise inflate the view
		if(convertView != null)
		{
			holder = (ItemViewHolder)convertView.getTag();
		}
		
		// A recycled view without a holder tag is not reused; a fresh row is inflated and tagged
		// so the next recycle finds its holder.
		if(holder == null)
		{
			ViewGroup Itemlayout = (ViewGroup) ViewGroup.inflate(m_Context, R.layout.dvr_timers, null);
			holder = new ItemViewHolder(Itemlayout);
			convertView = Itemlayout;
			convertView.setTag(holder);
		}
		
		DVRTimerInfo program = m_ProgramList.get(position);

		holder.updateView(program);
			
		return convertView;
	}
	
	@Override
	public void freeIcon(int iIndex)
	{
		DVRTimerInfo program = m_ProgramList.get(iIndex);
		program.m_progBmp = null;
	}
	
	public class ItemViewHolder
	{
		public ItemViewHolder(ViewGroup itemlayout)
		{
			m_prgName = (TextView) itemlayout.findViewById(R.id.dvr_prg_name);
			m_scheduledCount = (TextView) itemlayout.findViewById(R.id.dvr_scheduled);
			m_skippedCount = (TextView) itemlayout.findViewById(R.id.dvr_skipped);
			m_channelName = (TextView) itemlayout.findViewById(R.id.dvr_channel);
			m_timerType = (TextView) itemlayout.findViewById(R.id.dvr_type);
			m_prgIcon = (ImageView) itemlayout.findViewById(R.id.dvr_prg_icon);
			m_hdIcon = (ImageView) itemlayout.findViewById(R.id.dvr_ishd);
			m_newIcon = (ImageView) itemlayout.findViewById(R.id.dvr_isnew);
		}
		
		private void updateView(DVRTimerInfo program)
		{
			m_prgName.setText(program.m_ProgramName);
			// Appending a space turns the int count into a string, so setText gets text rather
			// than a resource id.
			String caption = program.m_iNoOfSchedules + " ";
			m_scheduledCount.setText(caption);
			caption = program.m_iNoOfSkipped + " ";
			m_skippedCount.setText(caption);
			// A null result is stored as is, so the next bind of this row asks _imgCtrl again
			// until a bitmap comes back.
			if(  program.m_progBmp == null)
			{
				program.m_progBmp = _imgCtrl.getImage(_thisObj, program.m_ProgramIcon);
			}
			m_prgIcon.setImageBitmap(program.m_progBmp);
			if( program.m_ChannelName.length() == 0
				&& program.m_iTimerType == EDishTimer )
			{
				m_channelName.setText(m_Context.getResources().getString(R.string.all_channels));
			}
			else
			{
				m_channelName.setText(program.m_ChannelName);
			}
			
			if(program.m_iTimerType == EDishTimer)
			{
				m_timerType.setText(m_Context.getResources().getString(R.string.dish_pass));
			}
			else
			{
				// Non-dish timers are labelled as events when m_upid is non-empty, and as manual
				// when it is null or empty.
				if( program.m_upid != null )
				{
					if( program.m_upid.length() > 0 )
					{
						m_timerType.setText(m_Context.getResources().getString(R.string.dvr_event));
					}
					else
					{
						m_timerType.setText(m_Context.getResources().getString(R.string.manual));
					}
				}
				else
				{
					m_timerType.setText(m_Context.getResources().getString(R.string.manual));
				}
			}
			
			// GONE rather than INVISIBLE, so hidden badges take no room in the row layout.
			if(program.m_isHD)
			{
				m_hdIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				m_hdIcon.setVisibility(View.GONE);
			}
			if(program.m_bIsNew)
			{
				m_newIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				m_newIcon.setVisibility(View.GONE);
			}
		}
		
		TextView	m_prgName;
		TextView	m_channelName;
		TextView	m_scheduledCount;
		TextView	m_skippedCount;
		TextView	m_timerType;
		ImageView	m_prgIcon;
		ImageView   m_hdIcon;
		ImageView   m_newIcon;
	}
}
