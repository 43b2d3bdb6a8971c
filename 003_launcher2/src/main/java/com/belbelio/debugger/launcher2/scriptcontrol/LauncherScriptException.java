/*
 * Checked exception thrown by ScriptUser when a script is missing or fails; it carries only a
 * message.
 */
package com.belbelio.debugger.launcher2.scriptcontrol;

/**
 * A configuration database script that could not be run or failed; the message is the script's
 * error text.
 */
public class LauncherScriptException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LauncherScriptException(String message)
    {
        super(message);
    }
}
