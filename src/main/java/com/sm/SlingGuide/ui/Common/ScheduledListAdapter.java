/*
 * Binds each scheduled DVR event to a row, reusing recycled rows through an ItemViewHolder kept in
 * the row's tag. The position equal to the list size returns the footer view instead. The holder
 * wires the row button to the shared click listener, and each bind tags that button with the
 * event's timer ID, which getProgramInfo later matches back to an event. Subclasses pass another
 * layout and button id through the protected constructor and fill the type label by overriding
 * updateType. Program images are cached on the event, and freeIcon drops them again.
 */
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
 * Adapter for the scheduled recordings of My PVR. Each row has a skip button tagged with the
 * event's timer ID; one extra position past the last event is reserved for the footer.
 */
public class ScheduledListAdapter extends SGBaseAdapter<DVREventsInfo>
{
	/**
	 * Layout inflated for each row; it must contain every view id that ItemViewHolder looks up.
	 */
	private int m_RowLayoutId;
	/**
	 * Id of the row's button, which gets the shared listener and the timer-ID tag.
	 */
	private int m_ButtonId;

	public ScheduledListAdapter(Context context, View.OnClickListener btnListener,
			ArrayList<DVREventsInfo> programList)
	{
		this(context, btnListener, programList, R.layout.dvr_scheduled_item_details, R.id.dvr_skip);
	}

	/**
	 * For rows of another layout whose button, of the given id, gets the same tag.
	 */
	protected ScheduledListAdapter(Context context, View.OnClickListener btnListener,
			ArrayList<DVREventsInfo> programList, int iRowLayoutId, int iButtonId)
	{
		super(context, btnListener, programList);
		m_RowLayoutId = iRowLayoutId;
		m_ButtonId = iButtonId;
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
			// Inflated without a parent; the list view attaches the row itself.
			ViewGroup Itemlayout = (ViewGroup)ViewGroup.inflate(m_Context, m_RowLayoutId, null);
			holder = new ItemViewHolder(Itemlayout);
			convertView = Itemlayout;
			convertView.setTag(holder);
		}

		// Here position is always below the list size, because the footer case has already
		// returned.
		holder.updateView(m_ProgramList.get(position));

		return convertView;
	}

	/**
	 * Returns the event whose timer ID is the tag of the clicked button, or null when the
	 * list no longer holds it.
	 */
	public DVREventsInfo getProgramInfo(int iTimerID)
	{
		// Linear scan; if timer IDs repeat, the first matching event wins.
		for(DVREventsInfo program : m_ProgramList)
		{
			if(program.m_iTimerID == iTimerID)
			{
				return program;
			}
		}
		return null;
	}

	/**
	 * Fills the row's type label, in rows that have one.
	 */
	protected void updateType(TextView typeView, DVREventsInfo program)
	{
	}

	/**
	 * Takes a list index, which must lie inside the list, or get throws.
	 */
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
		private ImageView	m_hdIcon;
		private ImageView	m_newIcon;
		private TextView	m_type;
		private Button		m_button;

		public ItemViewHolder(ViewGroup Itemlayout)
		{
			m_prgIcon = (ImageView)Itemlayout.findViewById(R.id.dvr_prg_icon);
			m_prgName = (TextView)Itemlayout.findViewById(R.id.dvr_prg_name);
			m_date = (TextView)Itemlayout.findViewById(R.id.dvr_date);
			m_time = (TextView)Itemlayout.findViewById(R.id.dvr_time);
			m_channel = (TextView)Itemlayout.findViewById(R.id.dvr_channel);
			m_hdIcon = (ImageView)Itemlayout.findViewById(R.id.dvr_ishd);
			m_newIcon = (ImageView)Itemlayout.findViewById(R.id.dvr_isnew);
			m_type = (TextView)Itemlayout.findViewById(R.id.dvr_type);
			m_button = (Button)Itemlayout.findViewById(m_ButtonId);
			// The listener is set once per inflated row; on recycling only the tag changes.
			m_button.setOnClickListener(m_BtnListener);
		}

		/**
		 * Every field is set on each call because rows are recycled.
		 */
		public void updateView(DVREventsInfo program)
		{
			m_prgName.setText(program.m_ProgramName);

			if(null == program.m_progBmp)
			{
				// The fetched bitmap is stored on the event, so later binds reuse it until
				// freeIcon clears it.
				program.m_progBmp = _imgCtrl.getImage(_thisObj, program.m_ProgramIcon);
			}
			m_prgIcon.setImageBitmap(program.m_progBmp);

			// With no time, both texts are cleared so a recycled row does not keep the previous
			// event's date.
			Time prgTime = SGUtil.getBiasCorrectedTime(program.m_Time);
			if(prgTime != null)
			{
				// Time.format follows strftime: for example, "Mon, Jan 05" for the date and "
				// 7:30PM" for the time, with the hour padded by a space.
				m_date.setText(prgTime.format("%a, %b %d"));
				m_time.setText(prgTime.format("%l:%M%p"));
			}
			else
			{
				m_date.setText("");
				m_time.setText("");
			}

			// For example, number 200 and name "News" give "200 News".
			m_channel.setText(program.m_ChannelNo + " " + program.m_ChannelName);

			// GONE rather than INVISIBLE, so the icon's space closes up.
			m_hdIcon.setVisibility(program.m_isHD ? View.VISIBLE : View.GONE);
			m_newIcon.setVisibility(program.m_isNew ? View.VISIBLE : View.GONE);

			updateType(m_type, program);

			// SGDVRView reads this tag back and passes it to getProgramInfo.
			m_button.setTag(program.m_iTimerID);
		}
	}
}
