/* Stand-in for the debugger engine's low-level image symbol (not served). */
package com.belbelio.debug.core.interfaces.symbols;

public interface IImageSymbol
{
}
