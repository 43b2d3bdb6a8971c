/*
 * Defines the four ITM table columns, each with a localized header and tooltip from ITMColumn_LS,
 * a default width, a minimum width and a centered flag, all exposed through plain getters.
 */
package com.belbelio.debugger.views.events.itm;

/**
 * Columns in the ITM table
 */
public enum ITMColumn {
	PORT(ITMColumn_LS.PORT_TEXT, ITMColumn_LS.PORT_TOOLTIP, 35, 0, false),
	TIMESTAMP(ITMColumn_LS.TIMESTAMP_TEXT, ITMColumn_LS.TIMESTAMP_TOOLTIP, 75, 0, false),
	SIZE(ITMColumn_LS.SIZE_TEXT, ITMColumn_LS.SIZE_TOOLTIP, 50, 0, false),
	/**
	 * Arguments are name, tooltip, default width, minimum width and centered; only DATA sets a
	 * minimum width and centering.
	 */
	DATA(ITMColumn_LS.DATA_TEXT, ITMColumn_LS.DATA_TOOLTIP, 600, 120, true);

	private String mName;
	private String mToolTip;
	private int mDefaultSize;
	private boolean mCentered;
	private int mMinimumWidth;

	ITMColumn(String name, String tooltip, int defaultSize, int minWidth, boolean centered) {
		mName = name;
		mToolTip = tooltip;
		mDefaultSize = defaultSize;
		mCentered = centered;
		mMinimumWidth = minWidth;
	}

	public String getName() {
		return mName;
	}
	
	public String getToolTip() {
		return mToolTip;
	}
	
	public int getDefaultSize() {
		return mDefaultSize;
	}
	
	public boolean getCentered() {
		return mCentered;
	}
	
	public int getMinimumWidth() {
		return mMinimumWidth;
	}
}
