/*
 * Hosts the view stack for one program listing schedule. On the first VISIBLE it builds and pushes
 * an SGProgramListing with the current schedule code. On later VISIBLE calls it calls
 * onDisplayView(false) on the topmost view. Item clicks push a reused episodes listing or
 * single-show view. Messages posted to the frame handler push the remote view for watch requests
 * or a new filter editor. setScheduleCode must be called before the first VISIBLE, because the
 * listing receives the code only at construction.
 */
package com.sm.SlingGuide.ui.Views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Common.ScheduleCode;
import com.sm.SlingGuide.Engine.data.DetailedProgramInfo;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;
import com.sm.SlingGuide.ui.Common.SGTitleViewHandler;

/*
 * Class which extends the Framelayout to handle the drawing of the program list and also to handle
 * the actions on the listed programs .
 */
public class SGProgramListingFrame extends SGFrameLayout {

	private SGProgramListing mProgramListing = null;
	private int mScheduleCode = ScheduleCode.ESchedule_Now;
	private SGSingleShow mSingleShow = null;
	private Handler mCallbackHandler = null;
	private SGRemoteView mRemoteView = null;
	private SGEpisodesListing mEpisodesListing = null;
	private SGFiltersMasterListView mFiltersMasterList = null;
	
	public SGProgramListingFrame(Context context) {
		super(context);
		// The handler is created in each constructor so that getFrameHandler never returns null
		// once the frame exists.
		setupUIHandler();
	}

	public SGProgramListingFrame(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		setupUIHandler();
	}

	public void setScheduleCode(int scheduleCode) {

		mScheduleCode = scheduleCode;
	}
	
	@Override
	public void setVisibility(int visibility) {
		
		if (visibility == View.VISIBLE) {
			// The listing is built only once; after that, returning to the frame refreshes the
			// topmost view instead.
			if (mProgramListing == null) {
				mProgramListing = new SGProgramListing(mActParent,
						mLytInflater, mScheduleCode, this);
				pushView(mProgramListing);
			} else {
				// Update the list here .
				getTopmostView().onDisplayView(false);
			}
		}
		
		super.setVisibility(visibility);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		if (position >= 0) {

			// Depending on the position , display the details.
			DetailedProgramInfo progDetails = (DetailedProgramInfo) parent
					.getItemAtPosition(position);

			// Episodic programs open the reused episodes view with the current global filter and a
			// flag that is true only for NOW. Other programs open the reused single-show view.
			if (progDetails.isEpisodic()) {
				// Fetch a list of programs with the episodeId.
				if (mEpisodesListing == null) {
					mEpisodesListing = new SGEpisodesListing(mActParent,
							mLytInflater, mScheduleCode, this, this);
				}

				mEpisodesListing.setEpisodeDetails(progDetails, mScheduleCode, ScheduleCode.ESchedule_Now == mScheduleCode, 
						SGTitleViewHandler.getGlobalFilterCategory(), SGTitleViewHandler.getGlobalFilterID());
				pushView(mEpisodesListing);
			} else {
				if (mSingleShow == null) {
					mSingleShow = new SGSingleShow(mActParent, mLytInflater,
							this);
				}

				mSingleShow.setProgramDetails(progDetails, mScheduleCode);
				pushView(mSingleShow);
			}
		}
	}

	@Override
	public Handler getFrameHandler() {

		return mCallbackHandler;
	}

	private boolean setupUIHandler() {

		mCallbackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				int iReqID = msg.getData().getInt("ReqID");

				if (SGRequestID.SG_PROGRAM_WATCH == iReqID) {

					if (mRemoteView == null) {

						mRemoteView = new SGRemoteView(mActParent,
								mLytInflater);
					}

					// Precondition: mSingleShow is assigned only in onItemClick, so a watch
					// message needs an earlier non-episodic click.
					mRemoteView.setProgramDetails(mSingleShow
							.getProgramDetails());

					pushView(mRemoteView);
				} else if (SGRequestID.SG_EDIT_FILTERS == iReqID) {
					// A new filter editor is built for each edit request, with this frame passed
					// as its parent frame.
					mFiltersMasterList = new SGFiltersMasterListView(mActParent, mLytInflater, SGProgramListingFrame.this);
					pushView(mFiltersMasterList);
				}
			}
		};

		return true;
	}

}
