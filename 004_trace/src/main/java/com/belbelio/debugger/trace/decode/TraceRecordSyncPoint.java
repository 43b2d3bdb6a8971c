package com.belbelio.debugger.trace.decode;

/**
 * Class for sync point record.
 */
public class TraceRecordSyncPoint extends TraceRecord {
    private final long mLocation;

    public TraceRecordSyncPoint(long location) {
        mLocation = location;
    }

    /*
     * Get the complete text.
     *
     * @return Trace record text.
     */
    @Override
    public String getText() {
        // The text is rebuilt on each call, with the title, a space, then the location, and
        // copyText and toString return the same.
        return TraceRecordSyncPoint_LS.RECORD_TYPE_TITLE + " " + mLocation;
    }

    @Override
    public boolean hasIndex() {
        // Sync points carry no index, which hasIndex reports as false.
        return false;
    }

    @Override
    public String copyText() {
        return getText();
    }

    @Override
    public String getRecordTypeString() {
        return TraceRecordSyncPoint_LS.RECORD_TYPE_TITLE;
    }

    /*
     * Get the location of this sync point.
     *
     * @return The position.
     */
    public long getLocation() {
        return mLocation;
    }

    @Override
    public String toString() {
        return getText();
    }
}
