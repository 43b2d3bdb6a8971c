package com.belbelio.debugger.events.itm;

/**
 * A representation of an event counter packet, used in a data trace
 */
public class EventCounterPacket extends DataTracePacket {

    private int mFlags;

    /**
     * Create a new event counter packet
     * 
     * @param flags
     *            the counter wrap flags
     */
    public EventCounterPacket(int flags) {
        // Flag bits are 5 Cyc, 4 Fold, 3 LSU, 2 Sleep, 1 Exc and 0 CPI. For example, flags 0x21
        // report Cyc and CPI wrapped.
        mFlags = flags;
    }

    /**
     * @return true if Cycle counter wrapped
     */
    public boolean isCyc() {
        return bit(5, mFlags);
    }

    /**
     * @return true if folded-instruction counter wrapped
     */
    public boolean isFold() {
        return bit(4, mFlags);
    }

    /**
     * @return true if Load-store unit counter wrapped
     */
    public boolean isLSU() {
        return bit(3, mFlags);
    }

    /**
     * @return true if Sleep counter wrapped
     */
    public boolean isSleep() {
        return bit(2, mFlags);
    }

    /**
     * @return true if Exception overhead counter wrapped
     */
    public boolean isExc() {
        return bit(1, mFlags);
    }

    /**
     * @return true if CPI counter wrapped
     */
    public boolean isCPI() {
        return bit(0, mFlags);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Event Counter: ");
        if (isCyc()) {
            builder.append("Cyc ");
        }
        if (isFold()) {
            builder.append("Fold ");
        }
        if (isLSU()) {
            builder.append("LSU ");
        }
        if (isSleep()) {
            builder.append("Sleep ");
        }
        if (isExc()) {
            builder.append("Exc ");
        }
        if (isCPI()) {
            builder.append("CPI ");
        }
        // Each name ends in a space, so this gives "Event Counter: Cyc CPI  wrapped". With no bits
        // set it gives "Event Counter:  wrapped".
        builder.append(" wrapped");
        return builder.toString();
    }

    /**
     * Test if this is the set bit @param bit
     * 
     * @param bit
     *            the counter
     * @param num
     *            the flags
     * @return true if the bit is set
     */
    protected final static boolean bit(int bit, int num) {
        // The bit should be in 0-31; Java masks the shift count, so 32 would test bit 0 again.
        if ((num & (1 << bit)) != 0) {
            return true;
        }
        return false;
    }
}
