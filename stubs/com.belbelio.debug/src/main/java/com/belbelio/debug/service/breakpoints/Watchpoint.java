/* Stand-in for the debugger engine's watchpoint (not served). */
package com.belbelio.debug.service.breakpoints;

public class Watchpoint
{
    private final String mId;
    private final WatchpointLocation mLocation;
    private WatchpointProperties mProperties;

    public Watchpoint(String id, WatchpointLocation location, WatchpointProperties properties)
    {
        mId = id;
        mLocation = location;
        mProperties = properties;
    }

    public String getId()
    {
        return mId;
    }

    public WatchpointLocation getLocation()
    {
        return mLocation;
    }

    /** @return a copy; changes take effect through the service's setWatchpointProperties */
    public WatchpointProperties getProperties()
    {
        return mProperties.copy();
    }

    public WatchpointProperties properties()
    {
        return mProperties;
    }

    public void setProperties(WatchpointProperties properties)
    {
        mProperties = properties;
    }
}
