/* Stand-in for the maker's DTSL STM decoder (not served): a USER packet. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMUser extends STMObject
{
    public STMUser(STMTimestamp timestamp)
    {
        super(timestamp);
    }
}
