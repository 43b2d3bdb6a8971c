/*
 * Adds an observeEvent overload for UserBreakpointAddedEvent; implementers still supply
 * getPriority and the inherited UpdateEvent variant.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.breakpoints.UserBreakpointAddedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IUserBreakpointAddedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, UserBreakpointAddedEvent event);
}
