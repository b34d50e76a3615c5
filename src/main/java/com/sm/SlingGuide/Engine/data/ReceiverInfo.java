/*
 * Describes one receiver: ID, display ID, status, model and a title passed through
 * SGUtil.parseSpecialChars, with a selection flag that starts false.
 */
package com.sm.SlingGuide.Engine.data;

import com.sm.SlingGuide.Utils.SGUtil;

public class ReceiverInfo {
	public String m_ReceiverID;
	public String m_Title;
	public String m_DisplayID;
	public int m_iStatus;
	public int m_iModel;
	public boolean m_bSelected = false;
	
	public ReceiverInfo(String a_szReceiverID, String a_szTitle, String a_szDisplayID, int a_iStatus, int a_iModel) {
		String szTitle = SGUtil.parseSpecialChars(a_szTitle);
		m_ReceiverID = a_szReceiverID;
		m_Title = szTitle;
		m_iStatus = a_iStatus;
		m_iModel = a_iModel;
		m_DisplayID = a_szDisplayID;
	}
}
