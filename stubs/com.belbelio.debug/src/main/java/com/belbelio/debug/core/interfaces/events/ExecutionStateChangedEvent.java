/* Stand-in for the debugger engine's event: execution state changed (run, stop, step) (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;

import java.util.List;

public class ExecutionStateChangedEvent extends AbstractEvent
{
    private final List<IExecutionStatus> mStatuses;

    public ExecutionStateChangedEvent(IConnection connection, List<IExecutionStatus> statuses)
    {
        super(connection);
        mStatuses = statuses;
    }

    public List<IExecutionStatus> getExecutionContextExecutionStatuses()
    {
        return mStatuses;
    }

    /** The stand-in raises each change once, whole, so the state is always consistent. */
    public boolean expectingConsistentState()
    {
        return false;
    }

    public boolean isConsistentState()
    {
        return true;
    }
}
