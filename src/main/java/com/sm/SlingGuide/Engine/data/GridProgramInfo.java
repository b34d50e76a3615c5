/*
 * Holds one program cell of the guide grid: a name passed through SGUtil.parseSpecialChars, start
 * and end times, new and HD flags, and a native element handle that finalize passes to
 * JNIReleaseRef.
 */
package com.sm.SlingGuide.Engine.data;

import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;
import com.sm.SlingGuide.Utils.SGUtil;

// Used to store grid program details
public class GridProgramInfo {
	public int m_hGridElementHandle;
	public String m_szProgramName;
	public String m_szStartTime;
	public String m_szEndTime;
	public boolean m_bNew;
	public boolean m_bHD;
	
	
	public GridProgramInfo(int a_hElementHandle, String a_szProgramName, String a_szStartTime, String a_szEndTime, boolean a_bNew, boolean a_bHD) {
		m_hGridElementHandle = a_hElementHandle;
		m_szProgramName = SGUtil.parseSpecialChars(a_szProgramName);
		m_szStartTime = a_szStartTime;
		m_szEndTime = a_szEndTime;
		m_bNew = a_bNew;
		m_bHD = a_bHD;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Only positive handles are released, and setting it to 0 afterwards prevents a second
		// release.
		if (m_hGridElementHandle > 0) {
			SlingGuideEngine.JNIReleaseRef(m_hGridElementHandle);
			m_hGridElementHandle = 0;
		}
		super.finalize();
	}
}
