package com.belbelio.debugger.api;

import java.util.concurrent.Future;

/**
 * Interface to an object that can receive and process updates to a Future results.
 */
public interface IFutureWaiter
{
    /**
     * Callback to provide feedback to the waiting object
     * @param future that has been updated
     * @param result result of the future
     */
    public void complete(Future<?> future, Object result);
}
