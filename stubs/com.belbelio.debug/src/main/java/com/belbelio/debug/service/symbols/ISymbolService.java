/* Stand-in for the debugger engine's symbol service (not served). */
package com.belbelio.debug.service.symbols;

import com.belbelio.debug.core.interfaces.engine.DebugException;

import java.util.Collection;
import java.util.List;

public interface ISymbolService
{
    Collection<IImageSymbol> listImageSymbols() throws DebugException;

    Collection<ICompilationUnitSymbol> listCompilationUnitSymbols(IImageSymbol image) throws DebugException;

    List<IFunctionSymbol> listFunctionSymbols(boolean includeExternal) throws DebugException;

    Collection<IServiceSymbol> listAllGlobalLowLevelSymbols() throws DebugException;
}
