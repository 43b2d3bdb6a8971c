/* Stand-in for the debugger engine's event: a watchpoint was added (not served). */
package com.belbelio.debug.service.breakpoints;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class WatchpointAddedEvent extends AbstractEvent
{
    private final Watchpoint mWatchpoint;

    public WatchpointAddedEvent(IConnection connection, Watchpoint watchpoint)
    {
        super(connection);
        mWatchpoint = watchpoint;
    }

    public Watchpoint getWatchpoint()
    {
        return mWatchpoint;
    }
}
