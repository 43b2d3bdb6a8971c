/* Stand-in for the debugger engine's event: a watchpoint was removed (not served). */
package com.belbelio.debug.service.breakpoints;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class WatchpointRemovedEvent extends AbstractEvent
{
    private final Watchpoint mWatchpoint;

    public WatchpointRemovedEvent(IConnection connection, Watchpoint watchpoint)
    {
        super(connection);
        mWatchpoint = watchpoint;
    }

    public Watchpoint getWatchpoint()
    {
        return mWatchpoint;
    }
}
