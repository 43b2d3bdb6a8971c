package com.belbelio.debugger.views.events.itm;

import com.belbelio.debugger.events.itm.ParseErrorMessage;
import com.belbelio.debugger.views.events.IEventRow;

/**
 * Event row for a message parse error in the SWO stream
 */
public class ParseErrorRow implements IEventRow {

    private ParseErrorMessage mError;

    /**
     * Constructor
     * 
     * @param error
     *            the parse error message
     */
    public ParseErrorRow(ParseErrorMessage error) {
        mError = error;
    }

    public String getMaster() {
        return null;
    }

    public String getChannel() {
        // A parse error has no port or size; only its text and timestamp are shown.
        return null;
    }

    public String getSize() {
        return null;
    }

    public String getData() {
        return mError.getMessageAsText();
    }

    /**
     * The renderer draws these rows in red.
     */
    public long getTimestamp() {
        return mError.getTimestamp();
    }

    public Object getObject() {
        return mError;
    }
}
