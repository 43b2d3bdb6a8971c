/*
 * Adds an observeEvent overload for OSSupportStateChangedEvent; implementers still supply
 * getPriority and the UpdateEvent variant inherited from the base listener.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.target.operatingsystem.OSSupportStateChangedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IOSSupportStateChangedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, OSSupportStateChangedEvent event);
}
