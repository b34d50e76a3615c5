package com.sm.SlingGuide.Common;

/**
 * Filter codes run from 0 to 4 with no gaps.
 */
public interface SGTimeFilters 
{
	int NOW     = 0;  // Now
	int TODAY   = 1;  // Today
	int LATER   = 2;  // Later
	int DVR     = 3;  // On DVR
	int ANYTIME = 4; 
}
