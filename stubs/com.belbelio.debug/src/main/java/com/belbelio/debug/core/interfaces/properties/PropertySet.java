/* Stand-in for the debugger engine's property sets (not served): values by key. */
package com.belbelio.debug.core.interfaces.properties;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropertySet
{
    private final Map<PropertyKey<?>, Object> mValues = new LinkedHashMap<>();

    public synchronized boolean contains(PropertyKey<?> key)
    {
        return mValues.containsKey(key);
    }

    public synchronized Object getProperty(PropertyKey<?> key)
    {
        return mValues.get(key);
    }

    public synchronized void setProperty(PropertyKey<?> key, Object value) throws PropertyException
    {
        mValues.put(key, value);
    }
}
