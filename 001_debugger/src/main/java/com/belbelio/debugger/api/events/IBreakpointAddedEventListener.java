/*
 * Callback for BreakpointAddedEvent from the breakpoint service, passed along with the
 * ConnectionController.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.service.breakpoints.BreakpointAddedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IBreakpointAddedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, BreakpointAddedEvent event);
}
