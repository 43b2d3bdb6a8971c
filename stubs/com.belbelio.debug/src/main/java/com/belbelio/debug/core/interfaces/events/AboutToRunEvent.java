/* Stand-in for the debugger engine's event: the target is about to run (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class AboutToRunEvent extends AbstractEvent
{
    public AboutToRunEvent(IConnection connection)
    {
        super(connection);
    }
}
