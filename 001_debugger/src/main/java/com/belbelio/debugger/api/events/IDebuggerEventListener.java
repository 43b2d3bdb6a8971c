/*
 * Base listener contract: every listener reports a Priority and receives UpdateEvent notifications
 * together with the ConnectionController.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debugger.control.ConnectionController;

public interface IDebuggerEventListener {
    enum Priority {
        ENGINE_CRITICAL,
        UI,
        NORMAL
    }
    
    Priority getPriority();
    
    void observeEvent(ConnectionController controller, UpdateEvent event);
}
