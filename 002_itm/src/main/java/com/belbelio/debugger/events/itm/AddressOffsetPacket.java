package com.belbelio.debugger.events.itm;

/**
 * A representation of an address offset packet, used in a data trace
 */
public class AddressOffsetPacket extends DataPacket {

    /**
     * Create a new address offset packet
     * 
     * @param data
     *            the new data value
     * @param comparator
     *            the comparator number
     */
    public AddressOffsetPacket(int data, int comparator) {
        super(data, comparator);
    }

    @Override
    public String toString() {
        // The data is printed as unsigned hex, so a negative value such as -1 shows as ffffffff.
        return "Address Offset: 0x" + Integer.toHexString(getData()) + ", comparator=" + getComparator();
    }
}
