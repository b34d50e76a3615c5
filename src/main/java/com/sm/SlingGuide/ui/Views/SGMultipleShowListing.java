/*
 * Shows the airings of one program so the user can tick several and record them one after another.
 * setProgramDetails stores the program, the list response handle, the satellite timer status and
 * the record frequency, and sets the icon and offline notes. fetchProgramList then copies every
 * row from that handle into the adapter and frees it. Pressing record sends a request for the
 * first ticked row; each reply or record failure moves on to the next ticked row. When none are
 * left, a summary dialog closes the view. While the receiver is offline, selections are capped at
 * the available timers.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.ReceiverStatus;
import com.sm.SlingGuide.Common.SDKScopeValues;
import com.sm.SlingGuide.Common.SGLogger;
import com.sm.SlingGuide.Common.SGRecordFrequency;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Common.SlingGuideErrorCodes;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.Engine.data.SatTimerInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.MultipleShowAdapter;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;
import com.sm.SlingGuide.ui.Common.SGImageListener;
import com.sm.SlingGuide.ui.Common.SGListView;
import com.sm.SlingGuide.ui.Common.SGUIUtil;

import java.util.ArrayList;

public class SGMultipleShowListing extends SGListView {


    /**
     * Set in setProgramDetails; released and reset to 0 once fetchProgramList has read it.
     */
    private int									m_PrgListHandle			= 0;
    private ArrayList<DetailedProgramInfo>		m_PrgList				= null;
    private MultipleShowAdapter					m_MultipleShowAdapter	= null;
    private DetailedProgramInfo					m_ProgDetails			= null;
    private SGFrameLayout						m_ContainerFrame		= null;
    private SatTimerInfo                        m_SatTimerStatus        = null;
    private boolean                             m_bReceiverOffline      = false;
    
    private TextView							m_PrgName				= null;
    private TextView							m_showDetails			= null;
    private TextView                            m_offlineMsg1           = null;
    private TextView                            m_offlineMsg2           = null;
    private Button								m_SelectAll				= null;
    private Button								m_Record				= null;
    private ImageView							m_PrgIcon				= null;
    private PrgIconImageListener				m_ImageListener			= null;
    private Bitmap								m_PrgBitmap				= null;
    private String								m_IconPath				= null;
    /**
     * Index of the row whose record request is in flight; -1 makes the next scan start at row 0.
     */
    private int									m_iCurrSelection		= -1;
    /**
     * Comma-separated channel names of the recordings that succeeded in the current run.
     */
    private String								m_ChannelList			= null;
    /**
     * True when the select-all button will select everything on its next press, false when it will
     * clear the selection.
     */
    private boolean                             m_bSelectAll            = true;
    /**
     * Successful record replies in the current run; decides whether the summary is shown and how
     * it is worded.
     */
    private int                                 m_iRecordCount          = 0;
    private SGRecordFrequency                   m_SelRecordFreq         = null;
    
    public SGMultipleShowListing( Activity actParent, LayoutInflater lytInfl, SGFrameLayout containerFrame ) {
        super( R.layout.record_listing, R.id.records_list, actParent, lytInfl );
        m_ContainerFrame = containerFrame;

        m_PrgName = (TextView) m_prgListView.findViewById( R.id.prog_name );
        m_showDetails = (TextView) m_prgListView.findViewById( R.id.rec_desc );
        m_offlineMsg1 = (TextView) m_prgListView.findViewById( R.id.offline_rec_msg1 );
        m_offlineMsg2 = (TextView) m_prgListView.findViewById( R.id.offline_rec_msg2 );
        
        m_SelectAll = (Button) m_prgListView.findViewById( R.id.select_all );
        m_SelectAll.setOnClickListener( this );

        m_Record = (Button) m_prgListView.findViewById( R.id.record_ok );
        m_Record.setOnClickListener( this );

        m_PrgIcon = (ImageView) m_prgListView.findViewById( R.id.prog_icon );
        m_ImageListener = new PrgIconImageListener();
        m_ProgramList.setOnItemClickListener( this );
        
        // Recording stays disabled until a row is ticked.
        m_Record.setEnabled( false );

    }
    
    @Override
    public void onDisplayView( boolean bPushedOnStack ) {
        super.onDisplayView( bPushedOnStack );    
    }


    @Override
    protected void fetchProgramList( boolean a_bGetTotalSize ) {
        // Reads the count from the handle stored by setProgramDetails, so that call has to come
        // first.
        m_TotalItems = getItemCount( m_PrgListHandle );

        // Initialize listview and adapter
        if( m_PrgList == null ) {
            // The list and its adapter are built once; later loads refill them after
            // setProgramDetails clears the adapter.
            m_PrgList = new ArrayList<DetailedProgramInfo>( m_TotalItems );
        }

        if( m_MultipleShowAdapter == null ) {
            m_MultipleShowAdapter = new MultipleShowAdapter( m_Activity, this, m_PrgList );
        }

        m_iEndIndex = m_TotalItems;    
        m_ProgramList.setAdapter( m_MultipleShowAdapter );
        
        int                 episodes        = 0;
        DetailedProgramInfo prgInfo;
        // Start populating the episodes
        for( int i = 0; i < m_TotalItems; i++ ) {           
            prgInfo = SlingGuideEngine.JNIGetRecordProgramlist( m_PrgListHandle, i );
            // Example: three rows with 2, 1 and 4 episodes give 7 episodes over 3 rows in the
            // summary text.
            episodes += prgInfo.m_NumEpisodes;
            m_MultipleShowAdapter.add( prgInfo );
        }
  
        // All rows have been copied out, so the native response is released and the handle zeroed.
        SlingGuideEngine.JNIReleaseResponseInfo( m_PrgListHandle );
        m_PrgListHandle = 0;
        
        String strMessage = String.format( m_Activity.getResources().getString( R.string.rec_desc ), episodes, m_TotalItems );
        
        m_showDetails.setText( strMessage );
    }

    @Override
    protected int getItemCount( int a_iRespHandle ){
        return SlingGuideEngine.JNIGetListCount( a_iRespHandle );
    }
    
    @Override
    protected void updateListView( int a_respHandle, int a_iReqID, int a_iStatus ) {    
        
        // Freed first, so every reply releases its handle whatever the request was.
        SlingGuideEngine.JNIReleaseResponseInfo( a_respHandle );             
            
        if ( SGRequestID.SG_PROGRAM_RECORD == a_iReqID ) {    
            m_iRecordCount++;
            //Treat this as a success and go to the next selected item and record
            DetailedProgramInfo  prgInfo   = m_PrgList.get( m_iCurrSelection );
            // The first success starts the list and later ones append, so two successes give a
            // list like "A, B".
            if ( m_iRecordCount > 1 ) {
                m_ChannelList = m_ChannelList + ", " + prgInfo.m_szChannelName;
            } else {
                m_ChannelList = prgInfo.m_szChannelName;
            }
        
            // Chains the next request, or shows the summary when no ticked rows remain.
            AddNextForRecording();
            SGLogger.logField(SGLogger.SG_LOGGER_REC, prgInfo.m_szProgramTitle);
        }
    }
    
    @Override
    protected void handleError( int iReqID, int iErrModule, int iErrCode ) {
        // && binds tighter than ||. A guide connection error, or any failure of a request other
        // than a recording, ends the run with an error. Any other recording failure just skips
        // that row.
        if ( iErrModule == SDKScopeValues.KSE_ScopeGUIDE && iErrCode == SlingGuideErrorCodes.KSE_GUIDE_CONNECTION_ERROR || SGRequestID.SG_PROGRAM_RECORD != iReqID 
            ) {
            
            ((SGSlingGuide) m_Activity).hideBusyDialog(); 
            SGUIUtil.handleError( m_Activity, iErrModule, iErrCode );
       
        } else { //we should be processing the next selection
            // This is false only when no further request went out and nothing was recorded, so the
            // error appears only then; otherwise the summary takes its place.
            if ( false == AddNextForRecording() ) {
                SGUIUtil.handleError( m_Activity, iErrModule, iErrCode );
            }
            
        }
    }
    
    
    /**
     * Returns true when another request was sent or the summary dialog was shown, and false when
     * nothing is left and no recording succeeded.
     */
    private boolean AddNextForRecording() {
        
        boolean bSelectionProcessed         = true;
         
        if ( false == SetRecording() ) {
            ((SGSlingGuide) m_Activity).hideBusyDialog();
            
            // At least one success counts the run as done, even if later rows failed.
            if ( m_iRecordCount >= 1 ) { //consider it as success
                ((SGSlingGuide) m_Activity).setPVRRefreshFlag(true);
                
                String strMessage   ;
                
                // One success names the title and its channel; more use the plural string with the
                // channel list appended, ending e.g. "A, B, C.".
                if ( m_iRecordCount == 1 ) {
                    strMessage = String.format( m_Activity.getResources().getString( R.string.recording_set ),  m_ProgDetails.m_szProgramTitle,  m_ChannelList );	
                } else {
                    strMessage      = String.format( m_Activity.getResources().getString( R.string.recordingall_set ), m_ProgDetails.m_szProgramTitle );
                    strMessage      = strMessage + " " + m_ChannelList + ".";
                }
                
                // This re-checks the receiver status rather than m_bReceiverOffline. The local
                // counts move by the successes: used 3 and available 7 with 2 recorded become 5
                // and 5.
                if ( null != m_SatTimerStatus && ((SGSlingGuide) m_Activity).getReceiverStatus() != ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE ) {
                    m_SatTimerStatus.m_Used         			+=	m_iRecordCount;
                    m_SatTimerStatus.m_Available    			-=  m_iRecordCount;
                    String strMessage2					=   String.format( m_Activity.getResources().getString( R.string.record_offline_msg ), m_SatTimerStatus.m_Used, m_SatTimerStatus.m_Duration, m_SatTimerStatus.m_MaxTimers, m_SatTimerStatus.m_Duration );
                    strMessage                      =   strMessage + strMessage2; 
                }
                
                // Both OK and cancelling the dialog pop this view off the container.
                SGUIUtil.showMessageWithOK(
                        m_Activity, 
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                m_ContainerFrame.popView();
                            }
                        }, strMessage, R.string.app_name, new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                m_ContainerFrame.popView();
                            }
                        }
                    );
            } else {
                bSelectionProcessed = false;
            }
        }
        
        return bSelectionProcessed;
    }

    @Override
    public void onClick( View v ) {

        switch( v.getId() ) {
            case R.id.selection:
            {
                // The checkbox tag carries its row position.
                int pos			= (Integer)v.getTag();
                m_MultipleShowAdapter.updateSelectionList( pos, ((CheckBox)v).isChecked() );
                int iSelCount   = m_MultipleShowAdapter.getSelectionCount();
                // No selection disables recording and resets the button to select all; ticking
                // every row switches it to unselect all. Partial counts leave the button text as
                // it was.
                if ( iSelCount == 0 ) {
                    m_Record.setEnabled( false );
                    m_SelectAll.setText( R.string.select_all );
                    m_bSelectAll    =    true;
                } else {
                    if ( m_TotalItems == iSelCount ) {
                        m_SelectAll.setText( R.string.unselect_all );
                        m_bSelectAll    =   false;
                    }
                    m_Record.setEnabled( true );
                }
                
                /* Popup error messages for the offline state */
                
                if ( true == m_bReceiverOffline ) {
                    // Example: with 2 timers available, ticking a third row gives 3 > 2, so the
                    // tick is undone; 2 rows stay selected and recording stays enabled because 3 >
                    // 1.
                    if ( iSelCount > m_SatTimerStatus.m_Available ) {
                        SGUIUtil.showMessage( m_Activity, R.string.offline_selected_more );
                        ((CheckBox)v).setChecked( false ); //unselect the item
                        m_MultipleShowAdapter.updateSelectionList( pos, false );
                        // The buttons set above for the rejected selection are set back.
                        m_Record.setEnabled( iSelCount > 1 );
                        if ( m_TotalItems == iSelCount ) {
                            m_SelectAll.setText( R.string.select_all );
                            m_bSelectAll    =    true;
                        }
                        
                    }
                }
            }
            break;
            
            case R.id.select_all:
            {
                 if ( true == m_bSelectAll ) {
                     if ( true == m_bReceiverOffline ) {
                         
                         // Offline, select-all is refused when there are fewer free timers than
                         // rows, and the selection is left unchanged.
                         if ( m_SatTimerStatus.m_Available < m_TotalItems ) {
                             SGUIUtil.showMessage( m_Activity, R.string.offline_selected_more );
                             break;
                         }
                     }
                    m_Record.setEnabled(true);
                    // setSelectAll changes the selection state; notifyDataSetChanged makes the
                    // list redraw its checkboxes.
                    m_MultipleShowAdapter.setSelectAll();
                    m_MultipleShowAdapter.notifyDataSetChanged();
                    m_SelectAll.setText( R.string.unselect_all );
                    m_bSelectAll    =   false;
                } else {
                    m_Record.setEnabled( false );
                    m_SelectAll.setText( R.string.select_all );
                    m_MultipleShowAdapter.setUnselectAll();
                    m_MultipleShowAdapter.notifyDataSetChanged(); 
                    m_bSelectAll    =   true;
                }
            }
            break;
            
            case R.id.record_ok:
            {
                // Resetting to -1 makes SetRecording start from row 0, and the count and channel
                // list start empty for this run.
                m_iCurrSelection    = -1; //reset the current selection
                m_iRecordCount      = 0; //reset the record count
                m_ChannelList       = null;
                // The result is ignored; with nothing ticked, no request goes out and no dialog is
                // shown.
                SetRecording();
            }
            break;
            default:
                super.onClick( v );
        }
    }
    
    private boolean SetRecording() {
        
        boolean bRequestSent       = false;
        // Scans forward from the row after the last request and sends a request for the first
        // ticked row. Example: with rows 1 and 4 ticked, starting from -1 it sends row 1, then
        // from 2 it sends row 4, then from 5 it finds none and returns false.
        for ( int i = m_iCurrSelection+1; i < m_PrgList.size(); i++ ) {
            DetailedProgramInfo prgInfo    = m_PrgList.get( i );
            if ( false == prgInfo.m_bSelected ) {
                continue; //have not been selected for recording
            } 
            m_iCurrSelection    =   i;
            // Needs m_SelRecordFreq from setProgramDetails; the frequency is passed as its
            // ordinal.
            SlingGuideEngine.JNIRecordEpisodeReq( this, SGRequestID.SG_PROGRAM_RECORD, prgInfo.m_ChannelID, prgInfo.m_UniqueScheduleID, m_SelRecordFreq.ordinal(), null );
            // The busy dialog is shown again, with the program title, for each row requested.
            String strMessage   = String.format( m_Activity.getResources().getString( R.string.setting_recording ) , m_ProgDetails.m_szProgramTitle );    
            ((SGSlingGuide) m_Activity).showBusyDialog( strMessage );
            bRequestSent = true;
            break;
        }
        return bRequestSent;
    }

    public void setProgramDetails( DetailedProgramInfo a_ProgDetails, SatTimerInfo a_SatTimerStatus, int a_hProgDetails, SGRecordFrequency a_SelRecordFreq ) {
        m_ProgDetails           = a_ProgDetails;
        m_PrgListHandle         = a_hProgDetails;
        m_SatTimerStatus        = a_SatTimerStatus;
        m_SelRecordFreq         = a_SelRecordFreq;

        // Old rows are cleared here; fetchProgramList refills them from the new handle.
        if( m_MultipleShowAdapter != null ) {
            m_MultipleShowAdapter.clear();
        }
        
        // The old icon is blanked first, so it does not show while this program's logo is fetched.
        m_PrgBitmap = null;
        m_PrgIcon.setImageBitmap( m_PrgBitmap );

        m_IconPath = m_ProgDetails.m_szProgramLogo;
        // updateIcon loads from m_IconPath as well, so it shows this program's logo rather than an
        // earlier one.
        m_PrgBitmap = m_ImageListener.getProgIcon( m_IconPath );
        m_PrgIcon.setImageBitmap( m_PrgBitmap );
            
        m_PrgName.setText( m_ProgDetails.m_szProgramTitle );
        
        // Any status other than 2 counts as offline and shows the timer limits, which needs a
        // non-null a_SatTimerStatus.
        if (  ((SGSlingGuide) m_Activity).getReceiverStatus() == ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE ) {
            // This flag drives the timer caps on ticking and select-all in onClick.
            m_bReceiverOffline  =   false;
            m_offlineMsg1.setVisibility( View.GONE );
            m_offlineMsg2.setVisibility( View.GONE );    
        } else {
            m_bReceiverOffline  =   true;
            m_offlineMsg1.setVisibility(View.VISIBLE);
            m_offlineMsg2.setVisibility( View.VISIBLE );  
        
            String strMessage1  =   String.format( m_Activity.getResources().getString( R.string.rec_offline_msg1 ), m_SatTimerStatus.m_MaxTimers, m_SatTimerStatus.m_Duration );
            m_offlineMsg1.setText( strMessage1 );
            
            String strMessage2  =   String.format( m_Activity.getResources().getString( R.string.rec_offline_msg2 ), m_SatTimerStatus.m_Available, m_SatTimerStatus.m_Duration ); 
            m_offlineMsg2.setText( strMessage2 );
        }
    }

    /**
     * Uses the outer view's m_IconPath and m_PrgIcon, so updates apply to whichever program is
     * shown at that moment.
     */
    class PrgIconImageListener extends SGImageListener{

        @Override
        protected void updateIcon() {

            m_PrgBitmap = getImage( m_IconPath );
            m_PrgIcon.setImageBitmap( m_PrgBitmap );
        }

        public Bitmap getProgIcon( String strImagePath ){
            return getImage( strImagePath );
        }
    }
}
