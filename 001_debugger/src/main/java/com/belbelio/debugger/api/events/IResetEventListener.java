/*
 * Listener contract for ResetEvent, which receives the ConnectionController along with the event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.ResetEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IResetEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, ResetEvent event);
}
