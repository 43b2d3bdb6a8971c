/*
 * Callback for SkipModeChangeEvent from the engine, which receives the ConnectionController
 * alongside the event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.engine.breakpoints.SkipModeChangeEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface ISkipModeChangeEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, SkipModeChangeEvent event);
}
