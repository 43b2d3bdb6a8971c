/* Stand-in for the debugger engine's events (not served): each names the connection that raised it. */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public abstract class AbstractEvent implements IEvent
{
    private final IConnection mConnection;

    protected AbstractEvent(IConnection connection)
    {
        mConnection = connection;
    }

    public IConnection getConnection()
    {
        return mConnection;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName();
    }
}
