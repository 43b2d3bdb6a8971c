/* Stand-in for the debugger engine's watchpoint properties (not served). */
package com.belbelio.debug.service.breakpoints;

public class WatchpointProperties implements Cloneable
{
    private final String mExpression;
    private final WatchpointType mType;
    private boolean mEnabled;
    private Integer mVMID;

    public WatchpointProperties(String expression, WatchpointType type, boolean enabled)
    {
        mExpression = expression;
        mType = type;
        mEnabled = enabled;
    }

    public WatchpointProperties copy()
    {
        try
        {
            return (WatchpointProperties) clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public String getExpression()
    {
        return mExpression;
    }

    public WatchpointType getType()
    {
        return mType;
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }

    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    /** The simulated core has no virtual machines. */
    public boolean supportsVMID()
    {
        return false;
    }

    public Integer getVMID()
    {
        return mVMID;
    }

    public void setVMID(Integer vmid)
    {
        mVMID = vmid;
    }
}
