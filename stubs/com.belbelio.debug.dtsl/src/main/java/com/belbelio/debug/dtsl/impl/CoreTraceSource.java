/* Stand-in for the maker's DTSL device-access layer (not served): the trace macrocell of a core. Settings besides those of TraceSource: major, minor,
 * thumb2, context_id_size (0, 8, 16 or 32 bits; 0 = none), context_ids, cycle_accurate (None if the macrocell has
 * no cycle-accurate mode), timestamps (None if it has no timestamps), timestamp_encoding (NATURAL, GRAY),
 * timestamp_bits (48, 64), security, virtualization and comparators: how many address comparators it has for trace
 * ranges, start and stop points and triggers. */
package com.belbelio.debug.dtsl.impl;

import com.belbelio.debug.dtsl.DTSLException;
import com.belbelio.debug.dtsl.IARMCoreTraceSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CoreTraceSource extends TraceSource implements IARMCoreTraceSource
{
    private static final int RANGE = 0;
    private static final int START = 1;
    private static final int STOP = 2;
    private static final int TRIGGER = 3;

    /** The addresses set on each kind of comparator, by ID. */
    private final List<Map<Integer, long[]>> mComparators = new ArrayList<Map<Integer, long[]>>();
    private int mNextID = 1;

    CoreTraceSource(Map<String, String> settings)
    {
        super(settings);
        for (int kind = RANGE; kind <= TRIGGER; kind++)
            mComparators.add(new TreeMap<Integer, long[]>());
    }

    private boolean has(String key)
    {
        return !"None".equals(setting(key, "None"));
    }

    @Override
    public int getMajorVersion()
    {
        return number("major", 4);
    }

    @Override
    public int getMinorVersion()
    {
        return number("minor", 0);
    }

    @Override
    public boolean hasContextIDs()
    {
        return getContextIDSize() != ContextIDSize.NONE;
    }

    @Override
    public boolean contextIDsEnabled()
    {
        return hasContextIDs() && flag("context_ids", true);
    }

    @Override
    public ContextIDSize getContextIDSize()
    {
        switch (number("context_id_size", 0))
        {
        case 8:
            return ContextIDSize.BITS_7_0;
        case 16:
            return ContextIDSize.BITS_15_0;
        case 32:
            return ContextIDSize.BITS_31_0;
        default:
            return ContextIDSize.NONE;
        }
    }

    @Override
    public boolean has32bitThumb()
    {
        return flag("thumb2", true);
    }

    @Override
    public boolean hasCycleAccurate()
    {
        return has("cycle_accurate");
    }

    @Override
    public boolean isCycleAccurate()
    {
        return flag("cycle_accurate", false);
    }

    @Override
    public boolean hasSecurityExtensions()
    {
        return flag("security", false);
    }

    @Override
    public boolean hasTimestamping()
    {
        return has("timestamps");
    }

    @Override
    public boolean timestampingEnabled()
    {
        return flag("timestamps", false);
    }

    @Override
    public TimestampEncoding getTimestampEncoding()
    {
        return TimestampEncoding.valueOf(setting("timestamp_encoding", "NATURAL"));
    }

    @Override
    public TimestampSize getTimestampSize()
    {
        return number("timestamp_bits", 64) == 48 ? TimestampSize.BITS_48 : TimestampSize.BITS_64;
    }

    @Override
    public boolean hasVirtualization()
    {
        return has("virtualization");
    }

    @Override
    public boolean virtualizationEnabled()
    {
        return flag("virtualization", false);
    }

    private boolean hasComparators()
    {
        return number("comparators", 0) > 0;
    }

    private int add(int kind, long... addresses) throws DTSLException
    {
        int used = 0;
        for (Map<Integer, long[]> m : mComparators)
            used += m.size();
        if (used >= number("comparators", 0))
            throw new DTSLException(getName() + ": all " + number("comparators", 0) + " address comparators are in use");
        int id = mNextID++;
        mComparators.get(kind).put(id, addresses);
        return id;
    }

    private long[] get(int kind, int id) throws DTSLException
    {
        long[] addresses = mComparators.get(kind).get(id);
        if (addresses == null)
            throw new DTSLException(getName() + ": no comparator " + id);
        return addresses;
    }

    private void clear(int kind, int id) throws DTSLException
    {
        get(kind, id);
        mComparators.get(kind).remove(id);
    }

    private Collection<Integer> ids(int kind)
    {
        return new ArrayList<Integer>(mComparators.get(kind).keySet());
    }

    @Override
    public boolean hasTraceRanges()
    {
        return hasComparators();
    }

    @Override
    public Collection<Integer> getTraceRangeIDs()
    {
        return ids(RANGE);
    }

    @Override
    public int addTraceRange(long start, long end) throws DTSLException
    {
        return add(RANGE, start, end);
    }

    @Override
    public long getTraceRangeStart(int id) throws DTSLException
    {
        return get(RANGE, id)[0];
    }

    @Override
    public long getTraceRangeEnd(int id) throws DTSLException
    {
        return get(RANGE, id)[1];
    }

    @Override
    public void clearTraceRange(int id) throws DTSLException
    {
        clear(RANGE, id);
    }

    @Override
    public boolean hasTraceStartPoints()
    {
        return hasComparators();
    }

    @Override
    public Collection<Integer> getTraceStartPointIDs()
    {
        return ids(START);
    }

    @Override
    public int addTraceStartPoint(long address) throws DTSLException
    {
        return add(START, address);
    }

    @Override
    public long getTraceStartPoint(int id) throws DTSLException
    {
        return get(START, id)[0];
    }

    @Override
    public void clearTraceStartPoint(int id) throws DTSLException
    {
        clear(START, id);
    }

    @Override
    public void clearAllTraceStartPoints()
    {
        mComparators.get(START).clear();
    }

    @Override
    public boolean hasTraceStopPoints()
    {
        return hasComparators();
    }

    @Override
    public Collection<Integer> getTraceStopPointIDs()
    {
        return ids(STOP);
    }

    @Override
    public int addTraceStopPoint(long address) throws DTSLException
    {
        return add(STOP, address);
    }

    @Override
    public long getTraceStopPoint(int id) throws DTSLException
    {
        return get(STOP, id)[0];
    }

    @Override
    public void clearTraceStopPoint(int id) throws DTSLException
    {
        clear(STOP, id);
    }

    @Override
    public void clearAllTraceStopPoints()
    {
        mComparators.get(STOP).clear();
    }

    @Override
    public boolean hasTriggers()
    {
        return hasComparators();
    }

    @Override
    public Collection<Integer> getTriggerIDs()
    {
        return ids(TRIGGER);
    }

    @Override
    public int addTriggerAddress(long address) throws DTSLException
    {
        return add(TRIGGER, address);
    }

    /** The address of the first trigger set. */
    @Override
    public long getTriggerAddress() throws DTSLException
    {
        for (long[] addresses : mComparators.get(TRIGGER).values())
            return addresses[0];
        throw new DTSLException(getName() + ": no trigger is set");
    }

    @Override
    public long getTriggerAddress(int id) throws DTSLException
    {
        return get(TRIGGER, id)[0];
    }

    @Override
    public void clearTrigger(int id) throws DTSLException
    {
        clear(TRIGGER, id);
    }

    @Override
    public void clearAllTriggers()
    {
        mComparators.get(TRIGGER).clear();
    }
}
