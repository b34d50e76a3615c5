package com.sm.SlingGuide.ui.Common;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Engine.data.DVREventsInfo;
import com.sm.SlingGuide.Utils.SGUtil;

import java.util.ArrayList;

/**
 * Adapter for the list of recording conflicts. One extra position past the last program is
 * reserved for the footer.
 */
public class ConflictsListAdapter extends SGBaseAdapter<DVREventsInfo> 
{
    /**
     * Creates the adapter for the list of conflicts.
     * 
     * @param context     - Activity Context
     * @param btnListener - Listener for clicks on the list items.
     * @param programList - Conflicting programs to be shown.
     */
    public ConflictsListAdapter(Context context, View.OnClickListener btnListener,  
    		                  ArrayList<DVREventsInfo> programList) 
    {
    	super(context, btnListener, programList);
    }

	public View getView(final int position, View convertView, 
			                                            ViewGroup parent) 
	{
		View view;
		ConflictsListAdapter.ItemViewHolder holder = null;
		DVREventsInfo program = null;
		
		/* Logic to show the "get more" footer */
        
		if(position == m_ProgramList.size())
		{
            // Position == size is one past the last program and is served by the footer view, so
            // the list index below never reaches size.
            return footerView(parent);
		}
	
		if (convertView != null)
		{
			holder = (ConflictsListAdapter.ItemViewHolder)convertView.getTag();
		}
		
		view = convertView;
		
		// A recycled footer view carries no ItemViewHolder tag, so it gets a freshly inflated item
		// layout instead of being reused.
		if (holder == null)
		{
			ViewGroup Itemlayout = (ViewGroup)ViewGroup.inflate(m_Context, R.layout.dvr_conflicts_list, null);
			holder = new ConflictsListAdapter.ItemViewHolder(Itemlayout);
			
            view = Itemlayout; 
            view.setTag(holder);
		}
		
		program = m_ProgramList.get(position);                      
		holder.updateView(program);                 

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
        // Only the cached bitmap is dropped; updateView reloads it from m_ProgramIcon when the row
        // is shown again.
        dvrObj.m_progBmp = null;
	}
	
	/* Class to hold list elements */
	public class ItemViewHolder
	{
		private ImageView   	m_prgIcon;
		private TextView    	m_prgName;
		private TextView 		m_conflictDetails;
		private TextView    	m_date;
		private ImageView   	m_hdIcon;	
		private ImageView   	m_newIcon;	
		
		/**
		 * Constructor which takes the list item layout as a ViewGroup 
		 * and associates the UI objects of the list item
		 * @param Itemlayout - Conflicts list item layout
		 */
		public ItemViewHolder(ViewGroup Itemlayout)
		{
			m_prgName = (TextView)Itemlayout.findViewById(R.id.dvr_prg_name);
			m_conflictDetails = (TextView)Itemlayout.findViewById(R.id.dvr_conflicts_count);
			m_date = (TextView)Itemlayout.findViewById(R.id.dvr_date);
			m_prgIcon = (ImageView)Itemlayout.findViewById(R.id.dvr_prg_icon);
			m_hdIcon = (ImageView)Itemlayout.findViewById(R.id.dvr_ishd);
			m_newIcon = (ImageView)Itemlayout.findViewById(R.id.dvr_isnew);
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
				// The loaded bitmap is cached on the program, so later redraws of the same row
				// skip the image load.
				program.m_progBmp = _imgCtrl.getImage(_thisObj, program.m_ProgramIcon);
			}
			
			m_prgIcon.setImageBitmap(program.m_progBmp);
			
			//set conflict details, the count is hardcoded currently
			String caption = "2 " + m_Context.getString(R.string.dvr_conflicts_count);
			m_conflictDetails.setText(caption);
			
			//set program date
			Time prgTime = SGUtil.getBiasCorrectedTime(program.m_Time);
			// With no time available, the date field is cleared.
			if (prgTime != null)
			{
				// Gives the abbreviated weekday, abbreviated month, day of month, then 12-hour
				// time with an AM/PM marker.
				m_date.setText(prgTime.format("%a, %b %d, %l:%M%p"));
			}		
			else
			{
				m_date.setText("");
			}
			
			//set isHd icon
			if(program.m_isHD)
			{
				// Both icon branches set visibility explicitly because a recycled row may still
				// show the previous program's icons.
				this.m_hdIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				this.m_hdIcon.setVisibility(View.GONE);
			}
			
			//set isNew icon
			if(program.m_isNew)
			{
				this.m_newIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				this.m_newIcon.setVisibility(View.GONE);
			}
		}
	}

}
