/* Stand-in for the maker's UI toolkit (not served): named stopwatches for timing code. */
package com.belbelio.eclipse.toolkit.utility;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Timer
{
    private static final Map<String, Long> sStarts = new ConcurrentHashMap<>();

    private final String mName;
    private final long mNanos;

    private Timer(String name, long nanos)
    {
        mName = name;
        mNanos = nanos;
    }

    public static void start(String name)
    {
        sStarts.put(name, System.nanoTime());
    }

    /** The time since start(name), the stopwatch running on. */
    public static Timer checkpoint(String name)
    {
        Long start = sStarts.get(name);
        return new Timer(name, start == null ? 0 : System.nanoTime() - start);
    }

    /** The time since start(name); the stopwatch is removed. */
    public static Timer end(String name)
    {
        Timer timer = checkpoint(name);
        sStarts.remove(name);
        return timer;
    }

    @Override
    public String toString()
    {
        return String.format("%s: %.3f ms", mName, mNanos / 1e6); //$NON-NLS-1$
    }
}
