/* Stand-in for the debugger engine's event: the current execution context changed (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;

public class ExecutionContextChangedEvent extends AbstractEvent
{
    private final IExecutionContext mContext;

    public ExecutionContextChangedEvent(IConnection connection, IExecutionContext context)
    {
        super(connection);
        mContext = context;
    }

    public IExecutionContext getExecutionContext()
    {
        return mContext;
    }
}
