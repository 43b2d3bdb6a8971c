/* Stand-in for the debugger engine's symbol of a block of code (not served). */
package com.belbelio.debug.service.symbols;

import com.belbelio.debug.core.interfaces.addresses.IAddressRange;

import java.util.Collection;

public interface IBlockSymbol
{
    Collection<IAddressRange> getAddressRanges();

    ICompilationUnitSymbol getCompilationUnit();
}
