/*
 * Callback for WatchpointChangedEvent from the breakpoint service, passed along with the
 * ConnectionController.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.service.breakpoints.WatchpointChangedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IWatchpointChangedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, WatchpointChangedEvent event);
}
