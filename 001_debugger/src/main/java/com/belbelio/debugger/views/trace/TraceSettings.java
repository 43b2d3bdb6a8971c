package com.belbelio.debugger.views.trace;

/**
 * This class contains the settings for tracing the target
 */
public class TraceSettings
{
    /**
     * Plain public fields with no validation, read and written directly.
     */
    public long    mMaxCaptureSize;
    public boolean mTriggerSet;
    public long    mTriggerAddress;
    public int     mTriggerID;
    public int     mPostTriggerCaptureSize;
}
