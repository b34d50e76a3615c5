package com.sm.SlingGuide.Common;

/**
 * Ordinals follow declaration order: EUserPreference 0, EProgramTitle 1, EProgramDate 2.
 */
public enum ProgramSortOptions {

	EUserPreference,	/**< Sort programs by user preference */
	EProgramTitle      ,/**< Sort programs by Title */
	EProgramDate       ,/**< Sort programs by Date */
}
