/* Stand-in for the debugger engine's listener for errors raised while events are delivered (not served). */
package com.belbelio.debug.core.interfaces.connection;

import com.belbelio.debug.core.interfaces.engine.DebugException;

public interface IConnectionEventErrorListener
{
    void error(DebugException exception);

    void error(RuntimeException exception);
}
