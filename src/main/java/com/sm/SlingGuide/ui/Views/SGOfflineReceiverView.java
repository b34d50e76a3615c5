/*
 * Supplies a fixed offline-receiver screen to the view stack. It inflates one layout in the
 * constructor and returns that same view from getView. The display, undisplay, refresh, HD and
 * auto-refresh callbacks do nothing.
 */
package com.sm.SlingGuide.ui.Views;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import ca.evtara.android.BellRpvr.R;

import com.sm.SlingGuide.ui.Common.ISGViewBase;

public class SGOfflineReceiverView implements ISGViewBase {

    private LinearLayout				m_OfflineView				= null;
    private Activity                    m_Activity                  = null;

    public SGOfflineReceiverView( Activity actParent ) {	
    	 m_Activity		=	actParent;
    	createOfflineView();
    }

    private void createOfflineView() {
    	// Inflated with no parent, so the container that shows it does the attaching; the layout
    	// root must be a LinearLayout or the cast throws.
    	m_OfflineView = (LinearLayout) m_Activity.getLayoutInflater().inflate(R.layout.dvr_timer2, null);
    }
    
    @Override
    public void onUnDisplayView() {
        // nothing to do here
    }

    @Override
    public View getView() {
        return m_OfflineView;
    }

    @Override
    public void onDisplayView( boolean bPushedOnStack ) {
        // nothing to do here
    }

    @Override
    public void refresh( int aIData ) {
        // nothing to do here

    }

    @Override
    public void onHD( int isHDOn ) {
        // nothing to do here
    }

    @Override
    public void setAutoRefresh( boolean aBAutoRefresh ) {

    }
}
