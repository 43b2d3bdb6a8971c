/* Stand-in for the maker's DTSL STM decoder (not served): 4-bit data. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMData4 extends STMData
{
    public STMData4(STMSource source, boolean hasMarker, STMTimestamp timestamp, long[] values)
    {
        super(source, hasMarker, timestamp, values);
    }

    public byte[] getData()
    {
        return bytes();
    }
}
