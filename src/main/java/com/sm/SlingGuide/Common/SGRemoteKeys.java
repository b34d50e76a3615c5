/*
 * Integer codes for remote-control keys, numbered consecutively from 1 to 35 with no repeats.
 */
package com.sm.SlingGuide.Common;

public interface SGRemoteKeys 
{
	/**
	 * Digit codes run from 1 to 10, so digit d maps to d + 1 and no key uses 0.
	 */
	int	SG_REMOTE_KEY_0 		=  1;
	int	SG_REMOTE_KEY_1 		=  2;
	int	SG_REMOTE_KEY_2 		=  3;
	int	SG_REMOTE_KEY_3 		=  4;
	int	SG_REMOTE_KEY_4 		=  5;
	int	SG_REMOTE_KEY_5 		=  6;
	int	SG_REMOTE_KEY_6 		=  7;
	int	SG_REMOTE_KEY_7 		=  8;
	int	SG_REMOTE_KEY_8 		=  9;
	int	SG_REMOTE_KEY_9 		= 10;
	int	SG_REMOTE_KEY_STAR      = 11;
	int	SG_REMOTE_KEY_POUND     = 12;
	int	SG_REMOTE_KEY_UP        = 13;
	int	SG_REMOTE_KEY_DOWN      = 14;
	int	SG_REMOTE_KEY_LEFT      = 15;
	int	SG_REMOTE_KEY_RIGHT     = 16;
	int	SG_REMOTE_KEY_ENTER     = 17;
	int	SG_REMOTE_KEY_CANCEL    = 18;
	int	SG_REMOTE_KEY_PGUP      = 19;
	int	SG_REMOTE_KEY_PGDN      = 20;
	int	SG_REMOTE_KEY_GUIDE     = 21;
	int	SG_REMOTE_KEY_INFO      = 22;
	int	SG_REMOTE_KEY_MENU      = 23;
	/**
	 * RECALL and VIEW continue the same numbering as the rows around them.
	 */
	int SG_REMOTE_KEY_RECALL    = 24;
	int SG_REMOTE_KEY_VIEW      = 25;
	int	SG_REMOTE_KEY_PVR       = 26;
	int	SG_REMOTE_KEY_PLAY      = 27;
	int	SG_REMOTE_KEY_PAUSE     = 28;
	int	SG_REMOTE_KEY_RECORD    = 29;
	int	SG_REMOTE_KEY_STOP      = 30;
	int	SG_REMOTE_KEY_FWD       = 31;
	int	SG_REMOTE_KEY_BACK      = 32;
	int	SG_REMOTE_KEY_SKIP_FWD  = 33;
	int	SG_REMOTE_KEY_SKIP_BACK = 34;
	/**
	 * POWER holds the highest code, 35; a new key would take 36 to keep the codes unique.
	 */
	int	SG_REMOTE_KEY_POWER     = 35;
}
