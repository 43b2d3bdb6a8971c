/* Stand-in for the debugger engine's register symbol (not served): a register in its group. */
package com.belbelio.debug.core.interfaces.symbols;

import com.belbelio.debug.core.interfaces.engine.DebugException;

public interface IRegisterSymbol
{
    String getName() throws DebugException;

    IScopeSymbol getParentSymbol() throws DebugException;
}
