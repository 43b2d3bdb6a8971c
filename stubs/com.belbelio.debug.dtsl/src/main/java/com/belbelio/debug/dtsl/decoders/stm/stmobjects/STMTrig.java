/* Stand-in for the maker's DTSL STM decoder (not served): a TRIG packet and its trigger ID. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMTrig extends STMObject
{
    private final byte mTrigID;

    public STMTrig(byte trigID, STMTimestamp timestamp)
    {
        super(timestamp);
        mTrigID = trigID;
    }

    public byte getTrigID()
    {
        return mTrigID;
    }
}
