/* Stand-in for the maker's DTSL STM decoder (not served): 8-bit data. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMData8 extends STMData
{
    public STMData8(STMSource source, boolean hasMarker, STMTimestamp timestamp, long[] values)
    {
        super(source, hasMarker, timestamp, values);
    }

    public byte[] getData()
    {
        return bytes();
    }
}
