/*
 * Defines the six columns of the STM event table, each with localized header text and tooltip from
 * STMColumn_LS, a default width, a minimum width and a centered flag. The renderer matches column
 * ids against ordinals, so reordering these constants changes what each column shows.
 */
package com.belbelio.debugger.views.events.stm;

public enum STMColumn {

	MASTER		(STMColumn_LS.MASTER_TEXT,		STMColumn_LS.MASTER_TOOLTIP,	45,		0, false),
	CHANNEL		(STMColumn_LS.CHANNEL_TEXT,		STMColumn_LS.CHANNEL_TOOLTIP,	50,		0, false),
	TIMESTAMP	(STMColumn_LS.TIMESTAMP_TEXT,	STMColumn_LS.TIMESTAMP_TOOLTIP,	65,		0, false),
	SIZE		(STMColumn_LS.SIZE_TEXT,		STMColumn_LS.SIZE_TOOLTIP,		50,		0, false),
	/**
	 * ICON has no header text, only a tooltip.
	 */
	ICON		(null,							STMColumn_LS.ICON_TOOLTIP,		18,		0, false),
	/**
	 * DATA alone sets a minimum width and the centered flag.
	 */
	DATA		(STMColumn_LS.DATA_TEXT,		STMColumn_LS.DATA_TOOLTIP,		600,	120, true);

	private String	mName;
	private String	mToolTip;
	private int		mDefaultSize;
	private boolean	mCentered;
	private int		mMinimumWidth;

    STMColumn(String name, String tooltip, int defaultSize, int minWidth, boolean centered) {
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
