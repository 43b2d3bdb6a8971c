package com.belbelio.debugger.trace.decode;

/**
 * A TraceDebugStopRecord represents a discontinuity when the debug source is moving
 * from one 'halted' section to another "running" section.     
 */
public class TraceDebugStopRecord extends TraceInfoRecord
{
    public TraceDebugStopRecord()
    {
        // Both the constructor argument and getRecordTypeString use the localized DISCONTINUITY
        // text.
        super(TraceDebugStopRecord_LS.DISCONTINUITY);
    }

    @Override
    public String getRecordTypeString()
    {
        return TraceDebugStopRecord_LS.DISCONTINUITY;
    }
}
