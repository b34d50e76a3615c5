/*
 * Shows DetailedProgramInfo items as record_list_item rows with start time, channel name and
 * number, episode count and a selection checkbox. Each item's m_bSelected flag is the source for
 * its checkbox. getView wires every checkbox to the shared button listener with the row position
 * as its tag, so the listener can map a click back to an item and call updateSelectionList.
 * setSelectAll, setUnselectAll and getSelectionCount act on the whole list through that same flag.
 */
package com.sm.SlingGuide.ui.Common;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Utils.SGUtil;

import java.util.ArrayList;

public class MultipleShowAdapter extends SGBaseAdapter<DetailedProgramInfo>
{
	public MultipleShowAdapter(Context context, View.OnClickListener btnListener, ArrayList<DetailedProgramInfo> programList)
	{
		super(context, btnListener, programList);
	}
	
	public class ItemViewHolder 
	{
		private TextView m_AirDate    = null;
		private TextView m_ChannelNo  = null;
		private TextView m_NoOfEpisodes = null;
		private CheckBox m_selection = null;
		private TextView m_ChannelName;

		public ItemViewHolder(ViewGroup a_itemlayout)
		{
			m_ChannelName = (TextView) a_itemlayout.findViewById(R.id.channel_name);
			m_AirDate = (TextView) a_itemlayout.findViewById(R.id.start_time);
			m_ChannelNo = (TextView) a_itemlayout.findViewById(R.id.channel_no);			
			m_NoOfEpisodes = (TextView) a_itemlayout.findViewById(R.id.episodes);
			m_selection = (CheckBox) a_itemlayout.findViewById(R.id.selection);
		}
		
		public void updateView(DetailedProgramInfo program)
		{								
			// The start-time text is written only when parsing gives a Time; with null, the field
			// is left as inflated. The pattern gives the abbreviated weekday, month/day and
			// 24-hour hour:minute.
			Time prgTime = SGUtil.getBiasCorrectedTime(program.m_szStartTime);
			if (prgTime != null) {
				m_AirDate.setText(prgTime.format("%a, %m/%d %H:%M"));
			}
			
			m_ChannelName.setText(program.m_szChannelName);
			m_ChannelNo.setText(program.m_szChannelNum);
			
			m_NoOfEpisodes.setText("(" + program.m_NumEpisodes + ")");
			
			if(program.m_bSelected == true) {
				m_selection.setChecked(true);
			} else {
				m_selection.setChecked(false);
			}
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A new row and holder are inflated on every call without looking at convertView, so each
		// checkbox always gets the listener and its current position tag.
		ViewGroup Itemlayout = (ViewGroup)ViewGroup.inflate(m_Context, R.layout.record_list_item, null);
		ItemViewHolder holder = new ItemViewHolder(Itemlayout);
		holder.m_selection.setOnClickListener(m_BtnListener);
		holder.m_selection.setTag(Integer.valueOf(position));
		
		DetailedProgramInfo program = m_ProgramList.get(position);
		holder.updateView(program);
			
		return Itemlayout;
	}
	
	@Override
	public void freeIcon(int iIndex) {
		//Nothing as such now
	}
	
	/**
	 * Only the m_bSelected values change here. Visible checkboxes show the change the next time
	 * getView binds them.
	 */
	public void setSelectAll()
	{
		int iTotal = m_ProgramList.size();
		for(int i = 0;i < iTotal;i++) {
			updateSelectionList(i, true);
		}
	}
	
	public void setUnselectAll()
	{
		int iTotal = m_ProgramList.size();
		for(int i = 0;i < iTotal;i++) {
			updateSelectionList(i, false);
		}
	}
	
	/**
	 * Changes the flag on the item in place and stores the same object back at its index; a_iPos
	 * must lie within the list.
	 */
	public void updateSelectionList(int a_iPos, boolean a_bSelectStat)
	{
		DetailedProgramInfo prgInfo = m_ProgramList.get(a_iPos);
		prgInfo.m_bSelected = a_bSelectStat;
		m_ProgramList.set(a_iPos, prgInfo);
	}
	
	/**
	 * Counts the items whose m_bSelected is set, and returns 0 for an empty list.
	 */
	public int getSelectionCount()
	{
		DetailedProgramInfo prgInfo = null;
		int i = 0, iCount = 0;
		
		for(i = 0; i < m_ProgramList.size();i++) {
			prgInfo = m_ProgramList.get(i);
			if(prgInfo.m_bSelected)
				iCount++;
		}
		return iCount;
	}
}
