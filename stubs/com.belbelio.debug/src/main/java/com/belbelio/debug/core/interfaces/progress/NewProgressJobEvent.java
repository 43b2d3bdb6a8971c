/* Stand-in for the debugger engine's event: a long job started (not served). */
package com.belbelio.debug.core.interfaces.progress;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class NewProgressJobEvent extends AbstractEvent
{
    private final IProgressMonitor mProgressJob;

    public NewProgressJobEvent(IConnection connection, IProgressMonitor progressJob)
    {
        super(connection);
        mProgressJob = progressJob;
    }

    public IProgressMonitor getProgressJob()
    {
        return mProgressJob;
    }
}
