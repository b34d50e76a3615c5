/*
 * Reuses the scheduled-row binding with the skipped-item layout and its restore button, and
 * overrides updateType to show a skip reason read from the skip_types string array.
 */
package com.sm.SlingGuide.ui.Common;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Engine.data.DVREventsInfo;

import java.util.ArrayList;

/**
 * Adapter for the skipped recordings of My PVR: the scheduled rows, with why the event was skipped
 * and a restore button tagged with the event's timer ID.
 */
public class SkippedListAdapter extends ScheduledListAdapter
{
	/**
	 * Skip reasons indexed by DVREventsInfo.m_Type; a value outside the array reads as unknown.
	 */
	private String[] m_SkipTypes;

	public SkippedListAdapter(Context context, View.OnClickListener btnListener,
			ArrayList<DVREventsInfo> programList)
	{
		super(context, btnListener, programList, R.layout.dvr_skipped_item, R.id.dvr_restore);
		// Loaded once; the order of the array has to match the m_Type values.
		m_SkipTypes = context.getResources().getStringArray(R.array.skip_types);
	}

	@Override
	protected void updateType(TextView typeView, DVREventsInfo program)
	{
		// For example, with three reasons, types 0 to 2 pick an entry, while -1 or 3 show the
		// unknown text.
		if(program.m_Type >= 0 && program.m_Type < m_SkipTypes.length)
		{
			typeView.setText(m_SkipTypes[program.m_Type]);
		}
		else
		{
			typeView.setText(R.string.skipped_type_unknown);
		}
	}
}
