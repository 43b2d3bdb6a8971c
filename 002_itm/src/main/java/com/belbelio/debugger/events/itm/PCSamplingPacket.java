/*
 * Data trace packet with an optional sampled program counter; when no value is set, toString
 * reports "PC Sleep".
 */
package com.belbelio.debugger.events.itm;

public class PCSamplingPacket extends DataTracePacket {

    private Long mPC = null;

    public PCSamplingPacket() {
    }

    public PCSamplingPacket(long pc) {
        mPC = pc;
    }

    @Override
    public String toString() {
        if (mPC == null) {
            return "PC Sleep";
        } else {
            // Only the low 32 bits are shown: 0x100000010 prints as "0x10".
            return "PC Sampling: 0x" + Integer.toHexString(mPC.intValue());
        }
    }

    public Long getPC() {
        return mPC;
    }
}
