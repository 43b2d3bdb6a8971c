/*
 * Adds an observeEvent overload for DynamicObjectLoadedEvent; implementers still supply
 * getPriority and the inherited UpdateEvent variant.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.DynamicObjectLoadedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IDynamicLibraryLoadedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, DynamicObjectLoadedEvent event);
}
