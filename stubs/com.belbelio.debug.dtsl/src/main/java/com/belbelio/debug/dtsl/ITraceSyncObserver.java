/* Stand-in for the maker's DTSL device-access layer (not served): told of trace sync events. */
package com.belbelio.debug.dtsl;

public interface ITraceSyncObserver
{
    String getName();

    void notify(ITraceSyncEvent event);
}
