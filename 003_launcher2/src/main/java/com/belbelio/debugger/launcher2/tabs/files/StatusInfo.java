/*
 * Shortens building Status objects: every instance carries this plugin's identifier, and the
 * no-argument form means OK with an empty message.
 */
package com.belbelio.debugger.launcher2.tabs.files;

import org.eclipse.core.runtime.Status;

/**
 * A status for selection dialogs: OK with no message, or a severity with a message.
 */
public class StatusInfo extends Status
{
    public StatusInfo()
    {
        this(OK, "");
    }

    public StatusInfo(int severity, String message)
    {
        super(severity, "com.belbelio.debugger.launcher2", message);
    }
}
