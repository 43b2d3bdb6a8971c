/*
 * Listener contract receiving a DynamicObjectErrorEvent with the ConnectionController; it extends
 * the base debugger listener.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.DynamicObjectErrorEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IDynamicLibraryErrorEvent extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, DynamicObjectErrorEvent event);
}
