package com.sm.SlingGuide.ui.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import ca.evtara.android.BellRpvr.R;
import ca.evtara.android.BellRpvr.SlingGuide;

import com.slingmedia.slingPlayer.UiUtilities.SBLogger;
import com.sm.SlingGuide.BellLogin.BellLoginController;
import com.sm.SlingGuide.BellLogin.BellLoginResponse;
import com.sm.SlingGuide.BellLogin.IBellLoginListener;
import com.sm.SlingGuide.Common.ReceiverStatus;
import com.sm.SlingGuide.Common.SGLogger;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Common.ScheduleCode;
import com.sm.SlingGuide.Engine.data.FilterList;
import com.sm.SlingGuide.Engine.data.ReceiverInfo;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.SlingGuideApp;
import com.sm.SlingGuide.Utils.SGUtil;
import com.sm.SlingGuide.ui.Common.ISGViewBase;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;
import com.sm.SlingGuide.ui.Common.SGUIUtil;
import com.sm.SlingGuide.ui.ImageCache.SGImageController;
import com.sm.SlingGuide.ui.ImageCache.SGImageStore;
import com.sm.SlingGuide.ui.Views.SGDVRFrame;
import com.sm.SlingGuide.ui.Views.SGDVRView;
import com.sm.SlingGuide.ui.Views.SGFiltersMasterListView;
import com.sm.SlingGuide.ui.Views.SGGridFrame;
import com.sm.SlingGuide.ui.Views.SGProgramListingFrame;
import com.sm.SlingGuide.ui.Views.SGReceiverFrame;
import com.sm.SlingGuide.ui.Views.SGReceiversListView;
import com.sm.SlingGuide.ui.Views.SGRemoteView;
import com.sm.SlingGuide.ui.Views.SGSearchFrame;

import java.util.ArrayList;
import java.util.Locale;

public class SGSlingGuide extends SGListenerActivity implements IBellLoginListener {

	public static final int GRID_MENU = 2;
	public static final int MYPVR_MENU = 3;
	public static final int SEARCH_MENU = 4;
	public static final int NOW_MENU = 5;
	public static final int LATER_MENU = 6;
	public static final int MORE_MENU = 7;
	public static final int TODAY_MENU = 8;
	public static final int REFRESH_MENU = 9;
	public static final int RECEIVERS_MENU = 10;
	public static final int LOGOUT_MENU = 11;
	public static final int ABOUT_MENU = 12;
	public static final int HELP_MENU = 13;
	public static final int EXIT_MENU = 14;
	public static final int REMOTE_MENU = 15;
	public static final int PRIVACY_POLICY_MENU = 16;

	public static final int ID_RECEIVER_STATUS_CHANGED = 100;


	private SGGridFrame mGridFrame = null;
	private SGSearchFrame mSearchFrame = null;
	private SGDVRFrame mDvrFrame = null;
	private int mReceiverStatus = ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE;
	private SGProgramListingFrame mNowFrame;
	private SGProgramListingFrame mLaterFrame = null;
	private SGProgramListingFrame mTodayFrame = null;
	private SGReceiverFrame mReceiverFrame = null;
	private SGFrameLayout mCurFrame = null;
	private SGRemoteView mRemoteView = null;
	private ReceiverInfo m_DefaultReceiverInfo = null;
	private SGFrameLayout mPrevFrame = null;
	LayoutInflater mLytInflater=null;
	private boolean mReceiverPollingOn = false;
	private boolean mbRefreshPVR = false;
	private boolean m_bLogout;
	int _iCurrScreenId = -1;
	private ArrayList<Integer> _screenStack;

	private Locale mCurLocale = null;
	private String mCurrentTimeZone = null;

	private Handler mLogoutUIHandler;

	private CheckBox mPrivacyCheckBox = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Runs before SGLogger is initialized, so engine and SBLogger logging follow the
		// "logging-enable" pref (1 enables, anything else disables) from the start.
		SetLogFromConfig();

		//Store the current locale setting here..
		mCurLocale = getResources().getConfiguration().locale;

