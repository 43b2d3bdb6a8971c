/* Stand-in for the debugger engine's breakpoint (not served): its id, what it was asked for, its properties. */
package com.belbelio.debug.service.breakpoints;

public class Breakpoint
{
    private final int mId;
    private final HighLevelBreakpointDescription mDescription;
    private BreakpointProperties mProperties;

    public Breakpoint(int id, HighLevelBreakpointDescription description, BreakpointProperties properties)
    {
        mId = id;
        mDescription = description;
        mProperties = properties;
    }

    public int getId()
    {
        return mId;
    }

    public HighLevelBreakpointDescription getHighLevelBreakpointLocation()
    {
        return mDescription;
    }

    /** @return a copy; changes take effect through the service's setBreakpointProperties */
    public BreakpointProperties getProperties()
    {
        return mProperties.copy();
    }

    /** @return the breakpoint's own properties, for the service */
    public BreakpointProperties properties()
    {
        return mProperties;
    }

    public void setProperties(BreakpointProperties properties)
    {
        mProperties = properties;
    }

    @Override
    public String toString()
    {
        return "Breakpoint " + mId + " (" + mDescription + ")";
    }
}
