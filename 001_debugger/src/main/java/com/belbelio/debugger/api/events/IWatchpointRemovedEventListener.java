/*
 * Callback for WatchpointRemovedEvent from the breakpoint service, passed along with the
 * ConnectionController.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.service.breakpoints.WatchpointRemovedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IWatchpointRemovedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, WatchpointRemovedEvent event);
}
