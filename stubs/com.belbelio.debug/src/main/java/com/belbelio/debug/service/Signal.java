/* Stand-in for the debugger engine's signal (not served): whether the target stops on it and reports it. */
package com.belbelio.debug.service;

public class Signal
{
    private final String mId;
    private final String mDescription;
    private boolean mStop;
    private boolean mPrint;

    public Signal(String id, String description, boolean stop, boolean print)
    {
        mId = id;
        mDescription = description;
        mStop = stop;
        mPrint = print;
    }

    public String getId()
    {
        return mId;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public boolean getStop()
    {
        return mStop;
    }

    public boolean getPrint()
    {
        return mPrint;
    }

    public void set(boolean stop, boolean print)
    {
        mStop = stop;
        mPrint = print;
    }
}
