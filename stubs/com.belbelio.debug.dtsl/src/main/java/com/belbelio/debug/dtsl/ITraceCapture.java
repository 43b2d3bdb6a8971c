/* Stand-in for the maker's DTSL device-access layer (not served): a trace capture device and its sources. */
package com.belbelio.debug.dtsl;

import java.util.Collection;

public interface ITraceCapture
{
    String getName();

    Collection<ITraceSource> getTraceSources();

    ITraceSource getDeviceTraceSource(String deviceName);

    void start() throws DTSLException;

    void stop() throws DTSLException;

    boolean isActive();

    boolean getAutoStartTraceOnConnect();

    void clearTrace() throws DTSLException;

    long getCaptureSize() throws DTSLException;

    long getNewCaptureSize() throws DTSLException;

    long getMaxCaptureSize();

    boolean hasWrapped() throws DTSLException;

    boolean hasPersistentTrace();

    long getTriggerPosition();

    int getPostTriggerCaptureSize();

    void setPostTriggerCaptureSize(int size);

    ISourceReader borrowSourceReader(String clientName, int streamID) throws DTSLException;

    void returnSourceReader(ISourceReader reader);

    void addTraceListener(ITraceListener listener);

    void removeTraceListener(ITraceListener listener);
}
