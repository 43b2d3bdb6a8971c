/* Stand-in for the debugger engine's event: the breakpoint skip mode changed (not served). */
package com.belbelio.debug.core.engine.breakpoints;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class SkipModeChangeEvent extends AbstractEvent
{
    public SkipModeChangeEvent(IConnection connection)
    {
        super(connection);
    }
}
