/* Stand-in for the debugger engine's exception for a closed connection (not served). */
package com.belbelio.debug.core.interfaces.connection;

public class ConnectionClosedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ConnectionClosedException(String message)
    {
        super(message);
    }
}
