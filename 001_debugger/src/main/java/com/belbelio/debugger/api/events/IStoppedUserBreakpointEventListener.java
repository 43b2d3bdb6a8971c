/*
 * Adds an observeEvent overload for StoppedUserBreakpointEvent; implementers still supply
 * getPriority and the inherited UpdateEvent variant.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.service.breakpoints.StoppedUserBreakpointEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IStoppedUserBreakpointEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, StoppedUserBreakpointEvent event);
}
