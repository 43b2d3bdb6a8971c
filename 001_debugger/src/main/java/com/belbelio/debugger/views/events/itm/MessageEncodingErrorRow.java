/*
 * Adapts a MessageEncodingError into an event table row, showing its port as the channel, its text
 * as the data and its own timestamp. Master and size are always null, so those cells stay empty.
 */
package com.belbelio.debugger.views.events.itm;

import com.belbelio.debugger.events.itm.MessageEncodingError;
import com.belbelio.debugger.views.events.IEventRow;

/**
 * Event row for an ITM message encoding error
 */
public class MessageEncodingErrorRow implements IEventRow {

    private MessageEncodingError mError;

    /**
     * Constructor
     * 
     * @param error
     *            the encoding error
     */
    public MessageEncodingErrorRow(MessageEncodingError error) {
        mError = error;
    }

    public String getMaster() {
        return null;
    }

    public String getChannel() {
        // The port is converted directly, with no check for negative values.
        return Integer.toString(mError.getPort());
    }

    public String getSize() {
        return null;
    }

    public String getData() {
        return mError.getMessageAsText();
    }

    public long getTimestamp() {
        return mError.getTimestamp();
    }

    public Object getObject() {
        return mError;
    }
}
