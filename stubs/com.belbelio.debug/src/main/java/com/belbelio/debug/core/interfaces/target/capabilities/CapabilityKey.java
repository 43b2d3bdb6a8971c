/* Stand-in for the debugger engine's capability keys (not served): keys are compared by identity. */
package com.belbelio.debug.core.interfaces.target.capabilities;

public final class CapabilityKey<T> implements ICapabilityKey<T>
{
    private final String mId;

    public CapabilityKey(String id)
    {
        mId = id;
    }

    @Override
    public String getId()
    {
        return mId;
    }

    @Override
    public String toString()
    {
        return mId;
    }
}
