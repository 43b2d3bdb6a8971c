/* Stand-in for the maker's DTSL device-access layer (not served): a point in trace time shared between views. */
package com.belbelio.debug.dtsl;

public interface ITraceSyncEvent
{
    long timestamp();
}
