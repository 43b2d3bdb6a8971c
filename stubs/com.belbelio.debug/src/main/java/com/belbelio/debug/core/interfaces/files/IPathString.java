/* Stand-in for the debugger engine's path (not served). */
package com.belbelio.debug.core.interfaces.files;

public interface IPathString
{
}
