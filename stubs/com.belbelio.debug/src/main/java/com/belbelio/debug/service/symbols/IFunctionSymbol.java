/* Stand-in for the debugger engine's function symbol (not served). */
package com.belbelio.debug.service.symbols;

import com.belbelio.debug.core.interfaces.addresses.IAddress;

public interface IFunctionSymbol extends IDebugSymbol
{
    IAddress getBaseAddress();

    /** @return an expression that sets a breakpoint on the function */
    String getBreakpointExpression();

    boolean isExternal();
}
