/*
 * Listener contract for ExecutionContextCreatedEvent, the same event type as
 * IExecutionContextCreatedEventListener, passed with the ConnectionController.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.ExecutionContextCreatedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IThreadCreatedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, ExecutionContextCreatedEvent event);
}
