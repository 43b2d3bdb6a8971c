/* Stand-in for the debugger engine's listener for messages of the target (not served). */
package com.belbelio.debug.core.interfaces.target.connection;

public interface ITargetMessageListener
{
    void observeMessage(String message);
}
