/*
 * Presents a fixed list of five rows whose captions come from timer_options and whose values are
 * formatted from the current DVRTimerInfo on every getView call. updateList swaps in another timer
 * and redraws all rows. The caption array must hold at least five entries, since getItem and
 * getView index it by position.
 */
package com.sm.SlingGuide.ui.Common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Engine.data.DVRTimerInfo;

/**
 * Adapter for the timer edit list: five rows, in the order SGDVREventView edits them (0 priority,
 * 1 record frequency, 2 max recordings, 3 start early, 4 end late), each with its caption and the
 * timer's current value.
 */
public class TimerEditAdapter extends BaseAdapter
{
	/**
	 * Fixed row count; it does not depend on the timer's contents.
	 */
	private static final int	NO_OF_ROWS = 5;

	private Context			m_Context;
	private DVRTimerInfo	m_TimerInfo;
	private String[]		m_Captions;
	private String[]		m_RecordOptions;

	public TimerEditAdapter(Context context, DVRTimerInfo timerInfo)
	{
		m_Context = context;
		m_TimerInfo = timerInfo;
		m_Captions = context.getResources().getStringArray(R.array.timer_options);
		m_RecordOptions = context.getResources().getStringArray(R.array.timer_record_options);
	}

	/**
	 * Shows the values of the given timer, e.g. after one of them was edited.
	 */
	public void updateList(DVRTimerInfo timerInfo)
	{
		m_TimerInfo = timerInfo;
		// Makes the list call getView again for every row, so all values are reformatted from the
		// new timer.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return NO_OF_ROWS;
	}

	@Override
	public Object getItem(int position)
	{
		return m_Captions[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			// A recycled row is only refilled; both texts are set on every call.
			convertView = View.inflate(m_Context, R.layout.dvr_edit_timer_raw, null);
		}
		((TextView)convertView.findViewById(R.id.timer_action)).setText(m_Captions[position]);
		((TextView)convertView.findViewById(R.id.timer_value)).setText(getValue(position));
		return convertView;
	}

	/**
	 * The value texts match the choices SGDVREventView offers for each row.
	 */
	private String getValue(int position)
	{
		switch(position)
		{
		case 0:
			return String.valueOf(m_TimerInfo.m_iPriority);
		case 1:
		{
			// Frequency 4 has no entry in the record options: higher values shift down by one.
			int index = m_TimerInfo.m_iFrequency;
			// For example, frequency 5 reads option 4 and frequency 3 reads option 3; frequency 4
			// also lands on option 3.
			if(index >= 4)
			{
				index--;
			}
			// A value below 0 or past the end of the array falls back to the first option instead
			// of throwing.
			if(index < 0 || index >= m_RecordOptions.length)
			{
				index = 0;
			}
			return m_RecordOptions[index];
		}
		case 2:
			// 0 means no limit. For example, 1 gives "1 " plus the singular text and 3 gives "3 "
			// plus the plural text.
			if(m_TimerInfo.m_iMaxRecordings == 0)
			{
				return m_Context.getString(R.string.timer_all_recordings);
			}
			if(m_TimerInfo.m_iMaxRecordings == 1)
			{
				return "1 " + m_Context.getString(R.string.timer_recording_single);
			}
			return m_TimerInfo.m_iMaxRecordings + " " + m_Context.getString(R.string.timer_recordings);
		case 3:
			// For example, 5 gives "5 " followed by the unit text from resources.
			return m_TimerInfo.m_iMinEarly + " " + m_Context.getString(R.string.timer_start_early_values);
		// Reached for row 4 and for any position that no case matches.
		default:
			return m_TimerInfo.m_iMinLate + " " + m_Context.getString(R.string.timer_end_late_values);
		}
	}
}
