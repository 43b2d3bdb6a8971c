/*
 * Callback for NewProgressJobEvent notifications, which receive the ConnectionController alongside
 * the event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.progress.NewProgressJobEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface INewProgressJobEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, NewProgressJobEvent event);
}
