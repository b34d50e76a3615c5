/*
 * Enumerates four DVR event categories: scheduled recordings, skipped programs, conflicts and
 * history.
 */
package com.sm.SlingGuide.Common;

public enum DVREventCategory {
    EScheduledRecordings,
    ESkippedPrograms,
    EDVRConflicts,
    EDVRHistory,
}
