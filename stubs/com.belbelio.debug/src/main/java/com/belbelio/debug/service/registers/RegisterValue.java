/* Stand-in for the debugger engine's register value (not served): a value at a register location. */
package com.belbelio.debug.service.registers;

import com.belbelio.debug.core.interfaces.registers.IRegister;
import com.belbelio.debug.service.types.IType;
import com.belbelio.debug.service.variables.RegisterLocation;
import com.belbelio.debug.service.variables.Value;

public class RegisterValue extends Value
{
    public RegisterValue(String longName, String shortName, IType type, IRegister register)
    {
        super(longName, shortName, type, new RegisterLocation(register), null);
    }

    public IRegister getRegister()
    {
        return ((RegisterLocation) getLocation()).getRegister();
    }
}
