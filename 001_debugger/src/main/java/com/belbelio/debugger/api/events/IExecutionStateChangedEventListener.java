/*
 * Adds an observeEvent overload for ExecutionStateChangedEvent; implementers still supply
 * getPriority and the inherited UpdateEvent variant.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.ExecutionStateChangedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IExecutionStateChangedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, ExecutionStateChangedEvent event);
}
