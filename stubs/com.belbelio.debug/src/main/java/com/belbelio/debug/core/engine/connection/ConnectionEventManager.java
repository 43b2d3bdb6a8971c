/* Stand-in for the debugger engine's event error registry (not served): observers' failures on an event thread go to these listeners. */
package com.belbelio.debug.core.engine.connection;

import com.belbelio.debug.core.interfaces.connection.IConnectionEventErrorListener;
import com.belbelio.debug.core.interfaces.engine.DebugException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConnectionEventManager
{
    private static final List<IConnectionEventErrorListener> sListeners = new CopyOnWriteArrayList<>();

    private ConnectionEventManager()
    {
    }

    public static void addErrorListener(IConnectionEventErrorListener listener)
    {
        sListeners.add(listener);
    }

    public static void removeErrorListener(IConnectionEventErrorListener listener)
    {
        sListeners.remove(listener);
    }

    /** Reports an observer's failure to every listener. */
    public static void reportError(Exception e)
    {
        for (IConnectionEventErrorListener listener : sListeners)
        {
            if (e instanceof DebugException)
            {
                listener.error((DebugException) e);
            }
            else
            {
                listener.error(e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e));
            }
        }
    }
}
