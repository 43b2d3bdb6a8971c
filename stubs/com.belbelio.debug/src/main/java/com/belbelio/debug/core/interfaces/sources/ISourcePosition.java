/* Stand-in for the debugger engine's source position (not served). */
package com.belbelio.debug.core.interfaces.sources;

public interface ISourcePosition
{
}
