/*
 * Callback for StackChangedEvent notifications, which receive the ConnectionController alongside
 * the event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.StackChangedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IStackChangedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, StackChangedEvent event);
}
