/*
 * Lists DVREventsInfo items as dvr_multiconflict_details rows, each filled by an ItemViewHolder
 * with name, description, channel, genre, advisory, star rating, rating text, program icon and HD
 * and new markers. getView returns the inherited footerView for the position one past the last
 * item, and otherwise recycles or inflates a row and binds it. Program bitmaps are fetched through
 * the inherited image controller on first display and kept on the item until freeIcon drops them.
 */
package com.sm.SlingGuide.ui.Common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Engine.data.DVREventsInfo;
import com.sm.SlingGuide.Utils.SGUtil;

import java.util.ArrayList;

public class MultiConflictsAdapter extends SGBaseAdapter<DVREventsInfo>
{
	public MultiConflictsAdapter(Context context, View.OnClickListener btnListener, ArrayList<DVREventsInfo> programList)
	{
		super(context, btnListener, programList);
	}
	
	public class ItemViewHolder 
	{
		private TextView  m_prgName  = null;
		private TextView  m_prgDesc = null;
		private TextView  m_channelName = null;
		private TextView  m_genre = null;
		private TextView  m_advisory = null;
		private ImageView m_prgIcon = null;
		private ImageView m_hdIcon = null;
		private ImageView m_newIcon = null;
		private RatingBar m_starRating = null;
		private TextView  m_Rating = null;

		public ItemViewHolder(ViewGroup Itemlayout)
		{
			m_prgName = (TextView) Itemlayout.findViewById(R.id.dvr_prg_name);
			m_prgDesc = (TextView) Itemlayout.findViewById(R.id.dvr_prg_desc);
			m_channelName = (TextView) Itemlayout.findViewById(R.id.dvr_channel);
			m_genre = (TextView) Itemlayout.findViewById(R.id.dvr_genre);
			m_advisory = (TextView) Itemlayout.findViewById(R.id.dvr_advisory);
			m_prgIcon = (ImageView) Itemlayout.findViewById(R.id.dvr_prg_icon);
			m_hdIcon = (ImageView) Itemlayout.findViewById(R.id.dvr_ishd);
			m_newIcon = (ImageView) Itemlayout.findViewById(R.id.dvr_isnew);
			m_starRating = (RatingBar) Itemlayout.findViewById(R.id.progstarrating);
			m_Rating = (TextView) Itemlayout.findViewById(R.id.rating);
		}
		
		public void updateView(DVREventsInfo program)
		{										
			m_prgName.setText(program.m_ProgramName);
			m_prgDesc.setText(program.m_ProgDesc);
			m_channelName.setText(program.m_ChannelName);
			m_genre.setText(program.m_programGenre);
			
			// A program whose advisory string yields an integer value of zero or below from
			// getIntValueForString shows the none string instead of its own text.
			final int iAdvisory = SGUtil.getIntValueForString(program.m_progAdvisory);
			if(iAdvisory <= 0) {
				m_advisory.setText(R.string.none);
			} else {
				m_advisory.setText(program.m_progAdvisory);
			}
			
			SGUIUtil.setRatingBarValues(m_starRating, program.m_progStarRating);
			m_Rating.setText(program.m_progRating);
			
			// The bitmap is fetched only when the item holds none, so later binds reuse the cached
			// one; after freeIcon clears it, the next bind fetches it again.
			if(null == program.m_progBmp) {
				program.m_progBmp = _imgCtrl.getImage(_thisObj, program.m_ProgramIcon);
			}
			m_prgIcon.setImageBitmap(program.m_progBmp);

			//Add the marker for HD.
			if(program.m_isHD)
				m_hdIcon.setVisibility(View.VISIBLE);
			else
				m_hdIcon.setVisibility(View.INVISIBLE);

			//Add the marker for new episode
			if(program.m_isNew)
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
				
		// A position equal to the list size lies past the last item and gets the footer view; no
		// holder lookup or data binding happens for it.
		if(position == m_ProgramList.size()) {
			theView = footerView(parent);
		} else {
			if(convertView != null) {
				holder = (ItemViewHolder)convertView.getTag();
			}
			if(holder == null) {
				Itemlayout = (ViewGroup)ViewGroup.inflate(m_Context, R.layout.dvr_multiconflict_details, null);
				holder = new ItemViewHolder(Itemlayout);
				theView = Itemlayout;
				theView.setTag(holder);
			} else {
				theView = convertView;
			}

			DVREventsInfo program = m_ProgramList.get(position);
			holder.updateView(program);			
		}
		return theView;
	}
	
	@Override
	public void freeIcon(int iIndex) {
		// Releasing the icon only clears the cached reference on the item; updateView requests the
		// bitmap again when that row is next shown.
		DVREventsInfo program = m_ProgramList.get(iIndex);
		program.m_progBmp = null;		
	}
}
