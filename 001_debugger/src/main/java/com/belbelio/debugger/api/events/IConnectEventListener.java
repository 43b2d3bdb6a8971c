/*
 * Listener contract for ConnectEvent, which receives the ConnectionController along with the
 * event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.ConnectEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IConnectEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, ConnectEvent event);
}
