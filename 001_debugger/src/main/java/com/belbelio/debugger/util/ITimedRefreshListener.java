package com.belbelio.debugger.util;

/**
 * This simple interface is implemented by objects
 * that wish to be refreshed by a timer.
 */
public interface ITimedRefreshListener
{
    /**
     * Refresh any information on this object.
     */
    public void refresh();
}
