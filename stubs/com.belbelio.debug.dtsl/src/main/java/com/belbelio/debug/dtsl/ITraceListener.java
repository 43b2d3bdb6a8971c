/* Stand-in for the maker's DTSL device-access layer (not served): told when a capture starts, stops or reports. */
package com.belbelio.debug.dtsl;

public interface ITraceListener
{
    enum MessageLevel
    {
        INFO, WARNING, ERROR
    }

    enum StopReason
    {
        USER
    }

    void traceStarted(ITraceCapture capture);

    void traceStopped(ITraceCapture capture, StopReason reason, long data);

    void message(ITraceCapture capture, MessageLevel level, String message);
}
