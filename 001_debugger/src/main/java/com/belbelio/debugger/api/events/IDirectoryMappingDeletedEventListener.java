/*
 * Adds an observeEvent overload for DirectoryMappingDeletedEvent; implementers still supply
 * getPriority and the inherited UpdateEvent variant.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.DirectoryMappingDeletedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IDirectoryMappingDeletedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, DirectoryMappingDeletedEvent event);
}
