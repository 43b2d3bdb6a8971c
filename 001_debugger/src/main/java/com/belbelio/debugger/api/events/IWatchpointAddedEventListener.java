/*
 * Callback for WatchpointAddedEvent from the breakpoint service, passed along with the
 * ConnectionController.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.service.breakpoints.WatchpointAddedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IWatchpointAddedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, WatchpointAddedEvent event);
}
