/*
 * Listener contract for ExecutionContextChangedEvent, despite the thread wording, passed with the
 * ConnectionController.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.ExecutionContextChangedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IThreadChangedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, ExecutionContextChangedEvent event);
}
