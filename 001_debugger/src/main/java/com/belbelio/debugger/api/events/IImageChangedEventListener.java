/*
 * Callback for ImageChangedEvent notifications, which receive the ConnectionController alongside
 * the event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.image.ImageChangedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IImageChangedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, ImageChangedEvent event);
}
