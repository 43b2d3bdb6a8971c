/*
 * Callback that receives event trace data after it has been updated.
 */
package com.belbelio.debugger.views.events;

public interface IEventUpdateListener
{
    void eventDataUpdated(EventTraceSourceData updatedData);
}
