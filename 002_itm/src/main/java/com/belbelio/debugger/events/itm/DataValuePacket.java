package com.belbelio.debugger.events.itm;

/**
 * A representation of a data value packet, used in a data trace
 */
public class DataValuePacket extends DataPacket {

    private boolean mRead;

    /**
     * Create a new data packet
     * 
     * @param data
     *            the new data value
     * @param comparator
     *            the comparator number
     * @param read
     *            true if a read, false if a write
     */
    public DataValuePacket(int data, int comparator, boolean read) {
        super(data, comparator);
        mRead = read;
    }

    @Override
    public String toString() {
        // Hex is unsigned, so a data value of -1 prints as ffffffff; the read flag alone picks the
        // word read or write.
        return "Data: 0x" + Integer.toHexString(getData()) + (mRead ? " read" : " write") + ", comparator="
                + getComparator();
    }
}
