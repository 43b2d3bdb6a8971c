/* Stand-in for the debugger engine's register location of a value (not served). */
package com.belbelio.debug.service.variables;

import com.belbelio.debug.core.interfaces.registers.IRegister;

import java.util.Set;

public class RegisterLocation extends Location
{
    private final IRegister mRegister;

    public RegisterLocation(IRegister register)
    {
        mRegister = register;
    }

    public IRegister getRegister()
    {
        return mRegister;
    }

    @Override
    public Set<RegisterLocation> getRegisterLocations()
    {
        return Set.of(this);
    }

    @Override
    public String getLocationAsString()
    {
        return "$" + mRegister.getName().getCanonicalName();
    }
}
