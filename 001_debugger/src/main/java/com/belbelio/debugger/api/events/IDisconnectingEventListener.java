/*
 * Listener contract for DisconnectingEvent, which receives the ConnectionController along with the
 * event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.DisconnectingEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IDisconnectingEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, DisconnectingEvent event);
}
