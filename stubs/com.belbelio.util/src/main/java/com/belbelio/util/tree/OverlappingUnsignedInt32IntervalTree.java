/* Stand-in for the maker's utility library (not served): values keyed by possibly overlapping
 * intervals [start, end) of unsigned 32-bit numbers. */
package com.belbelio.util.tree;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OverlappingUnsignedInt32IntervalTree<T>
{
    private record Interval<T>(int end, T value)
    {
    }

    // Intervals by start, in unsigned order.
    private final TreeMap<Integer, List<Interval<T>>> mByStart = new TreeMap<Integer, List<Interval<T>>>(Integer::compareUnsigned);

    public void add(int start, int end, T value)
    {
        mByStart.computeIfAbsent(start, k -> new ArrayList<Interval<T>>()).add(new Interval<T>(end, value));
    }

    /**
     * The values of every interval holding the point.
     */
    public Set<T> find(int point)
    {
        Set<T> found = new LinkedHashSet<T>();
        for (Map.Entry<Integer, List<Interval<T>>> entry : mByStart.headMap(point, true).entrySet())
        {
            for (Interval<T> interval : entry.getValue())
            {
                if (Integer.compareUnsigned(point, interval.end()) < 0)
                {
                    found.add(interval.value());
                }
            }
        }
        return found;
    }
}
