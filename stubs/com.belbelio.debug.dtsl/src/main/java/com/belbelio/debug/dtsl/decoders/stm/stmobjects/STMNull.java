/* Stand-in for the maker's DTSL STM decoder (not served): a NULL packet. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMNull extends STMObject
{
    public STMNull(STMTimestamp timestamp)
    {
        super(timestamp);
    }
}
