/* Stand-in for the maker's DTSL device-access layer (not served): a PTM. */
package com.belbelio.debug.dtsl;

public interface IPTMTraceSource extends IARMCoreTraceSource
{
    boolean returnStackEnabled();

    boolean dataBarriersAreWaypoints();
}
