/* Stand-in for the debugger engine's holder of a connection (not served). */
package com.belbelio.debug.service;

import com.belbelio.debug.core.interfaces.connection.IConnection;

public interface IConnectionHolder
{
    boolean matches(IConnection connection);
}
