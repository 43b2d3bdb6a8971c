/*
 * Callback for MemoryWriteEvent notifications, which receive the ConnectionController alongside
 * the event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.MemoryWriteEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IMemoryWriteEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, MemoryWriteEvent event);
}
