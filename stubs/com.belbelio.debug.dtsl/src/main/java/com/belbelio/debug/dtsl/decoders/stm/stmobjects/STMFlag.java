/* Stand-in for the maker's DTSL STM decoder (not served): a FLAG packet. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMFlag extends STMObject
{
    public STMFlag(STMTimestamp timestamp)
    {
        super(timestamp);
    }
}
