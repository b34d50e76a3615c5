/*
 * Provides the search screen in two modes: an entry mode with a text box and search button, and a
 * result mode with a time filter bar, a status bar and a list of found programs. Entry mode trims
 * the typed text into the static search string and posts an SG_SEARCH message to the container
 * frame's handler, which then pushes a result-mode instance. Result mode sends an engine program
 * request built from this screen's filter, HD and time settings, and restores the engine's global
 * filter and HD option right after. Static fields carry the search string, time filter, filter
 * choice and HD flag across instances, and the frame reads some of them. Engine responses come
 * back through updateListView, which either loads the filter list or fills the result adapter page
 * by page.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.ReceiverStatus;
import com.sm.SlingGuide.Common.SGLogger;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Common.ScheduleCode;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Engine.data.FilterInfo;
import com.sm.SlingGuide.Engine.data.FilterList;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.RecordListAdapter;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;
import com.sm.SlingGuide.ui.Common.SGListView;
import com.sm.SlingGuide.ui.Common.SGTitleViewHandler;
import com.sm.SlingGuide.ui.Common.SGUIUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class will provide Search UI 
 * 
 */
public class SGSearch extends SGListView implements DialogInterface.OnClickListener
{
	/**
	 * Shared filter list from FilterList.getInstance(), used for the filter dialog, the filter
	 * button caption and the filter list response.
	 */
	private FilterList			mFilterList = null;
	/**
	 * Category and ID together identify the selected filter; they are static so the selection
	 * survives new instances, and SGSearchFrame reads them when opening an episode listing.
	 */
	public static int	mCurFilterCategory = 0;
	public static int	mCurFilterID = 0;
	/**
	 * HD-only flag, 0 or 1, toggled by the HD button and shared by the entry and result screens
	 * because it is static.
	 */
	private static int	mIsHD = 0;
	private Button		  mFilterBtn = null;
	private Button		  mTimeFilterBtn = null;
	private AlertDialog mFilterListDialog = null;
	private AlertDialog mTimeFilterDialog = null;

	/**
	 * Set only by the entry screen in makeSearchRequest and read by the result screen for the
	 * request, captions and no-results messages.
	 */
	private static String mSearchingString = null;
	/**
	 * Index into the string array named by mTimeFilterArray; setTimeFilterParams maps it to
	 * mScheduleCode and mIncludeDVR.
	 */
	private static int mCurTimeFilter = 0;

    /**
     * Both values are derived from mCurTimeFilter and are public static so SGSearchFrame can pass
     * them to the views it opens.
     */
    public static int mIncludeDVR = 0;
    public static int mScheduleCode = ScheduleCode.ESchedule_Now;

    /**
     * Receiver state seen when the last result screen was built, used to remap mCurTimeFilter when
     * the choice of time filter array changes.
     */
    private static boolean mReceiverOnline = false;

	private RecordListAdapter		mSearchAdapter = null;
    private ArrayList< DetailedProgramInfo >	mSearchResultList = null;
	private boolean mIsResultMode = false;
	private SGFrameLayout mContainerFrame = null;

	private EditText mSearchEdit = null;
	private RelativeLayout  mTimeFilterBar = null;
	private LinearLayout  mStatusBar = null;
	private ImageButton mHDBtn = null;
	private TextView mNoOfEntries = null;
	private TextView mSearchResultsOn = null;

    /**
     * Switched to the no-PVR array in result mode when the receiver is not online, so dialog
     * entries and indexes depend on receiver state.
     */
    private int mTimeFilterArray = R.array.time_filters;

