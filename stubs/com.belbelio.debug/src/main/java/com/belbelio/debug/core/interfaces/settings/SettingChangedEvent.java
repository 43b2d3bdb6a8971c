/* Stand-in for the debugger engine's event: a setting changed (not served). */
package com.belbelio.debug.core.interfaces.settings;

import com.belbelio.debug.core.interfaces.connection.IConnection;
import com.belbelio.debug.core.interfaces.events.AbstractEvent;

public class SettingChangedEvent extends AbstractEvent
{
    private final String mName;

    public SettingChangedEvent(IConnection connection, String name)
    {
        super(connection);
        mName = name;
    }

    public String getName()
    {
        return mName;
    }
}
