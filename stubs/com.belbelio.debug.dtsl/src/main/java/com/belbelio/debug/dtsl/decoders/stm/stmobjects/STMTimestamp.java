/* Stand-in for the maker's DTSL STM decoder (not served): the timestamp of an STM object. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

public class STMTimestamp
{
    private final long mTime;

    public STMTimestamp(long time)
    {
        mTime = time;
    }

    public long getTime()
    {
        return mTime;
    }

    @Override
    public String toString()
    {
        return Long.toString(mTime);
    }
}
