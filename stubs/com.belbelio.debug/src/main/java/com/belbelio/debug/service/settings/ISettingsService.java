/* Stand-in for the debugger engine's settings (not served): named values. */
package com.belbelio.debug.service.settings;

import com.belbelio.debug.core.interfaces.engine.DebugException;

public interface ISettingsService
{
    void setSetting(String name, String value) throws DebugException;
}
