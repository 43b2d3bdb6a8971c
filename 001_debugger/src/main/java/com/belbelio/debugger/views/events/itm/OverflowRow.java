/*
 * Adapts an OverflowMessage into an event table row carrying only its text and timestamp.
 * ITMTextRenderer detects this row type by instanceof and draws it in dark yellow.
 */
package com.belbelio.debugger.views.events.itm;

import com.belbelio.debugger.events.itm.OverflowMessage;
import com.belbelio.debugger.views.events.IEventRow;

/**
 * Event row for an SWO data overflow
 */
public class OverflowRow implements IEventRow {

    private OverflowMessage mOverflow;

    /**
     * Constructor
     * 
     * @param overflow
     *            the overflow message
     */
    public OverflowRow(OverflowMessage overflow) {
        mOverflow = overflow;
    }

    public String getMaster() {
        return null;
    }

    /**
     * No channel, so the PORT cell and its tooltip come out empty.
     */
    public String getChannel() {
        return null;
    }

    public String getSize() {
        return null;
    }

    public String getData() {
        return mOverflow.getMessageAsText();
    }

    public long getTimestamp() {
        return mOverflow.getTimestamp();
    }
    public Object getObject() {
        return mOverflow;
    }

}
