/* Stand-in for the debugger engine's location of a value (not served). */
package com.belbelio.debug.service.variables;

import java.util.List;
import java.util.Set;

public abstract class Location
{
    public List<AddressLocation> getAddressLocations()
    {
        return List.of();
    }

    public Set<RegisterLocation> getRegisterLocations()
    {
        return Set.of();
    }

    public abstract String getLocationAsString();

    @Override
    public String toString()
    {
        return getLocationAsString();
    }
}
