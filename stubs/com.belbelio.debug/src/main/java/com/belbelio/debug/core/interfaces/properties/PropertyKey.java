/* Stand-in for the debugger engine's property key (not served): a named key of a property set. */
package com.belbelio.debug.core.interfaces.properties;

public final class PropertyKey<T>
{
    private final String mName;

    public PropertyKey(String name)
    {
        mName = name;
    }

    public String getName()
    {
        return mName;
    }

    @Override
    public String toString()
    {
        return mName;
    }
}
