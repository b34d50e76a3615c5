/*
 * Lets the user pick a day within the next week and a half-hour slot, then passes the resulting
 * Time to the grid's onTimeJump. The constructor captures a rounded "now" that anchors both the
 * day list and the earliest allowed time. showDialog must run before any callback, because it
 * creates the picker and spinner that the callbacks read. onTimeChanged snaps the minute to 0 or
 * 30, and both it and onItemSelected use validateTime to keep a time on the first day from falling
 * before that anchor. OK builds the final time in onOK, while the live button jumps straight back
 * to the anchor.
 */
package com.sm.SlingGuide.ui.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TimePicker;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Utils.SGUtil;
import com.sm.SlingGuide.ui.Views.SGGrid;

public class DateTimePickerDialog implements TimePicker.OnTimeChangedListener, View.OnClickListener,
        AdapterView.OnItemSelectedListener
{
    /**
     * Rounded construction-time "now": it is spinner day 0, the earliest allowed time on that day,
     * and the target of the live button.
     */
    private Time        mStartTime = null;
    private int         mCurTimeMin = 0;
    private int         mCurHourOfDay = 0;
    /**
     * Minute last written to the picker, 0 or 30. onTimeChanged compares against it to tell a user
     * spin from its own correction.
     */
    private int         mMinuteDisplayed = 0;
    
    private Activity    mActParent = null;
    private TimePicker  mTimePicker = null;
    private final int   NUM_DAYS = 7;
    private Spinner     mDaySpinner = null;
    private SGGrid      mGridObj = null;
    private AlertDialog mDateTimeDialog = null;
    
    /**
     * Time the grid currently shows; it is used only to preset the picker and the spinner.
     */
    private Time        mGridTime = null;
    
    public DateTimePickerDialog(Activity actParent, SGGrid gridObj, Time gridTime)
    {
        mActParent = actParent;
        mStartTime = new Time();
        mStartTime.setToNow();
        SGUtil.roundOff(mStartTime);
        mGridObj = gridObj;
        mGridTime = gridTime;

        mCurHourOfDay = mStartTime.hour;
        mCurTimeMin = mStartTime.minute;
    }
    
    public void showDialog()
    {
        LayoutInflater li = LayoutInflater.from(mActParent);
        View textEntryView = li.inflate(R.layout.date_time_picker, null);
        
        mTimePicker = (TimePicker) textEntryView.findViewById(R.id.time_picker);
        Button liveBtn = (Button) textEntryView.findViewById(R.id.live);
        liveBtn.setOnClickListener(this);
        int iSelected = 0;
        
        Time curTime = new Time(mStartTime);
        
        // The preset minute snaps down to the half hour, so 14:47 shows 14:30 and 14:12 shows
        // 14:00.
        if(mGridTime.minute < 30)
        {
            mMinuteDisplayed = 0;
        }
        else
        {
            mMinuteDisplayed = 30;
        }
        
        mTimePicker.setCurrentHour(mGridTime.hour);
        mTimePicker.setCurrentMinute(mMinuteDisplayed);
        mTimePicker.setOnTimeChangedListener(this);
        String[] strArray = new String[NUM_DAYS];
        
        // Labels run for seven days from the start day, and normalize carries monthDay past the
        // month end, so the 31st is followed by the 1st. Matching only monthDay is unambiguous
        // because seven consecutive days never repeat a day of month. If no day matches, index 0
        // stays selected.
        for(int i=0; i<NUM_DAYS; i++)
        {
            strArray[i] = curTime.format("%a, %d %b %Y");
            if(curTime.monthDay == mGridTime.monthDay)
            {
                iSelected = i;
            }
            curTime.monthDay++;
            curTime.normalize(true);
        }
        
        mDaySpinner = (Spinner) textEntryView.findViewById(R.id.select_day);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(mActParent,
                android.R.layout.simple_spinner_item, strArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mDaySpinner.setAdapter(adapter);
        mDaySpinner.setSelection(iSelected);
        mDaySpinner.setOnItemSelectedListener(this);
        
        mDateTimeDialog = new AlertDialog.Builder(mActParent).setTitle(
        		R.string.spinner_select_time).setView(
                textEntryView).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) 
                    {
                        onOK();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int whichButton) 
                        {
                            /* User cancelled the dialog */
                        }
                    }).create();
        
        mDateTimeDialog.show();
    }
    
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
    {
        switch(view.getId())
        {
            case R.id.time_picker:
            {
                /* User has spun the hour wheel, since we can not manipulate the
                 * hour wheel, just make sure the user does not select any time
                 * less than the current time. Need to keep that into consideration
                 * and always keep the 30 minutes into consideration.
                 */
                if(!validateTime(hourOfDay, minute))
                {
                    /* I need to take action only when I have not made 
                     * any correction.
                     */
                    if(mMinuteDisplayed != minute)
                    {
                        int iSelPos = mDaySpinner.getSelectedItemPosition();
                        boolean bAdjust = false;
                        // A single step from 0 lands on 1 or 59, so either means the user moved
                        // off the top of the hour and the minute becomes 30. Any other value, such
                        // as 31 or 29 after leaving 30, goes back to 0.
                        if(1 == minute || 59 == minute)
                        {
                            bAdjust = true;
                        }
                        else if((0 == iSelPos) && (mCurHourOfDay == hourOfDay) && 
                                (30 == mCurTimeMin))
                        {
                            bAdjust = true;
                        }
                        
                        // On the first day at the anchor's hour with an anchor minute of 30, a
                        // minute of 0 would be earlier than the anchor, so 30 is kept instead.
                        if(bAdjust)
                        {
                            mMinuteDisplayed = 30;
                        }
                        else
                        {
                            mMinuteDisplayed = 0;
                        }
                        // Writing the minute makes it equal to mMinuteDisplayed, so a callback
                        // that carries this value fails the guard above and changes nothing.
                        mTimePicker.setCurrentMinute(mMinuteDisplayed);
                    }
                }
            }
            break;
            
            default:
                break;
        }
    }
    
    public void onOK()
    {
        int iSelPos = mDaySpinner.getSelectedItemPosition();
        
        // Offsets the anchor by the chosen day index and replaces its hour and minute. For
        // example, anchor Mon 14:30, index 2 and picker 09:00 give Wed 09:00 before rounding.
        Time selTime = new Time(mStartTime);
        selTime.monthDay += iSelPos;
        selTime.hour = mTimePicker.getCurrentHour();
        selTime.minute = mTimePicker.getCurrentMinute();
        selTime.normalize(true);
        SGUtil.roundOff(selTime);
        mGridObj.onTimeJump(selTime);
    }

    
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.live:
                // Dismisses the dialog and jumps to the anchor captured at construction, not to
                // the clock at the time of the click.
                mDateTimeDialog.dismiss();
                mGridObj.onTimeJump(mStartTime);
            break;
            
            default:
                break;
        }
    }
    
    public void onItemSelected(AdapterView<?> parent, View v, int position,
            long id)
    {
        // Going back to the first day can leave a time earlier than the anchor, so it is clamped
        // again; the correction flag is not needed here.
        if(0 == position)
        {
            int hourOfDay = 0;
            int minute = 0;
            
            hourOfDay = mTimePicker.getCurrentHour();
            minute = mTimePicker.getCurrentMinute();
            validateTime(hourOfDay, minute);
        }
    }
    
    public void onNothingSelected(AdapterView<?> arg0) {
        
    }
    
    /**
     * Only day index 0 is limited. The hour is raised first, and then the minute is checked
     * against the clamped hour: with anchor 14:30 and picker 13:00, the picker becomes 14:00, then
     * 14:30, and true is returned. Later days accept any time and return false.
     */
    private boolean validateTime(int hourOfDay, int minute)
    {
        boolean hasCorrected = false;
        int iSelPos = mDaySpinner.getSelectedItemPosition();
        
        
        if(iSelPos == 0)
        {        
            if(hourOfDay < mCurHourOfDay)
            {
                hasCorrected = true;
                hourOfDay =  mCurHourOfDay;
                mTimePicker.setCurrentHour(mCurHourOfDay);
            }
            if(hourOfDay == mCurHourOfDay)
            {
                if(minute < mCurTimeMin)
                {
                    hasCorrected = true;
                    mTimePicker.setCurrentMinute(mCurTimeMin);
                }
            }
        }
        
        return hasCorrected;
    }
}
