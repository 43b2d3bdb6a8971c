/* Stand-in for the debugger engine's on/off/auto setting (not served). */
package com.belbelio.debug.core.engine.settings;

public class OnOffAutoSetting
{
    public enum OnOffAuto
    {
        ON, OFF, AUTO
    }
}
