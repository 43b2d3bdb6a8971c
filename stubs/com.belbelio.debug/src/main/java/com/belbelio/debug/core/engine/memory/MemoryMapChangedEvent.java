/* Stand-in for the debugger engine's event: the memory map changed (not served). */
package com.belbelio.debug.core.engine.memory;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class MemoryMapChangedEvent extends AbstractEvent
{
    public MemoryMapChangedEvent(IConnection connection)
    {
        super(connection);
    }
}
