/*
 * Adds an observeEvent overload for DirectoryMappingAddedEvent; implementers still supply
 * getPriority and the inherited UpdateEvent variant.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.DirectoryMappingAddedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IDirectoryMappingAddedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, DirectoryMappingAddedEvent event);
}
