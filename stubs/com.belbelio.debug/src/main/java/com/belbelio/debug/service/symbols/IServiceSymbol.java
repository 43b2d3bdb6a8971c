/* Stand-in for the debugger engine's low-level symbol (not served): a name from the symbol table. */
package com.belbelio.debug.service.symbols;

import com.belbelio.debug.core.interfaces.addresses.IAddress;

public interface IServiceSymbol
{
    enum SymbolKind
    {
        CODE, DATA
    }

    String getName();

    SymbolKind getKind();

    IAddress getAddress();
}
