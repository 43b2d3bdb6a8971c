/* Stand-in for the maker's DTSL STM decoder (not served): 16-bit data. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMData16 extends STMData
{
    public STMData16(STMSource source, boolean hasMarker, STMTimestamp timestamp, long[] values)
    {
        super(source, hasMarker, timestamp, values);
    }

    public int[] getData()
    {
        return ints();
    }
}
