/* Stand-in for the maker's DTSL device-access layer (not served): a PTM. Settings besides those of CoreTraceSource: return_stack, dmb_waypoints. */
package com.belbelio.debug.dtsl.impl;

import com.belbelio.debug.dtsl.IPTMTraceSource;

import java.util.Map;

public class PTMTraceSource extends CoreTraceSource implements IPTMTraceSource
{
    PTMTraceSource(Map<String, String> settings)
    {
        super(settings);
    }

    @Override
    public boolean returnStackEnabled()
    {
        return flag("return_stack", false);
    }

    @Override
    public boolean dataBarriersAreWaypoints()
    {
        return flag("dmb_waypoints", false);
    }
}
