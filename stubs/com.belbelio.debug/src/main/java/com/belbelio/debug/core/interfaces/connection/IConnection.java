/* Stand-in for the debugger engine's connection type (not served). */
package com.belbelio.debug.core.interfaces.connection;

public interface IConnection
{
}
