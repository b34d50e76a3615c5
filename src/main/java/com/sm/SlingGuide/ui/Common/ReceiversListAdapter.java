/*
 * Lists ReceiverInfo entries as receiver_item rows with a name, a status light and a radio button,
 * and reuses rows through an ItemViewHolder stored in the view tag. The radio button gets the
 * shared button listener once, when its row is inflated, while its position tag is refreshed on
 * every bind so a recycled row reports its current index. The position one past the last receiver
 * returns the inherited footer view.
 */
package com.sm.SlingGuide.ui.Common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.ReceiverStatus;
import com.sm.SlingGuide.Engine.data.ReceiverInfo;

import java.util.ArrayList;

public class ReceiversListAdapter extends SGBaseAdapter<ReceiverInfo>
{
	public ReceiversListAdapter(Context context, View.OnClickListener btnListener, ArrayList<ReceiverInfo> receiversList)
	{
		super(context, btnListener, receiversList);
	}
	
	public class ItemViewHolder 
	{
		private TextView  m_receiverName;
		private ImageView m_recvStatus;
		private RadioButton m_selection;

		public ItemViewHolder(ViewGroup Itemlayout)
		{
			m_receiverName = (TextView) Itemlayout.findViewById(R.id.receiver_name);
			m_recvStatus = (ImageView) Itemlayout.findViewById(R.id.receiver_status);
			m_selection = (RadioButton) Itemlayout.findViewById(R.id.selection);
		}
		
		public void updateView(ReceiverInfo receiver)
		{										
			// The title is used when it is non-null and non-empty; otherwise the display id is
			// shown.
			if(receiver.m_Title != null) {
				if(receiver.m_Title.length() > 0) {
					m_receiverName.setText(receiver.m_Title);
				} else {
					m_receiverName.setText(receiver.m_DisplayID);
				}				
			} else {
				m_receiverName.setText(receiver.m_DisplayID);
			}						
			

			// Online maps to the green light, waiting to the yellow light, and every other status
			// to grey.
			if(receiver.m_iStatus == ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE) {
				m_recvStatus.setImageResource(R.drawable.receiver_green_light);
			} else if(receiver.m_iStatus == ReceiverStatus.DRA_RECEIVER_STATUS_WAITING) {
				m_recvStatus.setImageResource(R.drawable.receiver_yellow_light);				
			} else {
				m_recvStatus.setImageResource(R.drawable.receiver_grey_light);				
			}
					
			
			if(receiver.m_bSelected == true) {
				m_selection.setChecked(true);
			} else {
				m_selection.setChecked(false);
			}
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
				Itemlayout = (ViewGroup)ViewGroup.inflate(m_Context, R.layout.receiver_item, null);
				holder = new ItemViewHolder(Itemlayout);
				theView = Itemlayout;
				holder.m_selection.setOnClickListener(m_BtnListener);
				theView.setTag(holder);						
			} else {
				theView = convertView;
			}
			// Set on every bind, not just at inflation, because a recycled row may now stand at a
			// different position.
			holder.m_selection.setTag(Integer.valueOf(position));

			ReceiverInfo receiver = m_ProgramList.get(position);
			holder.updateView(receiver);			
		}
		return theView;
	}
	
	@Override
	public void freeIcon(int iIndex) {
	}
}
