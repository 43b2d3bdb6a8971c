/* Stand-in for the debugger engine's low-level scope symbol (not served). */
package com.belbelio.debug.core.interfaces.symbols;

import com.belbelio.debug.core.interfaces.engine.DebugException;

public interface IScopeSymbol
{
    String getName() throws DebugException;
}
