/* Stand-in for the debugger engine's memory location of a value (not served). */
package com.belbelio.debug.service.variables;

import com.belbelio.debug.core.interfaces.addresses.IAddress;

import java.util.List;

public class AddressLocation extends Location
{
    private final IAddress mAddress;

    public AddressLocation(IAddress address)
    {
        mAddress = address;
    }

    public IAddress getAddress()
    {
        return mAddress;
    }

    @Override
    public List<AddressLocation> getAddressLocations()
    {
        return List.of(this);
    }

    @Override
    public String getLocationAsString()
    {
        return mAddress.toString();
    }
}
