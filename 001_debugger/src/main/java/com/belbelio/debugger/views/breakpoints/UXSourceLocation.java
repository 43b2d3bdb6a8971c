/*
 * Adapts a bare ISourcePosition to ISourceLocation and answers only with that position: address
 * and image are null, and both boolean queries return false.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.sources.ISourceLocation;
import com.belbelio.debug.core.interfaces.sources.ISourcePosition;
import com.belbelio.debug.core.interfaces.symbols.IImageSymbol;

public class UXSourceLocation
    implements ISourceLocation
{
    public UXSourceLocation(ISourcePosition source)
    {
        mSource = source;
    }

    @Override
    public IAddress getAddress()
    {
        // No address is derived from the source position, so callers must handle null here and
        // from getImage.
        return null;
    }

    @Override
    public boolean getBreakPosition () throws DebugException
    {
        return false;
    }

    @Override
    public IImageSymbol getImage ()
    {
        return null;
    }

    @Override
    public boolean getLastLocation () throws DebugException
    {
        return false;
    }

    @Override
    public ISourcePosition getSourcePosition ()
    {
        return mSource;
    }


    // Private
    private ISourcePosition mSource;
}
