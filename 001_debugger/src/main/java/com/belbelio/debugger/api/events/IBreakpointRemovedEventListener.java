/*
 * Callback for BreakpointRemovedEvent from the breakpoint service, passed along with the
 * ConnectionController.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.service.breakpoints.BreakpointRemovedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IBreakpointRemovedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, BreakpointRemovedEvent event);
}
