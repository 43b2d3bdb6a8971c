package com.belbelio.debugger.trace.decode;

/**
 * Class for regressive timestamp record.
 */
public class TraceRecordRegressiveTimestamp extends TraceMessageRecord {
    private long mTimestamp;

    /*
     * Constructor
     *
     * @param timestamp Trace timestamp.
     */
    public TraceRecordRegressiveTimestamp(long timestamp) {
        // The text is the TIMESTAMP resource, a space, then the value in decimal.
        super(TraceRecordRegressiveTimestamp_LS.TIMESTAMP + " " + timestamp);
        mTimestamp = timestamp;
    }

    /*
     * Get the message type.
     */
    @Override
    public MessageType getMessageType() {
        return MessageType.REGRESSIVE_TIMESTAMP;
    }

    /*
     * Get the record type title.
     */
    @Override
    public String getRecordTypeString() {
        return TraceRecordRegressiveTimestamp_LS.RECORD_TYPE_TITLE;
    }

    /*
     * Get timestamp value as long.
     */
    public long getTimestamp() {
        return mTimestamp;
    }
}
