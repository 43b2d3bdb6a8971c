/*
 * Listener contract for ConnectionLostEvent, which receives the ConnectionController along with
 * the event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.ConnectionLostEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IConnectionLostEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, ConnectionLostEvent event);
}
