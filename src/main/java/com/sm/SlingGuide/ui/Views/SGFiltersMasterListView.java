/*
 * Shows four checkable lists of filters (genre, sports, networks, categories), one visible at a
 * time, and sends the user's selection back to the engine. Each list is fetched from the engine
 * the first time it is shown. Results and errors arrive through handleSGEvents and onError and are
 * handled as Messages on the UI Handler, which fills the adapter and records each item's initial
 * checked state. On Done, checkForChanges compares the current checks with that state and merges
 * them into the selected lists seeded from FilterList. It then sends an update; its response
 * reloads FilterList, and that reload's response pops the view.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.Common.SGLogger;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Engine.SGEventsListener;
import com.sm.SlingGuide.Engine.data.FilterInfo;
import com.sm.SlingGuide.Engine.data.FilterList;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.SlingGuideApp;
import com.sm.SlingGuide.ui.Activities.SGSlingGuide;
import com.sm.SlingGuide.ui.Common.ISGViewBase;
import com.sm.SlingGuide.ui.Common.SGFrameLayout;
import com.sm.SlingGuide.ui.Common.SGUIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class SGFiltersMasterListView implements ISGViewBase,
	SGEventsListener, View.OnClickListener, DialogInterface.OnClickListener {
	/**
	 * These indices select an entry in every per-list array, an entry in the filter_categories
	 * string array, and the list requested from the engine.
	 */
	private static final int GENRE = 0;
	private static final int SPORTS = 1;
	private static final int NETWORKS = 2;
	private static final int CATEGORIES = 3;
	private static final int NUMBER_OF_SUB_CATEGORIES = (CATEGORIES + 1);

	private SGFrameLayout mContainer = null;
	private LinearLayout mMasterListView = null;
	private Handler mUICallbackHandler = null;
	private Activity mActParent = null;
	private AlertDialog mFilterCategories = null;
	private Button mOptionBtn = null;
	private String[] mStrCategories = null;

	private ListView[] mFilterList = null;
	/**
	 * Checked state of each list as it was loaded, keyed by adapter position; checkForChanges
	 * compares against it.
	 */
	private SparseBooleanArray[] mInitialState = null;
	/**
	 * Index of the visible list, restored from and saved to the SG_MASTER_LIST_INDEX preference;
	 * it must stay within 0..3.
	 */
	private int mActiveIndex = 0;
	/**
	 * The three selected lists are kept in parallel: the same index refers to the same filter, so
	 * every add or remove touches all three together.
	 */
	private ArrayList<String> mStrSelectedFilterList = null;
	private ArrayList<Integer> mSelFilterIDArrayList = null;
	private ArrayList<Integer> mSelCategoriesArrayList = null;

	/**
	 * Per list, the filter ID and category for each adapter position; they are filled only when
	 * that list's response is handled.
	 */
	private ArrayList<Integer>[] mMasterFilterIDArrayList = null;
	private ArrayList<Integer>[] mMasterCategoriesArrayList = null;

	SGFiltersMasterListView(Activity actParent, LayoutInflater lytInfl,
			SGFrameLayout containerFrame) {
		mContainer = containerFrame;
		mActParent = actParent;
		initializeMasterListView(actParent, lytInfl);
	}

	/**
	 * The null check on mMasterListView makes repeated calls do nothing once the layout is built.
	 */
	void initializeMasterListView(Activity actParent, LayoutInflater lytInfl) {
		if (null == mMasterListView) {
			SlingGuideApp appInst = SlingGuideApp.GetInstance();
			FilterList filterListData = FilterList.getInstance();
			mActiveIndex = appInst.getIntPref(
					"SG_MASTER_LIST_INDEX", 0);

			mStrSelectedFilterList = new ArrayList<String>(
					NUMBER_OF_SUB_CATEGORIES);
			mSelCategoriesArrayList = new ArrayList<Integer>(
					NUMBER_OF_SUB_CATEGORIES);
			mSelFilterIDArrayList = new ArrayList<Integer>(
					NUMBER_OF_SUB_CATEGORIES);

			// If FilterList is not loaded yet, the selected lists start empty and hold only what
			// the user checks here.
			if (filterListData.isFilterListLoaded()) {
				Vector<FilterInfo> filInfoVector = filterListData.getFilters(null);
				int filterListDataSize = filInfoVector.size();
				
				/**
				 * The 0th location is skipped
				 */
				for (int i = 1; i < filterListDataSize; i++) {
					FilterInfo filInfo = filInfoVector.get(i);
					
					mStrSelectedFilterList.add(filInfo.m_szFilterTitle);
					mSelCategoriesArrayList.add(filInfo.m_iFilterCategory);
					mSelFilterIDArrayList.add(filInfo.m_iFilterId);
				}
			}

			mMasterListView = (LinearLayout) lytInfl.inflate(
					R.layout.master_filter_list, null);

			mFilterList = new ListView[NUMBER_OF_SUB_CATEGORIES];
			mFilterList[GENRE] = (ListView) mMasterListView
					.findViewById(R.id.genre_list);
			mFilterList[SPORTS] = (ListView) mMasterListView
					.findViewById(R.id.sports_list);
			mFilterList[NETWORKS] = (ListView) mMasterListView
					.findViewById(R.id.networks_list);
			mFilterList[CATEGORIES] = (ListView) mMasterListView
					.findViewById(R.id.categories_list);

			mMasterFilterIDArrayList = new ArrayList[NUMBER_OF_SUB_CATEGORIES];
			mMasterCategoriesArrayList = new ArrayList[NUMBER_OF_SUB_CATEGORIES];

			for (int i = 0; i < NUMBER_OF_SUB_CATEGORIES; i++) {
				mFilterList[i].setFastScrollEnabled(true);
				mFilterList[i].setItemsCanFocus(false);
				mFilterList[i].setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				mMasterFilterIDArrayList[i] = null;
				mMasterCategoriesArrayList[i] = null;
			}

			mInitialState = new SparseBooleanArray[NUMBER_OF_SUB_CATEGORIES];

			// Only the restored list is made visible here; switching lists through the dialog
			// hides the previous one.
			mFilterList[mActiveIndex].setVisibility(View.VISIBLE);

			mOptionBtn = (Button) mMasterListView.findViewById(R.id.dvr_options);
			mStrCategories = mActParent.getResources().getStringArray(
					R.array.filter_categories);
			mOptionBtn.setText(mStrCategories[mActiveIndex]);
			mOptionBtn.setOnClickListener(this);
			

			Button doneBtn = (Button) mMasterListView.findViewById(R.id.done);
			doneBtn.setOnClickListener(this);

			setupUIHandler();
		}
	}

	public View getView() {
		return mMasterListView;
	}

	@Override
	public void onDisplayView(boolean bPushedOnStack) {
		if (bPushedOnStack) {
			initiateRequest();
		}
	}

	@Override
	public void setAutoRefresh(boolean autoRefresh) {

	}

	@Override
	public void onHD(int isHDOn) {

	}

	@Override
	public void onUnDisplayView() {

	}

	@Override
	public void refresh(int data) {

	}

	

	@Override
	public void handleSGEvents(int sgActionId, int evtStatus, int data) {
		Message m = Message.obtain();
		Bundle bundle = new Bundle();

		bundle.putInt("Data", data);
		bundle.putInt("ReqID", sgActionId);
		bundle.putInt("ErrCode", 0);
		m.setData(bundle);
		
		m.setTarget(mUICallbackHandler);
		m.sendToTarget();
	}

	@Override
	public void onError(int sgActionId, int iModule, int iErrorCode, int data) {
		Bundle b = new Bundle();
		b.putInt("Data", data);
		b.putInt("ErrCode", iErrorCode);
		b.putInt("ModuleId", iModule);
		
		Message m = Message.obtain();
		m.setData(b);
		m.setTarget(mUICallbackHandler);
		m.sendToTarget();
	}

	private void setupUIHandler() {

		// The handler is created without a Looper argument, so it binds to the thread that runs
		// setupUIHandler, which is the thread constructing this view.
		mUICallbackHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				int iDataHandle = b.getInt("Data");
				int iReqId = b.getInt("ReqID");
				int iErrCode = b.getInt("ErrCode");
				
				if (0 == iErrCode) {
					if (SGRequestID.SG_GET_MASTER_LIST == iReqId) {
						// Fresh per-position arrays replace any earlier ones, so reloading a list
						// does not append to stale IDs and categories.
						mMasterCategoriesArrayList[mActiveIndex] = 
							new ArrayList<Integer>(NUMBER_OF_SUB_CATEGORIES); 
						mMasterFilterIDArrayList[mActiveIndex] =
							new ArrayList<Integer>(NUMBER_OF_SUB_CATEGORIES);
						
						int count = SlingGuideEngine.JNIGetFilterListCount(iDataHandle);
						
						((SGSlingGuide)mActParent).hideBusyDialog();

						FilterInfo[] filInfoArray = new FilterInfo[count];
						
						// The initial-state map is reused if present, so a reload starts from an
						// empty map either way.
						if(mInitialState[mActiveIndex] != null) {
							mInitialState[mActiveIndex].clear();
						} else {
							mInitialState[mActiveIndex] = new SparseBooleanArray();
						}
						
						ArrayList<String> listItems = new ArrayList<String>(NUMBER_OF_SUB_CATEGORIES);
						
						/**
						 * Entries without a title are skipped, so j counts
						 * only the list positions actually added
						 */
						for (int i = 0, j = 0; i < count; i++) {
							filInfoArray[i] = SlingGuideEngine
									.JNIGetFilterListDetails(iDataHandle, i, true);
							
							if (null == filInfoArray[i].m_szFilterTitle ||
									filInfoArray[i].m_szFilterTitle.length() <= 0) {
								continue;
							}
							
							listItems.add(filInfoArray[i].m_szFilterTitle);
							mMasterCategoriesArrayList[mActiveIndex].add(
									filInfoArray[i].m_iFilterCategory);
							mMasterFilterIDArrayList[mActiveIndex].add(
									filInfoArray[i].m_iFilterId);
							
							mInitialState[mActiveIndex].append(j, 
									filInfoArray[i].m_bSelected);
							j++;
						}
						
						SGMasterFilterListAdapter<String> filterListAdapter =
							new SGMasterFilterListAdapter<String>(mActParent,
									android.R.layout.select_dialog_multichoice,
									listItems);
						
						mFilterList[mActiveIndex].setAdapter(filterListAdapter);
						
						// SparseBooleanArray.get returns false for positions that were never
						// appended.
						for (int i = 0; i < count; i++) {
							mFilterList[mActiveIndex].setItemChecked(i,
									mInitialState[mActiveIndex].get(i));
						}

						// The response handle is released only after every entry has been read
						// from it.
						SlingGuideEngine.JNIReleaseResponseInfo(iDataHandle);
					} else if (SGRequestID.SG_EDIT_FILTERS == iReqId) {
						FilterList filterListData = FilterList.getInstance();
						SlingGuideEngine.JNIReleaseResponseInfo(iDataHandle);
						
						filterListData.reset();
						// This view is passed as the listener, so the reload's response comes back
						// through handleSGEvents as SG_GET_FILTER_LIST.
						filterListData.getFilters(SGFiltersMasterListView.this);
					} else if (SGRequestID.SG_GET_FILTER_LIST == iReqId) {
						FilterList filterListData = FilterList.getInstance();
						// The view is popped only after FilterList holds the updated filters.
						filterListData.load(iDataHandle);

						((SGSlingGuide)mActParent).hideBusyDialog();
						
						mContainer.popView();
					}
				} else {
					int iModuleID = b.getInt("ModuleId");
					// A zero handle means there is no response to release.
					if (0 != iDataHandle) {
						SlingGuideEngine.JNIReleaseResponseInfo(iDataHandle);
					}

					((SGSlingGuide)mActParent).hideBusyDialog();
					SGUIUtil.handleError(mActParent, iModuleID, iErrCode);
					mContainer.popView();
				}
			}

		};
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if (R.id.dvr_options == viewId) {
			// The dialog preselects the active list; the user's choice arrives at
			// onClick(DialogInterface, int).
			mFilterCategories = SGUIUtil.singleChoiceListWithCancel(mActParent, this,
					R.array.filter_categories, mActiveIndex,
					R.string.filter_select_category);
			mFilterCategories.show();
		} else if (R.id.done == viewId) {
			// When an update was sent, popping waits until the update and the FilterList reload
			// have both completed.
			if (!checkForChanges()) {
				mContainer.popView();
			}
		}
	}

	public void onClick(DialogInterface dialog, int which) {
		// Negative values are dialog buttons such as cancel and are ignored; picking the active
		// list returns early.
		if (0 <= which) {
			if (mActiveIndex == which)
				return;

			SlingGuideApp appInst = SlingGuideApp.GetInstance();

			mFilterList[mActiveIndex].setVisibility(View.GONE);

			mActiveIndex = which;
			appInst.setIntPref("SG_MASTER_LIST_INDEX", which);
			mFilterList[mActiveIndex].setVisibility(View.VISIBLE);

			// A null adapter means this list has never been loaded; lists loaded earlier keep
			// their current checks and are not fetched again.
			if (null == mFilterList[mActiveIndex].getAdapter()) {
				initiateRequest();
			}

			mOptionBtn.setText(mStrCategories[mActiveIndex]);
			dialog.dismiss();
		}
	}

	/**
	 * Returns true only when an update request was sent. For each list whose checks differ from
	 * mInitialState, checked titles are added to the selected lists and unchecked titles are
	 * removed, matching by title. For example, if "Drama" was checked at load and is now
	 * unchecked, its entry is removed from all three selected lists at its index.
	 */
	private boolean checkForChanges() {
		SparseBooleanArray curState = null;
		int size = 0;
		boolean hasAnythingChanged = false;

		for (int listIndex = 0; listIndex < NUMBER_OF_SUB_CATEGORIES; listIndex++) {
			if (null == mFilterList[listIndex]) {
				continue;
			}

			curState = mFilterList[listIndex].getCheckedItemPositions();
			if (null == curState) {
				continue;
			}

			size = mFilterList[listIndex].getCount();
			boolean hasChanged = false;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (curState.valueAt(i) != mInitialState[listIndex]
							.valueAt(i)) {
						hasChanged = true;
						hasAnythingChanged = true;
						break;
					}
				}

				if (hasChanged) {
					for (int i = 0; i < size; i++) {
						if (curState.valueAt(i)) {
							String selectedItem = (String) mFilterList[listIndex]
									.getItemAtPosition(i);
							if (!mStrSelectedFilterList.contains(selectedItem)) {
								mStrSelectedFilterList.add(selectedItem);
								mSelCategoriesArrayList
								.add(mMasterCategoriesArrayList[listIndex]
								                                .get(i));
								mSelFilterIDArrayList
										.add(mMasterFilterIDArrayList[listIndex]
												.get(i));
							}
						} else {
							String strRemove = (String) mFilterList[listIndex]
									.getItemAtPosition(i);
							if (null != strRemove) {
								int removeAt = mStrSelectedFilterList
										.indexOf(strRemove);
								if (removeAt >= 0) {
									SlingGuideApp appInst = SlingGuideApp
											.GetInstance();
									String defFilterName = appInst
											.getString(R.string.deffiltername);

									// The case-insensitive comparison catches a removed filter
									// that is stored as the current filter name. In that case the
									// name is reset to the default and the category and ID
									// preferences are reset to 0.
									if (appInst.getStringPref(
											"SG_FILTER_NAME",
											defFilterName).compareToIgnoreCase(
											strRemove) == 0) {
										appInst
												.setStringPref(
														"SG_FILTER_NAME",
														defFilterName);
										appInst
												.setIntPref(
														"SG_FILTER_CATEGORY",
														0);
										appInst
												.setIntPref(
														"SG_FILTER_ID",
														0);
									}

									// Removing at the same index from all three lists keeps them
									// parallel.
									mStrSelectedFilterList.remove(removeAt);
									mSelCategoriesArrayList.remove(removeAt);
									mSelFilterIDArrayList.remove(removeAt);
								}
							}
						}
					}
				}
			}
		}

		if (hasAnythingChanged) {
			int selFiltersCount = mStrSelectedFilterList.size();
			int[] categoriesArray = new int[selFiltersCount];
			int[] filterIDsArray = new int[selFiltersCount];

			for (int i = 0; i < selFiltersCount; i++) {
				categoriesArray[i] = mSelCategoriesArrayList.get(i);
				filterIDsArray[i] = mSelFilterIDArrayList.get(i);
			}

			/**
			 * With nothing selected, a single entry of 0 is sent
			 */
			if (0 == selFiltersCount) {
				// For example, when everything is unchecked, the arrays become {0} and {0} and the
				// count sent is 1.
				selFiltersCount++;
				categoriesArray = new int[selFiltersCount];
				filterIDsArray = new int[selFiltersCount];

				categoriesArray[0] = 0;
				filterIDsArray[0] = 0;
			}

			((SGSlingGuide)mActParent).showBusyDialog(R.string.updating_filters);
			SGLogger.logField(SGLogger.SG_LOGGER_FILTER_MODIFIED, "true");
			// The response arrives in the handler as SG_EDIT_FILTERS, which starts the FilterList
			// reload.
			SlingGuideEngine.JNIUpdateFiltersMasterListReq(this,
					SGRequestID.SG_EDIT_FILTERS, 
					categoriesArray, filterIDsArray, selFiltersCount);
		}

		return hasAnythingChanged;
	}

	/**
	 * Clears any adapter already on the active list so old entries are not shown while loading. It
	 * then requests the list for mActiveIndex, and the response fills that list.
	 */
	private void initiateRequest() {
		String loadingMsg = String.format(mActParent.getResources().getString(
				R.string.loading_categories), mStrCategories[mActiveIndex]);
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> arrayAdapter = (ArrayAdapter<String>) mFilterList[mActiveIndex]
				.getAdapter();

		if (null != arrayAdapter) {
			arrayAdapter.clear();
		}

		((SGSlingGuide)mActParent).showBusyDialog(loadingMsg);
		SlingGuideEngine.JNIGetFiltersMasterListReq(SGFiltersMasterListView.this,
				SGRequestID.SG_GET_MASTER_LIST, mActiveIndex);
	}
	
	/**
	 * Supplies sections for fast scrolling, mapping each first character of a title to the first
	 * position that starts with it. Titles are scanned from the end so earlier positions overwrite
	 * later ones. For example, ["Action","Adventure","Comedy"] gives C→2, then A→1, then A→0, with
	 * sorted sections ["A","C"]. substring(0,1) needs a non-empty title, which the handler ensures
	 * by skipping empty ones.
	 */
	class SGMasterFilterListAdapter<T> extends ArrayAdapter<T> implements SectionIndexer {
		ArrayList<String> mElements;
		HashMap<String, Integer> mAlphaIndexer;
		String[] mSections;

		public SGMasterFilterListAdapter(Context context, int textViewResourceId, List<T> objects) {
			super(context, textViewResourceId, objects);
			mElements = (ArrayList<String>)objects;
			mAlphaIndexer = new HashMap<String, Integer>();

			int size = mElements.size();
			for (int i = size - 1; i>=0; i--) {
				String element = mElements.get(i);
				mAlphaIndexer.put(element.substring(0, 1), i);
			}

			Set<String> keys = mAlphaIndexer.keySet();

			Iterator<String> it = keys.iterator();
			String key;
			ArrayList<String> keyList = new ArrayList<String>();
			while (it.hasNext()) {
				key = it.next();
				keyList.add(key);
			}
			Collections.sort(keyList);

			mSections = new String[keyList.size()];
			keyList.toArray(mSections);
		}

		/**
		 * Looks up the section's character and returns the first position stored for it.
		 */
		public int getPositionForSection(int section) {
			String letter = mSections[section];

			return mAlphaIndexer.get(letter);
		}

		public int getSectionForPosition(int position) {
			return 0;
		}

		public Object[] getSections() {
			return mSections;
		}
	}

}
