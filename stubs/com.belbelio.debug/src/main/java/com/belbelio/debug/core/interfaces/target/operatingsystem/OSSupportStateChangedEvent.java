/* Stand-in for the debugger engine's event: OS awareness was turned on or off (not served). */
package com.belbelio.debug.core.interfaces.target.operatingsystem;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class OSSupportStateChangedEvent extends AbstractEvent
{
    private final String mOsName;
    private final OSSupportState mState;

    public OSSupportStateChangedEvent(IConnection connection, String osName, OSSupportState state)
    {
        super(connection);
        mOsName = osName;
        mState = state;
    }

    public String getOSName()
    {
        return mOsName;
    }

    public OSSupportState getOSSupportState()
    {
        return mState;
    }

    public enum OSSupportState
    {
        ENABLED, DISABLED
    }
}
