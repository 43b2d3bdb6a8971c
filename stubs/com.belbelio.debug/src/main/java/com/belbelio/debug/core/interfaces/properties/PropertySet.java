/* Stand-in for the debugger engine's property sets (not served): values by key. */
package com.belbelio.debug.core.interfaces.properties;

import com.belbelio.debug.core.interfaces.engine.DebugException;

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

    /** @return the value of key, or fallback when it is not set or has another type */
    public <T> T get(PropertyKey<T> key, Class<T> type, T fallback)
    {
        Object value = getProperty(key);
        return type.isInstance(value) ? type.cast(value) : fallback;
    }

    /** @throws DebugException never; for the callers that expect it */
    protected void check() throws DebugException
    {
    }
}
