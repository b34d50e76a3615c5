/*
 * Hosts the receiver list stack. On the first VISIBLE it builds and pushes the list. On later
 * VISIBLE calls it calls onDisplayView(true) on the topmost view, which for the receiver list
 * sends a new fetch. On any other visibility it calls onDisplayView(false), which for the receiver
 * list releases the held response handle.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.sm.SlingGuide.ui.Common.SGFrameLayout;

public class SGReceiverFrame extends SGFrameLayout {

	private SGReceiversListView m_ReceiverList = null;

	public SGReceiverFrame(Context context) {
		super(context);
	}

	public SGReceiverFrame(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}

	@Override
	public boolean initialize(Activity actParent, LayoutInflater lytInfl) {
		return super.initialize(actParent, lytInfl);
	}

	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			if (m_ReceiverList == null) {
				m_ReceiverList = new SGReceiversListView(mActParent,
						mLytInflater);
				pushView(m_ReceiverList);
			} else {
				getTopmostView().onDisplayView(true);
			}
		} else {
			getTopmostView().onDisplayView(false);
		}

		super.setVisibility(visibility);
	}

}
