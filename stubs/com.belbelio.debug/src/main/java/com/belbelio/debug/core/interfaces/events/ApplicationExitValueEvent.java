/* Stand-in for the debugger engine's event: the application ended (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public class ApplicationExitValueEvent extends AbstractEvent
{
    private final int mExitCode;
    private final int mSignal;

    public ApplicationExitValueEvent(IConnection connection, int exitCode, int signal)
    {
        super(connection);
        mExitCode = exitCode;
        mSignal = signal;
    }

    public int getExitCode()
    {
        return mExitCode;
    }

    public int getSignal()
    {
        return mSignal;
    }

    public boolean exited()
    {
        return mSignal == 0;
    }

    public boolean signaled()
    {
        return mSignal != 0;
    }
}
