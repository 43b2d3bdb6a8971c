/* Stand-in for the debugger engine's debug symbol (not served). */
package com.belbelio.debug.service.symbols;

public interface IDebugSymbol
{
    String getShortName();

    String getLongName();

    String getUnmangledName();

    boolean isFunctionSymbol();

    IFunctionSymbol asFunctionSymbol();
}
