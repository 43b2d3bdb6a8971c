/*
 * Adds an observeEvent overload for UserBreakpointRemovedEvent; implementers still supply
 * getPriority and the inherited UpdateEvent variant.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.breakpoints.UserBreakpointRemovedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IUserBreakpointRemovedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, UserBreakpointRemovedEvent event);
}
