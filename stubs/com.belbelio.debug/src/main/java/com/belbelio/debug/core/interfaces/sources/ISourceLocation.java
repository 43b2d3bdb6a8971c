/* Stand-in for the debugger engine's low-level source location (not served). */
package com.belbelio.debug.core.interfaces.sources;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.symbols.IImageSymbol;

public interface ISourceLocation
{
    IAddress getAddress();

    ISourcePosition getSourcePosition();

    IImageSymbol getImage();

    boolean getBreakPosition() throws DebugException;

    boolean getLastLocation() throws DebugException;
}
