/* Stand-in for the debugger engine's scope symbol (not served). */
package com.belbelio.debug.service.symbols;

public interface IScopeSymbol
{
    IImageSymbol getImage();
}
