/*
 * Integer identifiers for engine requests, numbered 0 through 41 with no gaps or repeats, so each
 * value names exactly one request. Because the values are plain ints, any int can be passed where
 * a request id is expected, and the compiler will not reject an unlisted number.
 */
package com.sm.SlingGuide.Common;

public interface SGRequestID 
{
	/**
	 * Numbering starts at 0 here, while SGRemoteKeys starts at 1, so the two sets of codes overlap
	 * and must not be mixed.
	 */
	int SG_INITIALIZE_ENGINE             =  0;
	int SG_SAC_LOGIN                     =  1;
	int SG_GET_RECEIVER_LIST             =  2;
	int SG_SET_ACTIVE_RECEIVER           =  3;
	int SG_FETCH_GRID_DETAILS            =  4;
	int SG_GET_PROGRAM_DETAILS           =  5;
	int SG_GET_FILTER_LIST               =  6;
	int SG_GET_SCHEDULED_RECORDINGS      =  7;
	int SG_GET_TIMERS                    =  8;
	int SG_GET_CONFLICTS                 =  9;
	int SG_GET_SKIPPED_PROGRAMS          = 10;
	int SG_SKIP_SCHEDULED_RECORDING      = 11;
	int SG_GET_RECORDINGS                = 12;
	int SG_GET_NOW_PROGRAM_LISTING       = 13;
	int SG_PROGRAM_WATCH                 = 14;
	int SG_GET_PROGRAM_LISTING           = 15;
	int SG_PROGRAM_DELETE                = 16;
	int SG_PROGRAM_RECORD                = 17;
	int SG_GET_TIMER_DETAILS			 = 18;
	int SG_DELETE_TIMER					 = 19;
	int SG_GET_TIMER_PRIORITIES          = 20;
	int SG_RESTORE_TIMER                 = 21;
	int SG_UPDATE_TIMER		             = 22;
	int SG_GET_CONFLICTED_PROGRAMS       = 23;
	int SG_SEARCH                        = 24;
	int SG_GET_EPISODES                  = 25;
	int SG_SKIP_SCHEDULED                = 26;
	int SG_EDIT_FILTERS                  = 27;
	int SG_GET_MASTER_LIST               = 28;
	int SG_SHOW_PROGRAM_DETAILS          = 29;
	int SG_DEFAULT_RECEIVER_CHANGED      = 30;
	int SG_GET_SAT_TIMER_STATUS          = 31;
	int SG_GET_RECPROGRAM_LIST           = 32;
	int SG_REMOTE_KEY                    = 33;
	int SG_GET_PROGRAM_SHOWINGS          = 34;
	int SG_SAC_LOGOUT                    = 35;
	int SG_LOGIN                         = 36;
	int	SG_INITIALIZE_WITH_TICKET	     = 37;
	int SG_LOG_STREAM                    = 38;
	int SG_ACTIVATE_ROSE_STANDBY         = 39;
	int SG_LIVE_INFO                     = 40;
	/**
	 * Highest id is 41; a new request would take 42 to keep every id distinct.
	 */
	int SG_ROSE_ASYNC_CONFIRM			 = 41;
}
