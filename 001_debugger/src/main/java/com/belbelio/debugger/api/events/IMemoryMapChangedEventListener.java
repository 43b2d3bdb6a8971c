/*
 * Callback for MemoryMapChangedEvent from the engine, which receives the ConnectionController
 * alongside the event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.engine.memory.MemoryMapChangedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IMemoryMapChangedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, MemoryMapChangedEvent event);
}
