/*
 * Adds an observeEvent overload for DynamicObjectUnloadedEvent; implementers still supply
 * getPriority and the inherited UpdateEvent variant.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.DynamicObjectUnloadedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IDynamicLibraryUnloadedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, DynamicObjectUnloadedEvent event);
}
