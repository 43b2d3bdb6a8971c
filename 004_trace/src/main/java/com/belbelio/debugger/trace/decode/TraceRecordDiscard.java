package com.belbelio.debugger.trace.decode;

/**
 * Class for discard record.
 */
public class TraceRecordDiscard extends TraceInfoRecord {
    /**
     * This adds no state or overrides and passes the text straight to TraceInfoRecord.
     */
    public TraceRecordDiscard(String text) {
        super(text);
    }
}
