/* Stand-in for the maker's DTSL STM decoder (not served): a decoded STPv2 packet (or run of data packets). */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMObject
{
    private final STMTimestamp mTimestamp;

    public STMObject(STMTimestamp timestamp)
    {
        mTimestamp = timestamp;
    }

    /** The packet's own timestamp, or null if it has none. */
    public STMTimestamp getTimestamp()
    {
        return mTimestamp;
    }
}
