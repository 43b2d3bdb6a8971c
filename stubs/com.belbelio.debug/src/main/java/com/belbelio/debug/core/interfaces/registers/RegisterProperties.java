/* Stand-in for the debugger engine's register properties (not served). */
package com.belbelio.debug.core.interfaces.registers;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.symbols.IRegisterSymbol;

public class RegisterProperties
{
    private final IRegisterSymbol mSymbol;

    public RegisterProperties(IRegisterSymbol symbol)
    {
        mSymbol = symbol;
    }

    public IRegisterSymbol getSymbol() throws DebugException
    {
        return mSymbol;
    }
}
