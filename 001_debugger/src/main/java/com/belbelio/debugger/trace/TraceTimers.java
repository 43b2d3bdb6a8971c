package com.belbelio.debugger.trace;

/**
 * Provides timers used by the trace feature.
 */
public class TraceTimers
{
    /**
     * Public, static and non-final, so all code shares these instances and any caller can replace
     * them.
     */
    public static Timer MAIN = new Timer();
    public static Timer ENGINE = new Timer();
}
