/* Stand-in for the debugger engine's image symbol (not served). */
package com.belbelio.debug.service.symbols;

public interface IImageSymbol
{
    String getShortName();

    String getLongName();

    String getUnmangledName();
}
