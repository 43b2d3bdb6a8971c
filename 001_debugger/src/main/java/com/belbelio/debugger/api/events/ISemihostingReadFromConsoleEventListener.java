/*
 * Adds an observeEvent overload for SemihostingReadFromConsoleEvent; implementers still supply
 * getPriority and the UpdateEvent variant inherited from the base listener.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.semihosting.SemihostingReadFromConsoleEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface ISemihostingReadFromConsoleEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, SemihostingReadFromConsoleEvent event);
}