    /**
     * isResultMode decides which widgets are looked up; fields that belong only to the other mode
     * stay null, so each method checks the mode before using them.
     */
    public SGSearch( Activity actParent, LayoutInflater lytInfl, SGFrameLayout containerFrame, boolean isResultMode )
	{
		super( R.layout.search, R.id.search_result_list, actParent, lytInfl );
		mContainerFrame = containerFrame;

		mIsResultMode = isResultMode;

		mFilterList = FilterList.getInstance();

		// Setup event callbacks for various UI elements.
		mFilterBtn = (Button)m_prgListView.findViewById( R.id.dvr_options );
		mHDBtn = (ImageButton)m_prgListView.findViewById( R.id.hd_onlybtn );
		mHDBtn.setOnClickListener( this );

		( (Button)m_prgListView.findViewById( R.id.dvr_options ) ).setOnClickListener( this );
		( (ImageButton)m_prgListView.findViewById( R.id.hd_onlybtn ) ).setOnClickListener( this );
		
		( (TextView)m_prgListView.findViewById( R.id.dvr_caption_label ) ).setText( R.string.menu_search );

		// Entry mode only shows the search bar and wires the search button; the time filter and
		// status widgets are never looked up.
		if ( mIsResultMode == false )
		{
			( (RelativeLayout)m_prgListView.findViewById( R.id.search_bar ) ).setVisibility( View.VISIBLE );
			( (ImageButton)m_prgListView.findViewById( R.id.searchbtn ) ).setOnClickListener( this );

			mSearchEdit = (EditText)m_prgListView.findViewById(R.id.edit_search_text);
		}
		else
		{
			// Result mode shows the time filter bar, status bar and list, and works out which time
			// filter array applies.
			mTimeFilterBar = ( (RelativeLayout)m_prgListView.findViewById( R.id.time_filter ) );
			mStatusBar = (LinearLayout)m_prgListView.findViewById( R.id.status );
			mNoOfEntries = (TextView) m_prgListView.findViewById(R.id.no_of_entries);
			mSearchResultsOn = (TextView) m_prgListView.findViewById(R.id.search_results_on);
			mTimeFilterBtn = (Button)m_prgListView.findViewById( R.id.time_filter_btn );
			mTimeFilterBtn.setOnClickListener(this);
			mTimeFilterBar.setVisibility( View.VISIBLE );
			mStatusBar.setVisibility( View.VISIBLE );
			m_ProgramList.setVisibility(View.VISIBLE);
		
			// Item taps go to the container frame, which opens a single show or an episode
			// listing.
			m_ProgramList.setOnItemClickListener( mContainerFrame );

            boolean bReceiverOnline = true;
            if (((SGSlingGuide) m_Activity).getReceiverStatus() != ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE) {
                bReceiverOnline = false;
                mTimeFilterArray = R.array.time_filters_no_pvr;
            }

            // The two arrays are indexed differently, so the stored index is remapped when
            // receiver state has changed since the last result screen: going offline turns 3 into
            // 0 and 4 into 3, and going online turns 3 into 4.
            if (bReceiverOnline != mReceiverOnline) {
                if (bReceiverOnline == false) {
                    if (mCurTimeFilter == 3) {
                        mCurTimeFilter = 0;
                    }
                    else if (mCurTimeFilter == 4) {
                        mCurTimeFilter = 3;
                    }
                }
                else {
                    if (mCurTimeFilter == 3) {
                        mCurTimeFilter = 4;
                    }
                }
                mReceiverOnline = bReceiverOnline;
            }

            String[] strTimeFilters = m_Activity.getResources().getStringArray( mTimeFilterArray );
            final int iNoOfTimeFilters = strTimeFilters.length;
            // Keeps the index inside the current array, resetting it to the first entry if it is
            // past the end.
            if (mCurTimeFilter >= iNoOfTimeFilters) {
                mCurTimeFilter = 0;
            }

            mTimeFilterBtn.setText(strTimeFilters[mCurTimeFilter]);
            // Must run after the index is final so the schedule code and DVR flag used by the
            // request match the shown caption.
            setTimeFilterParams();
		}

		// A null result means the filter list is not available yet; a busy dialog is shown and
		// updateListView hides it when the SG_GET_FILTER_LIST response arrives.
		if ( mFilterList.getFilters( this ) == null )
		{
			((SGSlingGuide)m_Activity).showBusyDialog( R.string.loading );
		}
	}

