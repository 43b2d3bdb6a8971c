/* Stand-in for the debugger engine's event: the application waits for console input (not served). */
package com.belbelio.debug.core.interfaces.semihosting;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class SemihostingReadFromConsoleEvent extends AbstractEvent
{
    public SemihostingReadFromConsoleEvent(IConnection connection)
    {
        super(connection);
    }
}
