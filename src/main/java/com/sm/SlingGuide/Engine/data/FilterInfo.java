/*
 * Holds one guide filter entry: its category, ID, selection flag and a title passed through
 * SGUtil.parseSpecialChars.
 */
package com.sm.SlingGuide.Engine.data;

import com.sm.SlingGuide.Utils.SGUtil;

public class FilterInfo {
	public int m_iFilterCategory;
	public int m_iFilterId;
	public String m_szFilterTitle;
	public boolean m_bSelected;

	public FilterInfo(int a_iFilterCategory, int a_iFilterID, String a_szTitle, boolean a_bSelected) {
		String szTitle = SGUtil.parseSpecialChars(a_szTitle);
		m_iFilterCategory = a_iFilterCategory;
		m_iFilterId = a_iFilterID;
		m_szFilterTitle = szTitle;
		m_bSelected = a_bSelected;
	}
}
