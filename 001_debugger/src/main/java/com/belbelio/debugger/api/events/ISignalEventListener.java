/*
 * Callback that receives the ConnectionController and an IExecutionStatus instead of an event
 * object.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.execution.IExecutionStatus;
import com.belbelio.debugger.control.ConnectionController;

public interface ISignalEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, IExecutionStatus exectuionStatus);
}
