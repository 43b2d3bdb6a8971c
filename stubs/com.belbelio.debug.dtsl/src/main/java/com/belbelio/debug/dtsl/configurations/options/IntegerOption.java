/* Stand-in for the maker's DTSL device-access layer (not served): a whole number in a range. */
package com.belbelio.debug.dtsl.configurations.options;

import java.util.List;

public class IntegerOption extends Option
{
    private final long mMinimum;
    private final long mMaximum;

    public IntegerOption(String name, String displayName, String description, long defaultValue, long minimum,
            long maximum, boolean dynamic)
    {
        super(Type.INTEGER, name, displayName, description, Long.toString(defaultValue), dynamic, List.of());
        mMinimum = minimum;
        mMaximum = maximum;
    }

    public long getMinimumValue()
    {
        return mMinimum;
    }

    public long getMaximumValue()
    {
        return mMaximum;
    }
}
