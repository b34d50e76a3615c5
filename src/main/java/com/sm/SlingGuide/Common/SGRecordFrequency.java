/*
 * Seven recording frequency choices, from one-time through daily and episode-based options.
 */
package com.sm.SlingGuide.Common;

public enum SGRecordFrequency
{
	EOneTime,
	ESameWeekDay,
	EMondayToFriday,
	EEveryDay,
	ESingleEpisode,
	EAllEpisodes,
	ENewEpisodes
}
