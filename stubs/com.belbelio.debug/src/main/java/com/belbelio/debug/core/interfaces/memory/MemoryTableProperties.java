/* Stand-in for the debugger engine's memory properties (not served): which accesses work while the core runs. */
package com.belbelio.debug.core.interfaces.memory;

import com.belbelio.debug.core.interfaces.engine.DebugException;

public class MemoryTableProperties
{
    private final Boolean mCanReadWhileExecuting;
    private final Boolean mCanWriteWhileExecuting;

    public MemoryTableProperties(Boolean canReadWhileExecuting, Boolean canWriteWhileExecuting)
    {
        mCanReadWhileExecuting = canReadWhileExecuting;
        mCanWriteWhileExecuting = canWriteWhileExecuting;
    }

    public boolean hasCanReadWhileExecuting() throws DebugException
    {
        return mCanReadWhileExecuting != null;
    }

    public boolean getCanReadWhileExecuting() throws DebugException
    {
        return Boolean.TRUE.equals(mCanReadWhileExecuting);
    }

    public boolean hasCanWriteWhileExecuting() throws DebugException
    {
        return mCanWriteWhileExecuting != null;
    }

    public boolean getCanWriteWhileExecuting() throws DebugException
    {
        return Boolean.TRUE.equals(mCanWriteWhileExecuting);
    }
}
