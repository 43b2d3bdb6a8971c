/*
 * Callback for RegisterWriteEvent notifications, which receive the ConnectionController alongside
 * the event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.RegisterWriteEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IRegisterWriteEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, RegisterWriteEvent event);
}
