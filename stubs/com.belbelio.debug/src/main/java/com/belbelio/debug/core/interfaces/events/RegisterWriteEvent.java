/* Stand-in for the debugger engine's event: a register was written (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class RegisterWriteEvent extends AbstractEvent
{
    public RegisterWriteEvent(IConnection connection)
    {
        super(connection);
    }
}
