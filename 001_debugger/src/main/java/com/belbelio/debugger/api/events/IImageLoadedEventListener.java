/*
 * Callback for ImageLoadedEvent notifications, which receive the ConnectionController alongside
 * the event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.image.ImageLoadedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IImageLoadedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, ImageLoadedEvent event);
}