	/**
	 * Only changes the button image; the HD state itself is kept in mIsHD.
	 */
	public void enableHDButton( boolean a_enable )
	{
		if( a_enable )
		{
			mHDBtn.setImageResource( R.drawable.hd_on );
		}
		else
		{
			mHDBtn.setImageResource( R.drawable.hd_off );
		}
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
			case R.id.dvr_options:
				createFilterListDialog();
				if( mFilterListDialog != null )
				{
					mFilterListDialog.show();
				}
				break;

			case R.id.hd_onlybtn:
				// Toggles between 0 and 1; the result screen searches again at once, while the
				// entry screen keeps the flag for the next search.
				mIsHD = ( mIsHD == 0 ) ? 1 : 0;
				enableHDButton( mIsHD != 0 );
				if ( mIsResultMode == true )
				{
					makeSearchRequest( true );
				}
				break;

			case R.id.time_filter_btn:
				createTimeFilterDialog();
				mTimeFilterDialog.show();
				break;

			case R.id.searchbtn:
			{
				// Hides the soft keyboard before validating the text.
				InputMethodManager imm = (InputMethodManager)m_Activity.getSystemService( Context.INPUT_METHOD_SERVICE );
                if (imm != null)
				    imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				String searchString = mSearchEdit.getText().toString();
				int iResId = -1;
				if ( searchString == null )
				{
					iResId = R.string.err_search_enter;
				}
				else
				{
					searchString = searchString.trim();
					// Whitespace-only input such as "   " trims to an empty string and shows a
					// toast instead of searching.
					if ( searchString.compareTo("") == 0 )
					{
						iResId = R.string.err_search_enter;
					}
				}
				if ( iResId > 0 )
				{
					Toast toast = Toast.makeText(m_Activity, iResId, Toast.LENGTH_SHORT );
			        toast.setGravity( Gravity.CENTER_HORIZONTAL, 0, 0 );
			        toast.show();
				}
				else
				{
					// In entry mode this does not query the engine; it stores the text and asks
					// the frame to push a result screen.
					makeSearchRequest( true );
				}
				break;
			}
		}
	}

	/**
	 * Clicks from both the filter dialog and the time filter dialog arrive here and are told apart
	 * in onClickFilters.
	 */
	public void onClick( DialogInterface dialog, int which )
	{
		onClickFilters( dialog, which );
	}

	public void onDisplayView( boolean bPushedOnStack )
	{
		super.onDisplayView( bPushedOnStack );

		// Only a newly pushed result screen attaches its adapter, sets the caption and starts a
		// fresh request; a redisplay through the frame keeps what is shown.
		if ( mIsResultMode == true && bPushedOnStack == true )
		{
			m_ProgramList.setAdapter(mSearchAdapter);
			updateUI( false );
			
			String searchingText = m_Activity.getResources().getString( R.string.search_results_on );
			String szResultsOn = String.format( searchingText, mSearchingString );
			mSearchResultsOn.setText( szResultsOn );
			makeSearchRequest( true );
		}
		enableHDButton( mIsHD != 0 );

		// The filter button shows the selected filter's title, or the default name when the list
		// is not loaded or has no match.
		String strFilterName = getSelectedFilterName();
		if ( strFilterName != null )
		{
			mFilterBtn.setText( strFilterName );
		}
		else
		{
			mFilterBtn.setText( R.string.deffiltername );
		}
	}

	public void onHD( int isHDOn )
	{
		super.onHD( isHDOn );
	}

	public void onUnDisplayView()
	{
		super.onUnDisplayView();
	}

	/**
	 * The argument is ignored; a result screen restarts the search from the total count.
	 */
	public void refresh( int a_iData )
	{
		if( mIsResultMode == true )
		{
			makeSearchRequest( true );
		}
	}

	private void createTimeFilterDialog()
	{
		// Rebuilt on every open so the checked entry matches the current index and array.
		mTimeFilterDialog = SGUIUtil.singleChoiceListWithCancel( m_Activity, this, mTimeFilterArray, mCurTimeFilter, R.string.search_whats_on );
	}

	private void createFilterListDialog()
	{
		Vector<FilterInfo> filterVector = mFilterList.getFilters( null );
		if ( filterVector != null )
		{
			int iSize = filterVector.size();
			if ( iSize > 0 )
			{
				int iSelected = 0;
				String[] filterNames = new String[iSize];
				for ( int i = 0; i < iSize; i++ )
				{
				  FilterInfo filInfo = filterVector.get(i);
				  filterNames[i] = filInfo.m_szFilterTitle;
				  // Preselects the entry matching the current filter; when none matches, the first
				  // entry is checked.
				  if ( mCurFilterCategory == filInfo.m_iFilterCategory && mCurFilterID == filInfo.m_iFilterId )
				  {
					  iSelected = i;
				  }
				}

				mFilterListDialog = SGUIUtil.singleChoiceListEditWithCancel( m_Activity, this, filterNames, iSelected, R.string.select_filter );
			}
		}
	}

	private void onClickFilters(DialogInterface dialog, int which)
	{
		// -3 is the value of DialogInterface.BUTTON_NEUTRAL, used here as the edit-filters button.
		final int FILTER_EDIT_ACTION = -3;

		if( mFilterListDialog != null && dialog.equals( mFilterListDialog ) )
		{
			// Any other button or list tap applies the checked entry.
			if ( DialogInterface.BUTTON_NEGATIVE != which && FILTER_EDIT_ACTION != which )
			{
				int selFilterCategory = mCurFilterCategory;
				int selFilterID = mCurFilterID;
				// If getAt gives no FilterInfo, the selection keeps the current filter.
				int selPos = mFilterListDialog.getListView().getCheckedItemPosition();
				FilterInfo selFilterInfo = mFilterList.getAt( selPos );

				if( selFilterInfo != null )
				{
					selFilterCategory = selFilterInfo.m_iFilterCategory;
					selFilterID = selFilterInfo.m_iFilterId;
				}

				// Only a changed selection updates the caption, logs and restarts the search;
				// selFilterInfo is non-null here because a null lookup leaves the selection equal
				// to the current filter.
				if ( mCurFilterCategory != selFilterCategory || mCurFilterID != selFilterID )
				{
					mCurFilterCategory = selFilterCategory;
					mCurFilterID = selFilterID;
					mFilterBtn.setText( selFilterInfo.m_szFilterTitle );
                    SGLogger.logField( SGLogger.SG_LOGGER_FILTER_CHANGE_SEARCH, selFilterInfo.m_szFilterTitle );
                    refresh( selPos );
				}
				mFilterListDialog.dismiss();
			}
			else if( FILTER_EDIT_ACTION == which )
			{
				// Asks the frame, through its handler, to push the filter editor; this branch does
				// not dismiss the dialog.
				Message m	= Message.obtain();
				Bundle evtBundle = new Bundle();
				evtBundle.putInt( "Data", 0 );

				evtBundle.putInt( "ReqID", SGRequestID.SG_EDIT_FILTERS );

				m.setData( evtBundle );
        		m.setTarget( mContainerFrame.getFrameHandler() );
        		m.sendToTarget();
			}
		}
		else if( mTimeFilterDialog != null && dialog.equals( mTimeFilterDialog ) )
		{
			if ( DialogInterface.BUTTON_NEGATIVE != which )
			{
			    int selPos = mTimeFilterDialog.getListView().getCheckedItemPosition();
                // Choosing the already selected entry only dismisses the dialog.
                if (mCurTimeFilter != selPos) {
                    String[] strTimeFilters = m_Activity.getResources().getStringArray(mTimeFilterArray);
                    mCurTimeFilter = selPos;
                    mTimeFilterBtn.setText(strTimeFilters[mCurTimeFilter]);
                    setTimeFilterParams();
                    SGLogger.logField( SGLogger.SG_LOGGER_TIME_SEARCH, strTimeFilters[mCurTimeFilter] );
                    refresh(selPos);
                }
				mTimeFilterDialog.dismiss();
			}
		}
	}

    /**
     * Maps the time filter index to request parameters: 0, 1 and 2 select Now, Today and Later
     * without DVR; 3 selects None with DVR when the receiver is online and All with DVR otherwise;
     * any other index selects All with DVR.
     */
    private void setTimeFilterParams() {
        switch( mCurTimeFilter )
        {
            case 0:
                mScheduleCode = ScheduleCode.ESchedule_Now;
                mIncludeDVR = 0;
                break;
            case 1:
                mScheduleCode = ScheduleCode.ESchedule_Today;
                mIncludeDVR = 0;
                break;
            case 2:
                mScheduleCode = ScheduleCode.ESchedule_Later;
                mIncludeDVR = 0;
                break;
            case 3:
                if (mReceiverOnline) {
                    mScheduleCode = ScheduleCode.ESchedule_None;
                    mIncludeDVR = 1;
                }
                else {
                    mScheduleCode = ScheduleCode.ESchedule_All;
                    mIncludeDVR = 1;
                }
                break;
            default:
                mScheduleCode = ScheduleCode.ESchedule_All;
                mIncludeDVR = 1;
                break;
       }
    }

	/**
	 * true hides results and shows the searching dialog; false refreshes the entry count, shows
	 * results and hides the dialog.
	 */
	private void updateUI( boolean aSearchStarted )
	{
		if( aSearchStarted == true )
		{
			if ( mIsResultMode == true )
			{
				mStatusBar.setVisibility( View.GONE );
				m_ProgramList.setVisibility( View.GONE );
			}
			showBusyDialog();
		}
		else
		{
			if ( mIsResultMode == true )
			{
				updateNoOfEntries();
				mStatusBar.setVisibility( View.VISIBLE );
				m_ProgramList.setVisibility( View.VISIBLE );
			}
			((SGSlingGuide)m_Activity).hideBusyDialog();
		}
	}

	/**
	 * Returns null when the filter list is not loaded or no entry matches the current category and
	 * ID.
	 */
	private String getSelectedFilterName()
	{
		String strFilterName = null;
		
		if( mFilterList.isFilterListLoaded() == true )
		{
			Vector<FilterInfo> filterVector  = mFilterList.getFilters( null );
			
			if ( filterVector != null )
			{
				int iSize = filterVector.size();
				if ( iSize > 0 )
				{
					for ( int i = 0; i < iSize; i++ )
					{
					  FilterInfo filInfo = filterVector.get(i);
					  if( filInfo.m_iFilterCategory == mCurFilterCategory && filInfo.m_iFilterId == mCurFilterID )
					  {
						  strFilterName = filInfo.m_szFilterTitle;
						  break;
					  }
					}
				}
			}
		}
		return strFilterName;
	}

	private void updateNoOfEntries()
	{
		// m_TotalItems comes from the list base class, e.g. 12 items gives "12 " followed by the
		// entries string.
		final String caption = m_TotalItems + " " + m_Activity.getResources().getString( R.string.entries );
		if ( mNoOfEntries != null )
			mNoOfEntries.setText( caption );
	}

	/**
	 * With a_bGetTotalSize true the result screen drops its adapter and list and starts over;
	 * false is a page fetch that only shows the busy dialog.
	 */
	private void makeSearchRequest( boolean a_bGetTotalSize )
	{
		if ( mIsResultMode == true )
		{
			if ( a_bGetTotalSize == true )
			{
				if (mSearchAdapter != null) {
                    mSearchAdapter.clear();
                    mSearchAdapter = null;
                }
                mSearchResultList = null;
				updateList();
				updateUI( true );
			}
			else
			{
				showBusyDialog();
			}

			// Saves the global engine settings so the search-specific filter and HD option apply
			// to this request only and are put back right after it is sent.
			int iGlobalIsHD = SGTitleViewHandler.getGlobalIsHD();
			int iGlobalFilterCategory = SGTitleViewHandler.getGlobalFilterCategory();
			int iGlobalFilterID = SGTitleViewHandler.getGlobalFilterID();

			SlingGuideEngine.JNISetActiveFilterParams( mCurFilterCategory, mCurFilterID );
			SlingGuideEngine.JNISetHDOption( mIsHD );
			// m_iStartIndex and m_iEndIndex are the page range kept by the list base class.
			SlingGuideEngine.JNIGetProgramsReq( this, SGRequestID.SG_SEARCH, mScheduleCode, mIncludeDVR, -1, 1, m_iStartIndex, m_iEndIndex, mSearchingString );
			SlingGuideEngine.JNISetActiveFilterParams( iGlobalFilterCategory, iGlobalFilterID );
			SlingGuideEngine.JNISetHDOption( iGlobalIsHD );
		}
		else
		{
			// The entry screen captures the trimmed text in the static field, which the result
			// screen created by the frame then reads.
			if( mSearchEdit != null )
			{
				mSearchingString = mSearchEdit.getText().toString();
				if ( mSearchingString != null )
				{
					mSearchingString = mSearchingString.trim();
				}
				else
				{
					mSearchingString = "";
				}
			}

            SGLogger.logField( SGLogger.SG_LOGGER_SEARCH, mSearchingString );

            Message m = Message.obtain();
			Bundle b = new Bundle();
			b.putInt( "ReqID", SGRequestID.SG_SEARCH );
			m.setData( b );
			m.setTarget( mContainerFrame.getFrameHandler() );
			m.sendToTarget();
		}
	}

	/**
	 * Only page requests are served here; full restarts go through makeSearchRequest(true) from
	 * onClick, onDisplayView and refresh.
	 */
	@Override
	protected void fetchProgramList( boolean a_bGetTotalSize )
	{
		if( a_bGetTotalSize == false )
		{
			makeSearchRequest( a_bGetTotalSize );
		}
	}

	@Override
	protected void updateListView( int aRespHandle, int a_iReqID, int a_iStatus )
	{
		// A filter list response loads the filters; other responses are handled only once the
		// filter list is loaded.
		if( a_iReqID == SGRequestID.SG_GET_FILTER_LIST )
		{
			((SGSlingGuide)m_Activity).hideBusyDialog();

			mFilterList.load( aRespHandle );
		}
		else if ( mFilterList.isFilterListLoaded() )
		{
			// A zero handle means no results, shown as an error that names the search string.
			if( aRespHandle != 0 )
			{
				populateList( aRespHandle );
				updateUI( false );
				((SGSlingGuide)m_Activity).hideBusyDialog();
			}
			else
			{
				((SGSlingGuide)m_Activity).hideBusyDialog();
				String noResults = m_Activity.getResources().getString( R.string.search_no_results );
				String strErrMsg = String.format( noResults, mSearchingString );
				showErrorView( strErrMsg );
			}
		}
	}

	private void populateList( int aRespHandle )
	{
		// The first response of a search, when no total is known yet, reads the item count and
		// creates the list and adapter; later pages skip this.
		if( m_TotalItems <= 0 )
		{
			updateItemCount( aRespHandle );

			if( m_TotalItems <= 0 )
			{
				String noResults = m_Activity.getResources().getString( R.string.search_no_results );
				String strErrMsg = String.format( noResults, mSearchingString );
				showErrorView( strErrMsg );
				// The handle is released on this early return too, since it is not needed any
				// more.
				SlingGuideEngine.JNIReleaseResponseInfo( aRespHandle );
				return;
			}

			if ( mIsResultMode == true )
			{
				if ( mSearchResultList == null )
					mSearchResultList = new ArrayList<DetailedProgramInfo>( 4 );
				if ( mSearchAdapter == null )
					mSearchAdapter = new RecordListAdapter( m_Activity, mContainerFrame, mSearchResultList );
				m_ProgramList.setAdapter( mSearchAdapter );
			}
		}

		// Reads one entry per index in the current page, e.g. start 0 and end 20 reads entries 0
		// to 19 of the response, skipping null details.
		for ( int i = 0; i < ( m_iEndIndex - m_iStartIndex ); i++ )
        {
			DetailedProgramInfo prgInfo = SlingGuideEngine.JNIGetProgramDetails( aRespHandle, i );
			if ( prgInfo != null ) {
                mSearchAdapter.add(prgInfo);
            }
		}

		SlingGuideEngine.JNIReleaseResponseInfo( aRespHandle );
		updateFooterInfo(); 
	}

	
	/**
	 * Shows "searching for" with the search string and the current time filter name, or a plain
	 * loading message before any search string exists.
	 */
	void showBusyDialog()
	{
		if ( mSearchingString != null )
		{
			String searchingText = m_Activity.getResources().getString( R.string.searching_for );
            String[] strTimeFilters = m_Activity.getResources().getStringArray( mTimeFilterArray );

            String szSearchingFor = String.format( searchingText, mSearchingString, strTimeFilters[mCurTimeFilter] );
			((SGSlingGuide)m_Activity).showBusyDialog( szSearchingFor );
		}
		else
		{
			((SGSlingGuide)m_Activity).showBusyDialog( R.string.loading );
		}
	}
}
