package com.belbelio.debugger.trace.decode;

/**
 * Class for overflow record.
 */
public class TraceRecordOverflow extends TraceInfoRecord {
    /**
     * This adds no state or overrides and only forwards the text to TraceInfoRecord.
     */
    public TraceRecordOverflow(String text) {
        super(text);
    }
}