		SGLogger.initializeLogger(this);

		_screenStack = new ArrayList<Integer>(20);
		SGLogger.logField(SGLogger.SG_LOGGER_CONN_STATUS, "1");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.slingguide);

		mLytInflater = getLayoutInflater();
		
		m_DefaultReceiverInfo = SlingGuideEngine.JNIGetDefaultReceiverInfo();
		if(m_DefaultReceiverInfo == null) {
			//No receiver case
			launchScreen(RECEIVERS_MENU);
			// Registered after launchScreen because mCurFrame is only set there.
			registerForContextMenu(mCurFrame);
		}
		else {
			//we have one or more receivers
			SlingGuideApp appInst = SlingGuideApp.GetInstance();
			mReceiverStatus = SlingGuideEngine.JNIGetReceiverStatus();
			int iLastScreen = appInst.getIntPref("SG_LAST_FRAME", GRID_MENU);
			launchScreen(iLastScreen);
			registerForContextMenu(mCurFrame);
			
			logReceiverName();
		}
        receiverPolling(true);
	}
	
	private void logReceiverName() {
		
		if (m_DefaultReceiverInfo != null) {
			// Uses the title when it is non-empty, otherwise the display id. m_Title must not be
			// null.
			if(m_DefaultReceiverInfo.m_Title.length() > 0)
				SGLogger.logField(SGLogger.SG_LOGGER_RCVR_NAME, m_DefaultReceiverInfo.m_Title);
			else
				SGLogger.logField(SGLogger.SG_LOGGER_RCVR_NAME, m_DefaultReceiverInfo.m_DisplayID);
			SGLogger.logField(SGLogger.SG_LOGGER_RCVR_MODEL, String.format("%d", m_DefaultReceiverInfo.m_iModel));
		}
		
	}

	@Override
	protected void updateView(int a_iReqID, int a_iStatus, int a_respHandle) {
		switch (a_iReqID) {
		case ID_RECEIVER_STATUS_CHANGED:
		{
			Log.i("Receiver Status", "Changed" + a_respHandle);
			mReceiverStatus = a_respHandle;
			if(mDvrFrame != null) {
				// Status 2 is the value for which the offline view is removed and the time since
				// _timeTakenReceiverToBeOnline is logged.
				if(mReceiverStatus == ReceiverStatus.DRA_RECEIVER_STATUS_ONLINE) {
					SlingGuideApp appInst=SlingGuideApp.GetInstance();
					mDvrFrame.removeOfflineView();
					SGLogger.logField(
							SGLogger.SG_LOGGER_RCVR_UP_DELAY,
							String.format(
									"%d", (System.currentTimeMillis() - appInst._timeTakenReceiverToBeOnline)));
				}
				
				if(mCurFrame == mDvrFrame) {
					mDvrFrame.setVisibility(View.VISIBLE);
				}
			}
		}
		break;
		
		case SGRequestID.SG_DEFAULT_RECEIVER_CHANGED:
		{
			clearViews();
			SlingGuideApp appInst=SlingGuideApp.GetInstance();
			mReceiverStatus = SlingGuideEngine.JNIGetReceiverStatus();
			int iLastScreen = appInst.getIntPref("SG_LAST_FRAME", GRID_MENU);
			// Drops the top stack entry, because the views it referred to were just cleared and
			// the last screen is relaunched directly.
			popScreenFromScreenStack();
			launchScreen(iLastScreen);
			break;
		}
		}

	}
	
	public int getReceiverStatus() {
		return mReceiverStatus;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		selectMenu(item.getItemId(), true);
		return super.onOptionsItemSelected(item);

	}


	public void selectMenu(int menuid, boolean bPushToRememberStack) {

		SlingGuideApp appInstance = SlingGuideApp.GetInstance();
		boolean bScreenSwitched = false;

		// Captured before the switch so the stack records the screen being left, not the one being
		// opened.
		int iPrevId = _iCurrScreenId;

		switch (menuid) {

			case SEARCH_MENU :
				if (mSearchFrame == null) {
					mSearchFrame = (SGSearchFrame) findViewById(R.id.tabsearch);
					mSearchFrame.initialize(this, mLytInflater);
					SGLogger.logField(SGLogger.SG_LOGGER_SEARCH_ACCSD, "true");
				}
				bScreenSwitched = handleSwitchFrames(mSearchFrame);
				_iCurrScreenId = SEARCH_MENU;
				appInstance.setIntPref("SG_LAST_FRAME", SEARCH_MENU);
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_SEL, "Search");
				break;

			case MYPVR_MENU :
				if(mDvrFrame == null)
				{
					mDvrFrame = (SGDVRFrame) findViewById(R.id.tabdvr);
					mDvrFrame.initialize(this, mLytInflater);
					SGLogger.logField(SGLogger.SG_LOGGER_PVR_ACCSD, "true");
				}
				bScreenSwitched = handleSwitchFrames(mDvrFrame);
				_iCurrScreenId = MYPVR_MENU;
				appInstance.setIntPref("SG_LAST_FRAME", MYPVR_MENU);
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_SEL, "My PVR");
				break;

			case NOW_MENU :
			{
				if(mNowFrame == null) {
					mNowFrame = (SGProgramListingFrame) findViewById(R.id.tabnow);
					mNowFrame.setScheduleCode(ScheduleCode.ESchedule_Now);
					mNowFrame.initialize(this, mLytInflater);
				}
				bScreenSwitched = handleSwitchFrames(mNowFrame);
				_iCurrScreenId = NOW_MENU;
				appInstance.setIntPref("SG_LAST_FRAME", NOW_MENU);
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_SEL, "Now");
				break;
			}

			case LATER_MENU :
			{
				if(mLaterFrame == null) {
					mLaterFrame = (SGProgramListingFrame) findViewById(R.id.tablater);
					mLaterFrame.setScheduleCode(ScheduleCode.ESchedule_Later);
					mLaterFrame.initialize(this, mLytInflater);
				}
				bScreenSwitched = handleSwitchFrames(mLaterFrame);
				_iCurrScreenId = LATER_MENU;
				appInstance.setIntPref("SG_LAST_FRAME", LATER_MENU);
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_SEL, "Later");
				break;
			}

			case MORE_MENU :
				break;

			case TODAY_MENU :
			{
				if(mTodayFrame == null) {
					mTodayFrame = (SGProgramListingFrame) findViewById(R.id.tabtoday);
					mTodayFrame.setScheduleCode(ScheduleCode.ESchedule_Today);
					mTodayFrame.initialize(this, mLytInflater);
				}
				bScreenSwitched = handleSwitchFrames(mTodayFrame);
				_iCurrScreenId = TODAY_MENU;
				appInstance.setIntPref("SG_LAST_FRAME", TODAY_MENU);
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_SEL, "Today");
				break;
			}

			case GRID_MENU :
			{
				if(mGridFrame == null) {
					mGridFrame = (SGGridFrame) findViewById(R.id.tabguide);

					mGridFrame.initialize(this, mLytInflater);
					SGLogger.logField(SGLogger.SG_LOGGER_GRID_ACCSD, "true");

				}

				bScreenSwitched = handleSwitchFrames(mGridFrame);
				_iCurrScreenId = GRID_MENU;
				appInstance.setIntPref("SG_LAST_FRAME", GRID_MENU);
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_SEL, "Grid");
				break;
			}

			case REFRESH_MENU :
				if(mCurFrame != null) {
					ISGViewBase curView = mCurFrame.getTopmostView();
					if(curView != null) {
						// A DVR view is reloaded at its current selection rather than with
						// refresh(0).
						if(curView instanceof SGDVRView) {
								SGDVRView dvrView = (SGDVRView) curView;
								int curSel = dvrView.getCurrentSelection();
								dvrView.updateDVRView(curSel, true);
						} else
							curView.refresh(0);
					}
				}
				break;

			case RECEIVERS_MENU :
				if(mReceiverFrame == null) {
					mReceiverFrame = (SGReceiverFrame) findViewById(R.id.tabreceiver);
					mReceiverFrame.initialize(this, mLytInflater);
				}
                // SG_LAST_FRAME is not updated here, so a relaunch never reopens the receiver
                // list; it restores the last guide screen instead.
                bScreenSwitched = handleSwitchFrames(mReceiverFrame);
                _iCurrScreenId = RECEIVERS_MENU;
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_SEL, "Receivers");
				break;

			case LOGOUT_MENU :
				Log.i("SlingGuide Activity", "Logout started");
				SGUIUtil.showMessageWithOKCancel(this,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								sendLogoutRequest(SGSlingGuide.this);
							    showBusyDialog(R.string.logging_out);
							}
						}, R.string.logout_confirmation, R.string.app_name);

				break;
				
			case ABOUT_MENU :
			{
				showAbout();
				break;
			}

			case HELP_MENU :
			{
				SlingGuideApp appInst = SlingGuideApp.GetInstance();
				String helpUrl = appInst.getHelpURL();
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
	    		startActivity(myIntent);
	    		break;
			}
	    	case EXIT_MENU :
			{
	    		// The stack is cleared so no remembered screen outlives the exit.
	    		_screenStack.clear();
	    		finish();
	    		break;
	    	}
	    	
	    	case REMOTE_MENU:
	    	{
				if(mCurFrame != null) {
					ISGViewBase curView = mCurFrame.getTopmostView();
					// The remote view is created lazily and reused; a new one is made when the old
					// one still sits in another frame. It is not pushed again when it is already on top.
					if(!(curView instanceof SGRemoteView)) {
		                if (mRemoteView == null || mRemoteView.getView().getParent() != null) {
		                    mRemoteView = new SGRemoteView(this, mLytInflater);
		                    mRemoteView.setProgramDetails(null);
		                }
		                mCurFrame.pushView(mRemoteView);
					}
				}
	    		break;
	    	}
	    	case PRIVACY_POLICY_MENU:
	    		showPrivacyPolicy();
	    		break;
		}

		// Back navigation calls this with bPushToRememberStack false, so popping a screen never
		// pushes it again.
		if(bScreenSwitched && bPushToRememberStack) {
			pushScreenOnScreenStack(iPrevId);
		}
	}
	
	private void sendLogoutRequest(IBellLoginListener a_listener) {
		SlingGuideApp appInstance = SlingGuideApp.GetInstance();
		// The handler is created here, on the UI thread that runs the dialog callback. It must
		// exist before onLogoutSuccess posts to it, and it runs hideBusyDialog and finish on that
		// thread.
		createLogoutUIHandler();
		
		BellLoginController loginController = new BellLoginController();
		loginController.logout(
				appInstance.getBellLogoutURL(),
				appInstance.getStringPref("bell_login_enc_username", ""),
				appInstance.getAPIKey(),
				appInstance.getAppLanguage(),
				appInstance.getUserAgentString(),
				a_listener, 30000);
	}

	public void setPVRRefreshFlag(boolean bSet) {
		mbRefreshPVR = bSet;
	}

	public boolean getPVRRefreshFlag() {
		return mbRefreshPVR;
	}

	public void SetLogFromConfig(){
		int nLogEnable = SlingGuideApp.GetInstance().getIntPref("logging-enable", 0);

		if(1 == nLogEnable) {
			SBLogger.LOG_INIT(SBLogger.SPM_LOG_LEVEL_ONLY_ALL);
			SlingGuideEngine.JNIEnableLog(true);
		} else {
			SBLogger.LOG_INIT(SBLogger.SPM_DISABLE_LOG);
			SlingGuideEngine.JNIEnableLog(false);
		}
	}

	public void clearViews() {
		// Sends the pending analytics (not the final send) before the receiver and field 19 are
		// logged again for the reloaded screens.
		SGLogger.sendAnalyticsData(false);
		m_DefaultReceiverInfo = SlingGuideEngine.JNIGetDefaultReceiverInfo();
		if (m_DefaultReceiverInfo != null) {
			if(m_DefaultReceiverInfo.m_Title.length() > 0)
				SGLogger.logField(SGLogger.SG_LOGGER_RCVR_NAME, m_DefaultReceiverInfo.m_Title);
			else
				SGLogger.logField(SGLogger.SG_LOGGER_RCVR_NAME, m_DefaultReceiverInfo.m_DisplayID);
			SGLogger.logField(SGLogger.SG_LOGGER_RCVR_MODEL, String.format("%d", m_DefaultReceiverInfo.m_iModel));
		}
		SGLogger.logField(SGLogger.SG_LOGGER_CONN_STATUS, "1");

		mGridFrame = null;
		mSearchFrame = null;
		mDvrFrame = null;
		mNowFrame = null;
		mLaterFrame = null;
		mTodayFrame = null;
		mReceiverFrame = null;
		mCurFrame = null;
		mPrevFrame = null;
		// Inflates a fresh layout, so later findViewById calls return new frame instances.
		// mCurFrame is now null, and the caller must call launchScreen before any frame is used.
		setContentView(R.layout.slingguide);
	}

	private void showPrivacyPolicy() {

		// Final so the dialog callback can compare against the state shown when the dialog opened.
		final boolean bInitialState = SGLogger.isAnalyticsEnabled();

		View viewPolicy = mLytInflater.inflate(R.layout.privacy_policy, null);
		mPrivacyCheckBox = (CheckBox)viewPolicy.findViewById(R.id.privacy_on_off);
		mPrivacyCheckBox.setChecked(bInitialState);

		SGUIUtil.showMessageWithOKCancel(this, viewPolicy,
				new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(DialogInterface.BUTTON_POSITIVE == which) {
                        	// Only OK with a changed state persists the pref and toggles
                        	// analytics. Field 19 and the receiver name are logged again after the
                        	// switch. The checkbox reference is dropped on any button.
                        	boolean bChecked = mPrivacyCheckBox.isChecked();
                        	if(bInitialState != bChecked) {
	                        	SlingGuideApp.GetInstance().setBooleanPref("SG_PRIVACY_POLICY", bChecked);
	                        	SGLogger.enableAnalytics(bChecked);
	                        	SGLogger.logField(SGLogger.SG_LOGGER_CONN_STATUS, "1");
	                        	logReceiverName();
                        	}
                        }
                        mPrivacyCheckBox = null;
                    }
                }, R.string.privacy_policy);
	}


	private boolean handleSwitchFrames(SGFrameLayout newCurFrame) {
		boolean bSwitched = false;

		// Switches only when the target is not already current and the previous frame differs from
		// the current one. After clearViews both are null, so nothing switches until launchScreen
		// sets mCurFrame. A true result tells selectMenu to remember the screen being left.
		if(mCurFrame != newCurFrame && mPrevFrame != mCurFrame) {

			mPrevFrame = mCurFrame;
				if(mPrevFrame != null)
					mPrevFrame.setVisibility(View.INVISIBLE);
			newCurFrame.setVisibility(View.VISIBLE);
			mCurFrame = newCurFrame;
			bSwitched = true;
		}

		return bSwitched;
	}

	public void launchScreen(int iScreen) {
		// Unlike selectMenu, this always looks up and initializes the frame again and hides
		// nothing. It is only used on a freshly set content view.
		_iCurrScreenId = iScreen;

		switch(iScreen)
		{
			case MYPVR_MENU:
				mDvrFrame = (SGDVRFrame) findViewById(R.id.tabdvr);
				mDvrFrame.initialize(this, mLytInflater);
				mCurFrame = mDvrFrame;
				SGLogger.logField(SGLogger.SG_LOGGER_PVR_ACCSD, "true");
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_DISPLAYED, "My PVR");
				break;
				
			case SEARCH_MENU:
				mSearchFrame = (SGSearchFrame) findViewById(R.id.tabsearch);
				mSearchFrame.initialize(this, mLytInflater);
				mCurFrame = mSearchFrame;
				SGLogger.logField(SGLogger.SG_LOGGER_SEARCH_ACCSD, "true");
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_DISPLAYED, "Search");
				break;
				
			case LATER_MENU:
				mLaterFrame = (SGProgramListingFrame) findViewById(R.id.tablater);
				mLaterFrame.setScheduleCode(ScheduleCode.ESchedule_Later);
				mLaterFrame.initialize(this, mLytInflater);
				mCurFrame = mLaterFrame;
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_DISPLAYED, "Later");
				break;
				
			case TODAY_MENU:
				mTodayFrame = (SGProgramListingFrame) findViewById(R.id.tabtoday);
				mTodayFrame.setScheduleCode(ScheduleCode.ESchedule_Today);
				mTodayFrame.initialize(this, mLytInflater);
				mCurFrame = mTodayFrame;
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_DISPLAYED, "Today");
				break;
				
			case NOW_MENU:
				mNowFrame = (SGProgramListingFrame) findViewById(R.id.tabnow);
				mNowFrame.setScheduleCode(ScheduleCode.ESchedule_Now);
				mNowFrame.initialize(this, mLytInflater);
				mCurFrame = mNowFrame;
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_DISPLAYED, "Now");
				break;
			
			case RECEIVERS_MENU:
				mReceiverFrame = (SGReceiverFrame) findViewById(R.id.tabreceiver);
				mReceiverFrame.initialize(this, mLytInflater);
				mCurFrame = mReceiverFrame;
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_DISPLAYED, "Receivers");
				break;
				
			case GRID_MENU:
			// Unknown ids, such as a stale value from SG_LAST_FRAME, fall back to the grid, so
			// mCurFrame is never null after this switch.
			default:
				mGridFrame = (SGGridFrame) findViewById(R.id.tabguide);
				mGridFrame.initialize(this, mLytInflater);
				mCurFrame = mGridFrame;
				SGLogger.logField(SGLogger.SG_LOGGER_FIRST_DISPLAYED, "Grid");
				SGLogger.logField(SGLogger.SG_LOGGER_GRID_ACCSD, "true");
				break;
		}
		mCurFrame.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		populateMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void populateMenu(Menu menu) {
		menu.add(0, MYPVR_MENU, 0, R.string.menu_mypvr).setIcon(R.drawable.main_my_dvr_icon);

		menu.add(0, GRID_MENU, 0, R.string.menu_grid).setIcon(R.drawable.main_grid_icon);

		menu.add(0, SEARCH_MENU, 0, R.string.menu_search).setIcon(R.drawable.main_search_icon);

		menu.add(0, NOW_MENU, 0, R.string.menu_now).setIcon(R.drawable.main_now_icon);

		menu.add(0, LATER_MENU, 0, R.string.menu_later).setIcon(R.drawable.main_later_icon);

		menu.add(0, TODAY_MENU, 0, R.string.menu_today);

		menu.add(0, REFRESH_MENU, 0, R.string.menu_refresh);

		menu.add(0, RECEIVERS_MENU, 0, R.string.menu_receivers);
		
		menu.add(0, REMOTE_MENU, 0, R.string.remote);

		menu.add(0, LOGOUT_MENU, 0, R.string.menu_logout);
		
		menu.add(0, EXIT_MENU, 0, R.string.bell_err_exit_btn);

		menu.add(0, PRIVACY_POLICY_MENU, 0, R.string.privacy_policy);

		menu.add(0, HELP_MENU, 0, R.string.menu_help);
		
		menu.add(0, ABOUT_MENU, 0, R.string.menu_about);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_BACK == keyCode && mCurFrame != null) {// If user press the back key
			// The frame gets the back key first so it can pop its own inner views. Only when it
			// declines is the screen stack popped, and an empty stack (-1) finishes the activity.
			if(mCurFrame.onBack()) {
				return true;
			} else {
				int iScreenId = popScreenFromScreenStack();
				if(iScreenId != -1) {
					selectMenu(iScreenId, false);
					return true;
				} else {
					finish();
				}
			}
		} else if (KeyEvent.KEYCODE_MENU == keyCode && mCurFrame != null) {
			// handle case when remote is opened
			ISGViewBase view = mCurFrame.getTopmostView();
			// Swallows the menu key while a filter list, the receiver list or the remote view is
			// on top, so the options menu does not open over them.
			if (view != null && (view instanceof SGFiltersMasterListView || view instanceof SGReceiversListView || 
					(mRemoteView != null && view.equals(mRemoteView)))) {
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	private void receiverPolling(boolean bStart) {
		// The flag makes start and stop idempotent: onCreate and onResume both start, and onPause
		// and onStop both stop, without issuing duplicate engine requests.
		if(bStart && !mReceiverPollingOn) {
			mReceiverPollingOn = true;
			SlingGuideEngine.JNIStartPollingReq(this);
		} else if (!bStart && mReceiverPollingOn) {
			mReceiverPollingOn = false;
			SlingGuideEngine.JNIStopPollingReq();
		}
	}
	public boolean isReceiverPollingOn(){
		return mReceiverPollingOn;
	}

	@Override
	protected void onDestroy() {
		// After a logout the image cache is neither stored nor stopped.
		if(!m_bLogout){
			SGImageStore.getInstance().store();
			SGImageController.getInstance().stopImageController();
		}

		FilterList.getInstance().reset();
		// Analytics are flushed before the logger is uninitialized, and the engine is torn down
		// last, before the superclass.
		SGLogger.sendAnalyticsData(true);
		SGLogger.unInitializeLogger();
		SlingGuideEngine.JNIUninitialize();
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		receiverPolling(false);
		
		Time curTime = new Time();
		mCurrentTimeZone = curTime.timezone;
		
		
		// A finishing activity is not marked as going to the background, so handleAutoRefresh will
		// not run for it.
		if(!isFinishing())
			SlingGuideApp.setAppGoingBackground(true);
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		Time curTime = new Time();
		String curTimeZone = curTime.timezone;
		
		// A zone change while stopped resets the engine's time bias to the negated UTC offset in
		// minutes. mCurrentTimeZone is stored again on the next onStop.
		if(curTimeZone != null && mCurrentTimeZone != null) {
			if(curTimeZone.compareToIgnoreCase(mCurrentTimeZone) != 0) {
				//we need to set the timezone in JNI layer
				mCurrentTimeZone = null;
				
				//reset the time bias in engine
				SlingGuideEngine.JNISetTimeBias(-(SGUtil.getUTCBiasInMinutes()));
			}
		}
		
		handleAutoRefresh();
		
	}
	
	private void handleAutoRefresh() {
		//at this point we check whether application must be auto refreshed...
		if(SlingGuideApp.getAppWentBackground()) {
			SlingGuideApp.setAppGoingBackground(false);
			long appWentBackgroundAt = SlingGuideApp.GetInstance().getLongPref("SG_APP_BACKGROUND_TIME", 0L);
			// 120000 ms is 2 minutes in the background.
			if((System.currentTimeMillis() - appWentBackgroundAt) >= 120000L) {
				//need to refresh everything
				setAutoRefreshOnFrame(mDvrFrame);
				setAutoRefreshOnFrame(mGridFrame);
				setAutoRefreshOnFrame(mNowFrame);
				setAutoRefreshOnFrame(mLaterFrame);
				setAutoRefreshOnFrame(mTodayFrame);
				
				if(mCurFrame != null) {
					ISGViewBase topmostView = mCurFrame.getTopmostView();
					if(topmostView instanceof SGDVRView) {
						SGDVRView dvrView = (SGDVRView) topmostView;
						int curSel = dvrView.getCurrentSelection();
						dvrView.updateDVRView(curSel, true);	
					}
					else if(topmostView != null)
						topmostView.refresh(0);
				}
			}
		}
		
	}
	
	private void setAutoRefreshOnFrame(SGFrameLayout a_frame) {
		// A frame that was never opened is still null and is skipped.
		if(a_frame != null) {
			int iNumberOfViews = a_frame.getNumberOfViews();
			for (int i = 0; i < iNumberOfViews; i++) {
				ISGViewBase view = a_frame.getViewAt(i);
				if(view != null) {
					view.setAutoRefresh(true);
				}
			}
		}
	}

	@Override
	protected void onResume() {

		receiverPolling(true);
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		receiverPolling(false);

		super.onPause();
	}

	@Override
	public void onFailed(int iErrorCode, String strMsg) {


	}

	@Override
	public void onLoginSuccess(BellLoginResponse resp) {
		
	}

	@Override
	public void onLogoutSuccess() {
		Log.i("SlingGuide Activity", "Logout success");
		// Set before finish so onDestroy skips the image cache work.
		m_bLogout = true;
		SlingGuideApp.GetInstance().setLoginComplete(false);

		Intent intent = new Intent(this, SlingGuide.class);
		intent.putExtra("LogoutLanunch", true);
		startActivity(intent);

		// The login screen is started first. Then the busy dialog is closed and this activity
		// finished through mLogoutUIHandler.
		Message m = Message.obtain();
		m.setTarget(mLogoutUIHandler);
		m.sendToTarget();

	}

	private void createLogoutUIHandler() {
		if(mLogoutUIHandler == null) {
			mLogoutUIHandler = new Handler() {
	            @Override
	            public void handleMessage(Message msg) {
	            	hideBusyDialog();
	            	_screenStack.clear();
	            	finish();
	            }
	        } ;
		}
	}
	@Override
	public void onAccountList(BellLoginResponse resp) {


	}

	private void showAbout() {

		AlertDialog dialog;
		View aboutView = mLytInflater.inflate(R.layout.about, null);
		TextView txtVersion = (TextView)aboutView.findViewById(R.id.version);

		PackageManager pkgMgr = getPackageManager();
		PackageInfo pkgInfo = null;
		if(pkgMgr != null) {
			String strPkgName = getPackageName();
			try {
				pkgInfo = pkgMgr.getPackageInfo(strPkgName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if(pkgInfo != null) {
				String strAppName = getResources().getString(R.string.app_name);
				// For example, a versionName of "2.1" shows "<app name> 2.1". Without package
				// info, the label keeps its layout text.
				String strVersion = strAppName + " " + pkgInfo.versionName;
				txtVersion.setText(strVersion);
			}
		}
		dialog = new AlertDialog.Builder(SGSlingGuide.this)
		.setTitle(R.string.app_name)
		.setView(aboutView)
		.setIcon(R.drawable.rpvr)
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

			public void onClick(
					DialogInterface dialog, int whichButton) {
			}
		}).create();
		dialog.show();

	}

	private void pushScreenOnScreenStack(int iScreenId) {
		_screenStack.add(iScreenId);
	}

	private int popScreenFromScreenStack() {
		int size = _screenStack.size();
		int iScreenId = -1;
		if(!_screenStack.isEmpty()) {
			// Returns -1 when the stack is empty. Callers treat that as "no previous screen".
			iScreenId = _screenStack.remove(size-1);
		}
		return iScreenId;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(newConfig != null) {
			//reload all the frames...
			Locale newLocale = newConfig.locale;
			// Only French or English locales reload the UI, and only when the language differs
			// from the stored one. For other languages mCurLocale is left unchanged.
			if (Locale.FRENCH.getLanguage().compareToIgnoreCase(newLocale
					.getLanguage()) == 0
					|| Locale.ENGLISH.getLanguage().compareToIgnoreCase(newLocale.getLanguage()) == 0) {
				if (mCurLocale != null
						&& mCurLocale.getLanguage().compareToIgnoreCase(
								newLocale.getLanguage()) != 0) {
					Log.i("SlingGuideApp", "onConfigurationChanged New Locale: "
							+ newLocale.getLanguage());
					// update the current stored locale..
					mCurLocale = newLocale;
					//clear views for reload...
					clearViews();

					SlingGuideApp appInst=SlingGuideApp.GetInstance();
					mReceiverStatus =
							SlingGuideEngine.JNIGetReceiverStatus();
					int iLastScreen = appInst.getIntPref("SG_LAST_FRAME", GRID_MENU);
					launchScreen(iLastScreen);
				}
			}
		}
		
	}
}
