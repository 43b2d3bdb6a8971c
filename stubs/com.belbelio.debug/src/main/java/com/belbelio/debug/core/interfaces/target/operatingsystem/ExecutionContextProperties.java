/* Stand-in for the debugger engine's execution context properties (not served). */
package com.belbelio.debug.core.interfaces.target.operatingsystem;

import com.belbelio.debug.core.interfaces.properties.PropertyKey;
import com.belbelio.debug.core.interfaces.properties.PropertySet;

public class ExecutionContextProperties extends PropertySet
{
    /** An IOSExecutionContextState. */
    public static final PropertyKey<IOSExecutionContextState> OS_EXEC_CONTEXT_STATE = new PropertyKey<>("os_exec_context_state");

    private final long mParentIdentifier;
    private final String mTraceIdentifier;

    public ExecutionContextProperties(long parentIdentifier, String traceIdentifier)
    {
        mParentIdentifier = parentIdentifier;
        mTraceIdentifier = traceIdentifier;
    }

    public long getParentIdentifier()
    {
        return mParentIdentifier;
    }

    public String getTraceIdentifier()
    {
        return mTraceIdentifier;
    }
}
