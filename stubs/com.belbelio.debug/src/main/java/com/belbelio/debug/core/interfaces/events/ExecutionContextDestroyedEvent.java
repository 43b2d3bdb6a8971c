/* Stand-in for the debugger engine's event: an execution context went away (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;

public class ExecutionContextDestroyedEvent extends AbstractEvent
{
    private final IExecutionContext mContext;

    public ExecutionContextDestroyedEvent(IConnection connection, IExecutionContext context)
    {
        super(connection);
        mContext = context;
    }

    public IExecutionContext getExecutionContext()
    {
        return mContext;
    }
}
