/* Stand-in for the maker's UI toolkit (not served): a map that drops its least recently used entries over a limit. */
package com.belbelio.eclipse.toolkit.collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LRUCache<T, U>
{
    private final Map<T, U> mMap;

    public LRUCache(int limit)
    {
        mMap = new LinkedHashMap<T, U>(16, 0.75f, true)
        {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<T, U> eldest)
            {
                return size() > limit;
            }
        };
    }

    public synchronized U get(T key)
    {
        return mMap.get(key);
    }

    public synchronized void put(T key, U value)
    {
        mMap.put(key, value);
    }

    public synchronized void remove(T key)
    {
        mMap.remove(key);
    }

    public synchronized boolean isEmpty()
    {
        return mMap.isEmpty();
    }

    /** A copy of the entries, least recently used first. */
    public synchronized List<Map.Entry<T, U>> entrySet()
    {
        List<Map.Entry<T, U>> entries = new ArrayList<>();
        for (Map.Entry<T, U> entry : mMap.entrySet())
            entries.add(Map.entry(entry.getKey(), entry.getValue()));
        return entries;
    }
}
