/*
 * Callback for SettingChangedEvent notifications, which receive the ConnectionController alongside
 * the event.
 */
package com.belbelio.debugger.api.events;

import com.belbelio.debug.core.interfaces.settings.SettingChangedEvent;
import com.belbelio.debugger.control.ConnectionController;

public interface ISettingChangedEventListener extends IDebuggerEventListener {
    void observeEvent(ConnectionController controller, SettingChangedEvent event);
}
