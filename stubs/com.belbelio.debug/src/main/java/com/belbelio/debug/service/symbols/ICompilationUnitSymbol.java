/* Stand-in for the debugger engine's compilation unit symbol (not served). */
package com.belbelio.debug.service.symbols;

import com.belbelio.debug.core.interfaces.sources.ISourceFileName;

public interface ICompilationUnitSymbol
{
    String getShortName();

    String getLongName();

    ISourceFileName getSourceFileName();
}
