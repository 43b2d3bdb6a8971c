package com.belbelio.debugger.trace.decode;

/**
 * Interface that defines exception/event numbers
 */
public interface ITraceException
{
    /**
     * Title and number both identify the same exception or event.
     */
    public String getTitle();
    public int getNumber();
}
