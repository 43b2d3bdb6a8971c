/* Stand-in for the debugger engine's event: memory was written (not served). */
package com.belbelio.debug.core.interfaces.events;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.connection.IConnection;

public class MemoryWriteEvent extends AbstractEvent
{
    private final IAddress mAddress;
    private final int mLength;

    public MemoryWriteEvent(IConnection connection, IAddress address, int length)
    {
        super(connection);
        mAddress = address;
        mLength = length;
    }

    public IAddress getAddress()
    {
        return mAddress;
    }

    public int getLength()
    {
        return mLength;
    }
}
