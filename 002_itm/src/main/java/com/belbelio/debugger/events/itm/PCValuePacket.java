/*
 * Data packet whose toString shows its data as a hex program-counter value, together with the
 * comparator number.
 */
package com.belbelio.debugger.events.itm;

public class PCValuePacket extends DataPacket {
    public PCValuePacket(int offset, int comparator) {
        super(offset, comparator);
    }
    @Override
    public String toString() {
        return "PC Value: 0x" + Integer.toHexString(getData()) + ", comparator=" + getComparator();
    }

}
