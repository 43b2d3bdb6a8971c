/*
 * Listener contract for DisconnectEvent, which receives the ConnectionController along with the
 * event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.DisconnectEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IDisconnectEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, DisconnectEvent event);
}
