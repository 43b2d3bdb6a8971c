/*
 * Callback for BreakpointChangedEvent from the breakpoint service, passed along with the
 * ConnectionController.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.service.breakpoints.BreakpointChangedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IBreakpointChangedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, BreakpointChangedEvent event);
}
