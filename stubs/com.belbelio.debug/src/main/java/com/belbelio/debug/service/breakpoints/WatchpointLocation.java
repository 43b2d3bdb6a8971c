/* Stand-in for the debugger engine's watchpoint location (not served): the watched address and its size. */
package com.belbelio.debug.service.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.address.descriptions.IAddressInformation;

public class WatchpointLocation
{
    private final IAddress mAddress;
    private final int mSize;
    private final IAddressInformation mInformation;

    public WatchpointLocation(IAddress address, int size, IAddressInformation information)
    {
        mAddress = address;
        mSize = size;
        mInformation = information;
    }

    public IAddress getAddress()
    {
        return mAddress;
    }

    public int getSize()
    {
        return mSize;
    }

    public IAddressInformation getAddressInformation()
    {
        return mInformation;
    }
}
