/* Stand-in for the debugger engine's settings exception (not served). */
package com.belbelio.debug.core.interfaces.settings;

public class SettingsException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SettingsException(String message)
    {
        super(message);
    }
}
