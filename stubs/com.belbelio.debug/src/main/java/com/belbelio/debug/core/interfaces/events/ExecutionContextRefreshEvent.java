/* Stand-in for the debugger engine's event: execution contexts must be read again (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class ExecutionContextRefreshEvent extends AbstractEvent
{
    public ExecutionContextRefreshEvent(IConnection connection)
    {
        super(connection);
    }
}
