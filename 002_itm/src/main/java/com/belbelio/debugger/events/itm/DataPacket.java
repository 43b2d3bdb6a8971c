package com.belbelio.debugger.events.itm;

/**
 * 
 * The abstract base class of all Data packets
 * 
 */
abstract public class DataPacket extends DataTracePacket {
    private int mData;
    private int mComparator;

    /**
     * Create a new Data packet
     * 
     * @param data
     *            the data
     * @param comparator
     *            the comparator
     */
    public DataPacket(int data, int comparator) {
        // Both values are stored as given, with no range check on either the data or the
        // comparator number.
        mData = data;
        mComparator = comparator;
    }

    /**
     * @return the data
     */
    public int getData() {
        return mData;
    }

    /**
     * @return the comparator
     */
    public int getComparator() {
        return mComparator;
    }

}
