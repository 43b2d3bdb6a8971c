/* Stand-in for the debugger engine's description of an address (not served): image, compilation unit, function, symbolic form. */
package com.belbelio.debug.service.address.descriptions;

import com.belbelio.debug.service.ICompilationUnit;
import com.belbelio.debug.service.IFunction;
import com.belbelio.debug.service.IImage;

public interface IAddressInformation
{
    IImage getImage();

    ICompilationUnit getCompilationUnit();

    IFunction getFunction();

    /** @return e.g. "main+0x10", or null when no symbol is near */
    String getSymbolicAddress();
}
