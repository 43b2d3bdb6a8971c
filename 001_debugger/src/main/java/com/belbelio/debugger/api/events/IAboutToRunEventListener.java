/*
 * Callback for AboutToRunEvent notifications, which receive the ConnectionController alongside the
 * event itself.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.events.AboutToRunEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface IAboutToRunEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, AboutToRunEvent event);
}
