/*
 * Listener contract that receives an ApplicationExitValueEvent together with the
 * ConnectionController it is delivered with.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.ApplicationExitValueEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IApplicationExitValueEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, ApplicationExitValueEvent event);
}
