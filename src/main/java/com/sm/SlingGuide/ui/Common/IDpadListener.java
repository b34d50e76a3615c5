package com.sm.SlingGuide.ui.Common;

//
// Interface common for all the SlingGuide screens - Dpad LEFT, RIGHT, UP, DOWN and OK key handling
//
public interface IDpadListener
{
	public final static int LEFT  = 0;
	public final static int UP    = 1;
	public final static int RIGHT = 2;
	public final static int DOWN  = 3;
	public final static int OK    = 4;
	
	/**
	 * iAction is one of the constants above, from LEFT (0) to OK (4).
	 */
	public void onDpadClick(int iAction);
}
