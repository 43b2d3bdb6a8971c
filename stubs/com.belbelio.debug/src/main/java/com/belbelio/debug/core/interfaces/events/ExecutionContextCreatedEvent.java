/* Stand-in for the debugger engine's event: an execution context appeared (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;

public class ExecutionContextCreatedEvent extends AbstractEvent
{
    private final IExecutionContext mContext;

    public ExecutionContextCreatedEvent(IConnection connection, IExecutionContext context)
    {
        super(connection);
        mContext = context;
    }

    public IExecutionContext getExecutionContext()
    {
        return mContext;
    }
}
