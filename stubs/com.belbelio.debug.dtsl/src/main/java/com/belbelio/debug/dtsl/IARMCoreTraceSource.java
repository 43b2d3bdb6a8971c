/* Stand-in for the maker's DTSL device-access layer (not served): the trace macrocell of an Arm core. */
package com.belbelio.debug.dtsl;

import java.util.Collection;

public interface IARMCoreTraceSource extends ITraceSource
{
    enum ContextIDSize
    {
        NONE, BITS_7_0, BITS_15_0, BITS_31_0
    }

    enum TimestampEncoding
    {
        NATURAL, GRAY
    }

    enum TimestampSize
    {
        BITS_48(48), BITS_64(64);

        private final int mBitSize;

        TimestampSize(int bitSize)
        {
            mBitSize = bitSize;
        }

        public int getBitSize()
        {
            return mBitSize;
        }
    }

    int getMajorVersion();

    int getMinorVersion();

    boolean hasContextIDs();

    boolean contextIDsEnabled();

    ContextIDSize getContextIDSize();

    boolean has32bitThumb();

    boolean hasCycleAccurate();

    boolean isCycleAccurate();

    boolean hasSecurityExtensions();

    boolean hasTimestamping();

    boolean timestampingEnabled();

    TimestampEncoding getTimestampEncoding();

    TimestampSize getTimestampSize();

    boolean hasVirtualization();

    boolean virtualizationEnabled();

    boolean hasTraceRanges();

    Collection<Integer> getTraceRangeIDs();

    int addTraceRange(long start, long end) throws DTSLException;

    long getTraceRangeStart(int id) throws DTSLException;

    long getTraceRangeEnd(int id) throws DTSLException;

    void clearTraceRange(int id) throws DTSLException;

    boolean hasTraceStartPoints();

    Collection<Integer> getTraceStartPointIDs();

    int addTraceStartPoint(long address) throws DTSLException;

    long getTraceStartPoint(int id) throws DTSLException;

    void clearTraceStartPoint(int id) throws DTSLException;

    void clearAllTraceStartPoints() throws DTSLException;

    boolean hasTraceStopPoints();

    Collection<Integer> getTraceStopPointIDs();

    int addTraceStopPoint(long address) throws DTSLException;

    long getTraceStopPoint(int id) throws DTSLException;

    void clearTraceStopPoint(int id) throws DTSLException;

    void clearAllTraceStopPoints() throws DTSLException;

    boolean hasTriggers();

    Collection<Integer> getTriggerIDs();

    int addTriggerAddress(long address) throws DTSLException;

    long getTriggerAddress() throws DTSLException;

    long getTriggerAddress(int id) throws DTSLException;

    void clearTrigger(int id) throws DTSLException;

    void clearAllTriggers() throws DTSLException;
}
