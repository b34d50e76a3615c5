package com.sm.SlingGuide.ui.Common;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Engine.data.DVREventsInfo;
import com.sm.SlingGuide.Utils.SGUtil;

import java.util.ArrayList;

/**
 * Adapter for the skipped recordings of My PVR. Each row shows why the event was skipped and has
 * a restore button tagged with the event's timer ID; one extra position past the last event is
 * reserved for the footer.
 */
public class SkippedListAdapter extends SGBaseAdapter<DVREventsInfo>
{
	/**
	 * Skip reasons indexed by DVREventsInfo.m_Type; a value outside the array reads as unknown.
	 */
	private String[] m_SkipTypes;

	public SkippedListAdapter(Context context, View.OnClickListener btnListener,
			ArrayList<DVREventsInfo> programList)
	{
		super(context, btnListener, programList);
		m_SkipTypes = context.getResources().getStringArray(R.array.skip_types);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemViewHolder holder = null;

		// The row after the last event is always the footer.
		if(position == m_ProgramList.size())
		{
			return footerView(parent);
		}

		if(convertView != null)
		{
			holder = (ItemViewHolder)convertView.getTag();
		}

		// A recycled footer carries no holder, so a fresh row is inflated instead.
		if(holder == null)
		{
			ViewGroup Itemlayout = (ViewGroup)ViewGroup.inflate(m_Context, R.layout.dvr_skipped_item, null);
			holder = new ItemViewHolder(Itemlayout);
			convertView = Itemlayout;
			convertView.setTag(holder);
		}

		holder.updateView(m_ProgramList.get(position));

		return convertView;
	}

	/**
	 * Returns the event whose timer ID is the tag of the clicked restore button, or null when the
	 * list no longer holds it.
	 */
	public DVREventsInfo getProgramInfo(int iTimerID)
	{
		for(DVREventsInfo program : m_ProgramList)
		{
			if(program.m_iTimerID == iTimerID)
			{
				return program;
			}
		}
		return null;
	}

	@Override
	public void freeIcon(int iIndex)
	{
		// Only the cached bitmap is dropped; updateView fetches it again when the row is shown.
		m_ProgramList.get(iIndex).m_progBmp = null;
	}

	/* Class to hold list elements */
	public class ItemViewHolder
	{
		private ImageView	m_prgIcon;
		private TextView	m_prgName;
		private TextView	m_date;
		private TextView	m_time;
		private TextView	m_channel;
		private TextView	m_type;
		private ImageView	m_hdIcon;
		private ImageView	m_newIcon;
		private Button		m_restore;

		public ItemViewHolder(ViewGroup Itemlayout)
		{
			m_prgIcon = (ImageView)Itemlayout.findViewById(R.id.dvr_prg_icon);
			m_prgName = (TextView)Itemlayout.findViewById(R.id.dvr_prg_name);
			m_date = (TextView)Itemlayout.findViewById(R.id.dvr_date);
			m_time = (TextView)Itemlayout.findViewById(R.id.dvr_time);
			m_channel = (TextView)Itemlayout.findViewById(R.id.dvr_channel);
			m_type = (TextView)Itemlayout.findViewById(R.id.dvr_type);
			m_hdIcon = (ImageView)Itemlayout.findViewById(R.id.dvr_ishd);
			m_newIcon = (ImageView)Itemlayout.findViewById(R.id.dvr_isnew);
			m_restore = (Button)Itemlayout.findViewById(R.id.dvr_restore);
			m_restore.setOnClickListener(m_BtnListener);
		}

		/**
		 * Every field is set on each call because rows are recycled.
		 */
		public void updateView(DVREventsInfo program)
		{
			m_prgName.setText(program.m_ProgramName);

			if(null == program.m_progBmp)
			{
				program.m_progBmp = _imgCtrl.getImage(_thisObj, program.m_ProgramIcon);
			}
			m_prgIcon.setImageBitmap(program.m_progBmp);

			Time prgTime = SGUtil.getBiasCorrectedTime(program.m_Time);
			if(prgTime != null)
			{
				m_date.setText(prgTime.format("%a, %b %d"));
				m_time.setText(prgTime.format("%l:%M%p"));
			}
			else
			{
				m_date.setText("");
				m_time.setText("");
			}

			m_channel.setText(program.m_ChannelNo + " " + program.m_ChannelName);

			if(program.m_Type >= 0 && program.m_Type < m_SkipTypes.length)
			{
				m_type.setText(m_SkipTypes[program.m_Type]);
			}
			else
			{
				m_type.setText(R.string.skipped_type_unknown);
			}

			m_hdIcon.setVisibility(program.m_isHD ? View.VISIBLE : View.GONE);
			m_newIcon.setVisibility(program.m_isNew ? View.VISIBLE : View.GONE);

			// SGDVRView reads this tag back and passes it to getProgramInfo.
			m_restore.setTag(program.m_iTimerID);
		}
	}
}
