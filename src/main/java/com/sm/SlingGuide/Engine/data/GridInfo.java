/*
 * Gathers guide channels from one or more native data lists into a single list and hands them out
 * by index. Each getChannels call appends and adds to the running total, so indexes continue
 * across lists.
 */
package com.sm.SlingGuide.Engine.data;

import com.sm.SlingGuide.Engine.jni.SlingGuideEngine;

import java.util.Vector;

public class GridInfo {
	
	Vector<ChannelInfo> m_channelList;
	int m_iTotalChannels;
	public GridInfo() {
		m_channelList = new Vector<ChannelInfo>(10);
		m_iTotalChannels = 0;
	}
	
	public int getChannels(int a_iDataList) {
		int iTotalChannels = SlingGuideEngine.JNIGetChannelCount(a_iDataList);
		
		// A count of zero or below adds nothing and is returned unchanged.
		if (iTotalChannels > 0) {
			// Keep track of total channels in the list 
			m_iTotalChannels += iTotalChannels;
			for (int i = 0; i < iTotalChannels; i++) {
				m_channelList.addElement( SlingGuideEngine.JNIGetGridChannelInfo(a_iDataList, i, true));
			}
			return iTotalChannels;
		}
		return iTotalChannels;
	}
	
	public ChannelInfo getChannelDetails(int a_iChannelIndex) {
		ChannelInfo channel = null;
		// An index at or past the running total gives null; a negative index throws from
		// Vector.get.
		if (a_iChannelIndex >= m_iTotalChannels) {
			channel = null;
		}
		else {
			channel = m_channelList.get(a_iChannelIndex);
			if (channel != null) {
				SlingGuideEngine.JNIAddRef(channel.m_hChannelHandle);
			}
		}
		return channel;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Destroy all ChannelInfo objects
		m_channelList.clear();
		m_iTotalChannels = 0;
		super.finalize();
	}
}
