/*
 * Adds an observeEvent overload for UserBreakpointChangedEvent; implementers still supply
 * getPriority and the inherited UpdateEvent variant.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.breakpoints.UserBreakpointChangedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IUserBreakpointChangedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, UserBreakpointChangedEvent event);
}
