/*
 * Callback for ImageUnloadedEvent notifications, which receive the ConnectionController alongside
 * the event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.image.ImageUnloadedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IImageUnloadedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, ImageUnloadedEvent event);
}
