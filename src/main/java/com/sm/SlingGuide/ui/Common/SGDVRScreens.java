/*
 * Integer identifiers for the DVR screens, numbered from 0 through 5, one per screen kind.
 */
package com.sm.SlingGuide.ui.Common;

public interface SGDVRScreens
{
    public static final int DVR_RECORDINGS           = 0;
    public static final int DVR_SCHEDULED_RECORDINGS = 1;
    public static final int DVR_TIMERS               = 2;
    public static final int DVR_CONFLICTS            = 3;
    public static final int DVR_SKIPPED              = 4;
    public static final int DVR_EDITTIMER            = 5;
}
