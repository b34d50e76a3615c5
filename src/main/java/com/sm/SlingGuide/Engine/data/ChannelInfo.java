/*
 * Holds one guide channel's trimmed name and number, HD flag, program count and native handle, and
 * loads its programs from the native engine by index. getPrograms must run before
 * getProgramDetails, because the program list starts empty and is filled only there.
 */
package com.sm.SlingGuide.Engine.data;

import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;

import java.util.ArrayList;

public class ChannelInfo {
	public int m_hChannelHandle;
	public String m_szChannelName;
	public String m_szChannelNo;
	public int m_iTotalPrograms;
	public ArrayList<GridProgramInfo> m_programList;
	public boolean m_bisHd;
	
	public ChannelInfo(int a_hChannelHandle, String a_szChannelName, String a_szChannelNo, int a_iTotalPrograms, boolean a_isHD) 
	{
		m_hChannelHandle = a_hChannelHandle;
		// Both strings are trimmed here, so a null name or number throws NullPointerException.
		m_szChannelName = a_szChannelName.trim();
		m_szChannelNo = a_szChannelNo.trim();
		m_iTotalPrograms = a_iTotalPrograms;
		m_bisHd = a_isHD;
		m_programList = new ArrayList<GridProgramInfo>(10);
	}
	
	public int getPrograms() {
		for (int i = 0; i < m_iTotalPrograms; i++) {
			m_programList.add(SlingGuideEngine.JNIGetGridProgramInfo(m_hChannelHandle, i)); 
		}
		return m_iTotalPrograms;
	}
	
	public GridProgramInfo getProgramDetails(int a_iProgramIndex) {
		GridProgramInfo gridInfo = null;
		// An index at or past the program count yields null; a negative index, or any index before
		// getPrograms has filled the list, throws from ArrayList.get.
		if (a_iProgramIndex >= m_iTotalPrograms) {
			gridInfo = null;
		}
		else {
			gridInfo = m_programList.get(a_iProgramIndex);
			if (gridInfo != null) {
				SlingGuideEngine.JNIAddRef(gridInfo.m_hGridElementHandle);
			}
		}
		return gridInfo;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Destroy all GridProgramInfo instances
		if (m_programList != null) {
			m_programList.clear();
			m_programList = null;
		}
		// A handle of zero or below is skipped, and setting it to 0 afterwards keeps a second pass
		// from releasing it again.
		if (m_hChannelHandle > 0) {
			SlingGuideEngine.JNIReleaseRef(m_hChannelHandle);
			m_hChannelHandle = 0;
		}
		super.finalize();
	}
	
}
