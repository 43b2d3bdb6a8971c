/* Stand-in for the debugger engine's event: an instruction-level operation (step) was done (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class InstructionOperationEvent extends AbstractEvent
{
    public InstructionOperationEvent(IConnection connection)
    {
        super(connection);
    }
}
