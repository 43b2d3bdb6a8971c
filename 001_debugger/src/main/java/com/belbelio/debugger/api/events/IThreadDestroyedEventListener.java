/*
 * Listener contract for ExecutionContextDestroyedEvent, passed together with the
 * ConnectionController through an observeEvent overload.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.ExecutionContextDestroyedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IThreadDestroyedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, ExecutionContextDestroyedEvent event);
}
