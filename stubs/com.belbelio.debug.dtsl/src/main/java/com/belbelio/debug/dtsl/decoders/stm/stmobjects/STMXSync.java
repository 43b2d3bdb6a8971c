/* Stand-in for the maker's DTSL STM decoder (not served): an XSYNC packet and its ID. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMXSync extends STMObject
{
    private final byte mXsyncID;

    public STMXSync(byte xsyncID, STMTimestamp timestamp)
    {
        super(timestamp);
        mXsyncID = xsyncID;
    }

    public byte getXsyncID()
    {
        return mXsyncID;
    }
}
