package com.belbelio.debugger.trace.decode;

import java.util.ArrayList;

/*
 *  Represents a P0Key.
 */
public class TraceRecordP0Key extends TraceMessageRecord {
    private final int mP0Key;
    private boolean mCanceled = false;
    ArrayList<TraceRecord> mDataRecords = null;
    private boolean mDiscard = false;
    int mDataAddressCount = 0;

    /**
     * No separator is inserted, so any spacing must come from the P0KEY_TEXT and CANCELED resource
     * strings.
     */
    private static String makeText(int p0Key, boolean canceled) {
        String value = TraceRecordP0Key_LS.P0KEY_TEXT + p0Key;
        if (canceled) {
            value += TraceRecordP0Key_LS.CANCELED;
        }
        return value;
    }

    public TraceRecordP0Key(int p0Key) {
        super(makeText(p0Key, false));
        mP0Key = p0Key;
    }

    @Override
    public boolean hasIndex() {
        return false;
    }

    /*
     * Get the message type.
     */
    @Override
    public MessageType getMessageType() {
        return MessageType.DATA_TRACE;
    }

    /*
     * Get the record type title.
     */
    @Override
    public String getRecordTypeString() {
        return TraceRecordP0Key_LS.RECORD_TYPE_TITLE;
    }

    /*
     * Check P0Key is canceled or not.
     */
    public boolean isCanceled() {
        return mCanceled;
    }

    /*
     * Set canceled.
     */
    public void setCanceled(boolean canceled) {
        mCanceled = canceled;
        // The text is rebuilt so the displayed message always matches the canceled flag.
        setMessageText(makeText(mP0Key, mCanceled));
    }

    /*
     * Get the current P0key.
     */
    public int getP0Key() {
        return mP0Key;
    }

    /*
     * Add a data trace record to the list.
     *
     * @param dataTraceRecord
     *            Data trace record.
     */
    public void addDataRecord(TraceRecord dataTraceRecord) {
        // The count is raised before the check, so the second DataAddress itself is dropped.
        if (dataTraceRecord instanceof TraceRecordDataTrace.DataAddress) {
            mDataAddressCount++;
        }
        // Once two addresses have been seen, every later record of any type is dropped, so at most
        // one DataAddress is kept.
        if (mDataAddressCount >= 2) {
            // We already have 2 addresses so discard this one
            return;
        }
        if (mDataRecords == null) {
            mDataRecords = new ArrayList<>();
        }
        mDataRecords.add(dataTraceRecord);
    }

    /*
     * Get data trace list.
     */
    public ArrayList<TraceRecord> getDataRecords() {
        // This returns null if nothing was ever added, and otherwise the live list rather than a
        // copy.
        return mDataRecords;
    }

    public boolean isDiscard() {
        return mDiscard;
    }

    public void setDiscard(boolean discard) {
        mDiscard = discard;
    }
}
