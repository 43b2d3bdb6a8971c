/*
 * Marks a trace message record as a warning, taking its type title from the locale-specific
 * strings in TraceWarningRecord_LS.
 */
package com.belbelio.debugger.trace.decode;

/**
 * Record for a warning message.
 */
public class TraceWarningRecord extends TraceMessageRecord {

    public TraceWarningRecord(String uniqueName) {
        super(uniqueName);
    }

    @Override
    public MessageType getMessageType() {
        return TraceMessageRecord.MessageType.WARNING;
    }

    @Override
    public String getRecordTypeString() {
        return TraceWarningRecord_LS.RECORD_TYPE_TITLE;
    }

}
