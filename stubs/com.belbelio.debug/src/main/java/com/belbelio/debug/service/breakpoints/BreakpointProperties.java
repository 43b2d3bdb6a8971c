/* Stand-in for the debugger engine's breakpoint properties (not served). */
package com.belbelio.debug.service.breakpoints;

import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BreakpointProperties implements Cloneable
{
    private Collection<BreakpointLocation> mLocations = new ArrayList<>();
    private boolean mEnabled = true;
    private boolean mPending;
    private boolean mTemporary;
    private boolean mSilenced;
    private String mCondition = "";
    private int mInitialIgnoreCount;
    private int mCurrentIgnoreCount;
    private int mHitCount;
    private String mScript = "";
    private String mScriptArgs = "";
    private String mDescription = "";
    private Integer mVMID;
    private List<IExecutionContext> mStopOnThreads = new ArrayList<>();

    public BreakpointProperties copy()
    {
        try
        {
            BreakpointProperties c = (BreakpointProperties) clone();
            c.mLocations = new ArrayList<>(mLocations);
            c.mStopOnThreads = new ArrayList<>(mStopOnThreads);
            return c;
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public Collection<BreakpointLocation> getLocations()
    {
        return mLocations;
    }

    public void setLocations(Collection<BreakpointLocation> locations)
    {
        mLocations = locations;
    }

    public boolean isEnabled()
    {
        return mEnabled;
    }

    public void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    public boolean isPending()
    {
        return mPending;
    }

    public void setPending(boolean pending)
    {
        mPending = pending;
    }

    public boolean isTemporary()
    {
        return mTemporary;
    }

    public void setTemporary(boolean temporary)
    {
        mTemporary = temporary;
    }

    public boolean isSilenced()
    {
        return mSilenced;
    }

    public void setSilenced(boolean silenced)
    {
        mSilenced = silenced;
    }

    public String getCondition()
    {
        return mCondition;
    }

    public void setCondition(String condition)
    {
        mCondition = condition == null ? "" : condition;
    }

    public int getInitialIgnoreCount()
    {
        return mInitialIgnoreCount;
    }

    /** Also restarts the count of hits still to ignore. */
    public void setInitialIgnoreCount(int count)
    {
        mInitialIgnoreCount = count;
        mCurrentIgnoreCount = count;
    }

    public int getCurrentIgnoreCount()
    {
        return mCurrentIgnoreCount;
    }

    public void setCurrentIgnoreCount(int count)
    {
        mCurrentIgnoreCount = count;
    }

    public int getHitCount()
    {
        return mHitCount;
    }

    public void setHitCount(int count)
    {
        mHitCount = count;
    }

    public String getScript()
    {
        return mScript;
    }

    public void setScript(String script)
    {
        mScript = script == null ? "" : script;
    }

    public String getScriptArgs()
    {
        return mScriptArgs;
    }

    public void setScriptArgs(String args)
    {
        mScriptArgs = args == null ? "" : args;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        mDescription = description;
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

    public List<IExecutionContext> listStopOnThreads()
    {
        return mStopOnThreads;
    }

    public void setStopOnThreads(List<IExecutionContext> threads)
    {
        mStopOnThreads = threads == null ? new ArrayList<>() : new ArrayList<>(threads);
    }
}
