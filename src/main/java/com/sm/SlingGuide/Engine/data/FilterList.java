/*
 * Keeps one cached list of guide filters read from the native engine, plus the currently selected
 * filter. When the cache is empty, getFilters clears state, sends a request through
 * JNIGetFilterListReq tagged SG_GET_FILTER_LIST with the given listener, and returns null; the
 * list is filled only when load is later called with a response handle.
 */
package com.sm.SlingGuide.Engine.data;

import com.slingmedia.slingPlayer.UiUtilities.SBLogger;
import com.sm.SlingGuide.Common.SGRequestID;
import com.sm.SlingGuide.Engine.SGEventsListener;
import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;

import java.util.Vector;

public class FilterList {
	private static FilterList m_filterList = null;
	/**
	 * Static, yet created only in getInstance; since the constructor is private, every instance
	 * method runs after it exists.
	 */
	private static Vector<FilterInfo> m_filterInfoVector = null;
	private int m_iTotalFilters = 0;
	private boolean m_bIsDataLoaded = false;
	private FilterInfo mSelectedFilter = null;
	
	private FilterList() {
	}
	
	public static FilterList getInstance() {
		if (m_filterList == null) {
			m_filterList = new FilterList();
			m_filterInfoVector = new Vector<FilterInfo>(10);
		}
		return m_filterList;
	}
	
	public Vector<FilterInfo> getFilters(SGEventsListener listener) {
		Vector<FilterInfo> filInfoVector = null;
		if (!this.isEmpty()) {
			// The shared vector itself is returned, so a later reset or load changes what the
			// caller holds.
			filInfoVector = m_filterInfoVector;
		}
		else {
			// Clear the filter info Vector 
			reset();
			SlingGuideEngine.JNIGetFilterListReq(listener, SGRequestID.SG_GET_FILTER_LIST);
		}
		return filInfoVector;
	}
	
	public void load(int respHandle) {
		// A zero handle adds nothing but still marks the list as loaded.
		if (respHandle != 0) {
			m_iTotalFilters = SlingGuideEngine.JNIGetFilterListCount(respHandle);
			FilterInfo filInfo;
			for (int i = 0; i < m_iTotalFilters; i++) {
				filInfo = SlingGuideEngine.JNIGetFilterListDetails(respHandle, i, false);
				// Null entries are logged and skipped, so the vector may hold fewer items than the
				// reported count.
				if (filInfo != null) {
					m_filterInfoVector.add(filInfo);
				}
				else {
					SBLogger.LOGString_Error("Error", "FilterInfo is NULL at index " + i);
				}
			}
			// Release filter list response object
			SlingGuideEngine.JNIReleaseResponseInfo(respHandle);
		}
		m_bIsDataLoaded = true;
	
	}
	
	public boolean isEmpty() {
		return m_filterInfoVector.size() <= 0;
	}
	
	public boolean isFilterListLoaded() {
		return m_bIsDataLoaded;
	}
	
	public void reset() {
		m_filterInfoVector.clear();
		m_bIsDataLoaded = false;
		mSelectedFilter = null;
	}
	
	public void setSelectedFilter(FilterInfo aFilInfo) {
		mSelectedFilter = aFilInfo;
	}
	
	public FilterInfo getSelectedFilterInfo() {
		return mSelectedFilter;
	}
	
	public FilterInfo getAt(int index) {
		FilterInfo filInfo = null;
		// An empty list yields null; otherwise an index out of range throws from Vector.get.
		if (m_filterInfoVector.size() > 0) {
			 filInfo = m_filterInfoVector.get(index);
		}
		return filInfo;
	}
}
