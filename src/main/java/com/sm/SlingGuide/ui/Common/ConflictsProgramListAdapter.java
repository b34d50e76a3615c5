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
 * Adapter for the programs within one conflict. Each row offers skip-this or skip-these buttons,
 * and the first row is treated specially.
 */
public class ConflictsProgramListAdapter extends SGBaseAdapter<DVREventsInfo> 
{
    /**
     * Creates the adapter for the programs of a conflict.
     * 
     * @param context     - Activity Context
     * @param btnListener - Listener for clicks on the items and their buttons.
     * @param programList - Conflicting programs to be shown.
     */
    public ConflictsProgramListAdapter(Context context, View.OnClickListener btnListener,  
    		                  ArrayList<DVREventsInfo> programList) 
    {
    	super(context, btnListener, programList);
    }

	public View getView(final int position, View convertView, 
			                                            ViewGroup parent) 
	{
		// convertView is ignored and every row is inflated anew. This keeps row 0's disabled
		// button and hidden arrow from carrying over to other positions.
		ViewGroup Itemlayout = (ViewGroup)ViewGroup.
    											inflate(m_Context, 
    													R.layout.dvr_conflict_program_details, 
    													null);
		View view = Itemlayout;	
		ItemViewHolder holder = new ItemViewHolder(Itemlayout);
	
		// Both buttons and the row itself share one listener, which must tell them apart by view
		// and tag. The row tag is a tuner or -1, while a button tag is a tuner or a timer ID.
		holder.m_skipThis.setOnClickListener(m_BtnListener);
		holder.m_skipThese.setOnClickListener(m_BtnListener);
		
		DVREventsInfo program = m_ProgramList.get(position);                      
		holder.updateView(program);
	
		view.setOnClickListener(m_BtnListener);
		if(position == 0)
		{
			// Row 0 is tagged -1 instead of a tuner and cannot be skipped individually.
			view.setTag(-1);
			holder.m_skipThis.setEnabled(false);
			holder.m_rightArrow.setVisibility(View.GONE);
		}
		else
		{
			view.setTag(program.m_iTuner);
		}

		return view;
	}
	
	
	/*
	 * This routine is to implement optimal memory utilization. 
	 * 
	 * When any List Item (Program) goes out of the view (ListView), 
	 * the reference to the bitmap is given up and the GC is 
	 * allowed to clear this objects.
	 */
	public void freeIcon(int iIndex)
	{
		DVREventsInfo 	dvrObj;
		
        dvrObj = m_ProgramList.get(iIndex);
        // Drops only the cached bitmap; updateView reloads it when it is null.
        dvrObj.m_progBmp = null;
	}
	
	/* Class to hold list elements */
	public class ItemViewHolder
	{
		private ImageView   	m_prgIcon;
		private ImageView		m_rightArrow;
		private TextView    	m_prgName;
		private TextView    	m_date;
		private Button m_skipThese;
		private Button m_skipThis;
		
		/**
		 * Constructor which takes the list item layout as a ViewGroup 
		 * and associates the UI objects of the list item
		 * @param Itemlayout - Conflict program details layout
		 */
		public ItemViewHolder(ViewGroup Itemlayout)
		{
			m_prgName = (TextView)Itemlayout.findViewById(R.id.dvr_prg_name);
			m_date = (TextView)Itemlayout.findViewById(R.id.prg_date);
			m_prgIcon = (ImageView)Itemlayout.findViewById(R.id.dvr_prg_icon);
			m_skipThese = (Button)Itemlayout.findViewById(R.id.dvr_skip_these);
			m_skipThis = (Button)Itemlayout.findViewById(R.id.dvr_skip_this);
			m_rightArrow = (ImageView)Itemlayout.findViewById(R.id.right_arrow);
			
			// This layout's HD and new icons are always hidden, so they are looked up only to hide
			// them and not kept.
			ImageView hdIcon = (ImageView)Itemlayout.findViewById(R.id.dvr_ishd);
			if(null != hdIcon)
			{
				hdIcon.setVisibility(View.GONE);
			}
			ImageView newIcon = (ImageView)Itemlayout.findViewById(R.id.dvr_isnew);
			if(null != newIcon)
			{
			    newIcon.setVisibility(View.GONE);
			}
			if(null != m_date)
			{
			    m_date.setVisibility(View.VISIBLE);
			}

		}
		
		/**
		 * Updates the list item with the details of the program
		 * @param program Details of the program to be populated in the list item
		 */
		public void updateView(DVREventsInfo program)                        
		{   
		    //set program name
			m_prgName.setText(program.m_ProgramName);
			
			//set program Icon
			if(null == program.m_progBmp)
			{
				program.m_progBmp = _imgCtrl.getImage(_thisObj, program.m_ProgramIcon);
			}
			m_prgIcon.setImageBitmap(program.m_progBmp);
			
			//set program date
			Time prgTime = SGUtil.getBiasCorrectedTime(program.m_Time);
			if (prgTime != null)
			{
				// Unlike the conflicts list, this date format has no weekday.
				m_date.setText(prgTime.format("%b %d, %l:%M%p"));
			}
			
			//If more than one program conflicts then display 'skip these' button
			//tagged with the tuner, else display 'skip this' tagged with the timer
			if(program.m_iConflictCount > 1)
			{
				m_skipThis.setVisibility(View.GONE);
				m_skipThese.setVisibility(View.VISIBLE);	
				m_skipThese.setTag(program.m_iTuner);
			}
			else
			{
				m_skipThis.setVisibility(View.VISIBLE);
				m_skipThese.setVisibility(View.GONE);
				m_skipThis.setTag(program.m_iTimerID);
			}
		}
	}

}
