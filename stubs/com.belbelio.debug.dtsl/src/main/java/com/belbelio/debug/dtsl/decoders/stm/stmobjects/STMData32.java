/* Stand-in for the maker's DTSL STM decoder (not served): 32-bit (64-bit data as two, low half first) data. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMData32 extends STMData
{
    public STMData32(STMSource source, boolean hasMarker, STMTimestamp timestamp, long[] values)
    {
        super(source, hasMarker, timestamp, values);
    }

    public int[] getData()
    {
        return ints();
    }
}
