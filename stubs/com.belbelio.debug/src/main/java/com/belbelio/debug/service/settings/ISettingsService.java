/* Stand-in for the debugger engine's settings (not served): named values. */
package com.belbelio.debug.service.settings;

import com.belbelio.debug.core.interfaces.engine.DebugException;

import java.util.Map;

public interface ISettingsService
{
    String getSetting(String name) throws DebugException;

    void setSetting(String name, String value) throws DebugException;

    Map<String, String> listSettings() throws DebugException;
}
