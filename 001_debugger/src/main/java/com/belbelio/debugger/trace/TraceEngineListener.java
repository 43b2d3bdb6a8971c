package com.belbelio.debugger.trace;

/**
 * Callbacks for trace engine state changes: updating, updated and disconnected.
 */
public interface TraceEngineListener
{
    /**
     * Event sent when trace engine is updating
     */
    public void traceUpdating();

    /**
     * Event sent when trace engine has finished updating
     */
    public void traceUpdated();

    /**
     * Event sent when trace engine is disconnected
     */
    public void traceDisconnected();
}
