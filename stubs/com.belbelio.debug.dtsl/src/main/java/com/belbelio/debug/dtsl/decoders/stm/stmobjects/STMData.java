/* Stand-in for the maker's DTSL STM decoder (not served): data written to one channel: the values of a run of data packets of one size. */
package com.belbelio.debug.dtsl.decoders.stm.stmobjects;

import java.util.Arrays;

public class STMData extends STMObject
{
    private final STMSource mSource;
    private final boolean mHasMarker;
    private final long[] mValues;

    protected STMData(STMSource source, boolean hasMarker, STMTimestamp timestamp, long[] values)
    {
        super(timestamp);
        mSource = source;
        mHasMarker = hasMarker;
        mValues = values;
    }

    public STMSource getSource()
    {
        return mSource;
    }

    /** Whether the last packet of the run was marked. */
    public boolean getHasMarker()
    {
        return mHasMarker;
    }

    protected byte[] bytes()
    {
        byte[] result = new byte[mValues.length];
        for (int i = 0; i < result.length; i++)
            result[i] = (byte) mValues[i];
        return result;
    }

    protected int[] ints()
    {
        return Arrays.stream(mValues).mapToInt(v -> (int) v).toArray();
    }
}
