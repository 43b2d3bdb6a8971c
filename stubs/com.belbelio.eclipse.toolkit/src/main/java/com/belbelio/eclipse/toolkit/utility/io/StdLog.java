/* Stand-in for the maker's UI toolkit (not served): writes to a plug-in's log (the toolkit's log when it is null). */
package com.belbelio.eclipse.toolkit.utility.io;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

public class StdLog
{
    public static void info(AbstractUIPlugin plugin, String message)
    {
        write(plugin, IStatus.INFO, message, null);
    }

    public static void warn(AbstractUIPlugin plugin, String message)
    {
        write(plugin, IStatus.WARNING, message, null);
    }

    public static void log(AbstractUIPlugin plugin, String message)
    {
        write(plugin, IStatus.ERROR, message, null);
    }

    public static void log(AbstractUIPlugin plugin, Throwable exception)
    {
        write(plugin, IStatus.ERROR, exception.getMessage(), exception);
    }

    public static void log(AbstractUIPlugin plugin, String message, Throwable exception)
    {
        write(plugin, IStatus.ERROR, message, exception);
    }

    /** The messages of the exception and of its causes, one a line; null when none has one. */
    public static String extractMultiLineMessage(Exception exception)
    {
        StringBuilder text = new StringBuilder();
        for (Throwable t = exception; t != null; t = t.getCause() == t ? null : t.getCause())
        {
            String message = t.getLocalizedMessage();
            if (message != null && !message.isEmpty() && text.indexOf(message) < 0)
            {
                if (text.length() > 0)
                    text.append('\n');
                text.append(message);
            }
        }
        return text.length() == 0 ? null : text.toString();
    }

    private static void write(AbstractUIPlugin plugin, int severity, String message, Throwable exception)
    {
        if (plugin == null)
        {
            if (severity == IStatus.ERROR)
                ToolkitPlugin.log(message, exception);
            else
                System.err.println(message);
            return;
        }
        String id = plugin.getBundle().getSymbolicName();
        plugin.getLog().log(new Status(severity, id, String.valueOf(message), exception));
    }
}
