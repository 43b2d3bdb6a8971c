/* Stand-in for the debugger engine's logging (not served): log lines go to the support log file and to the console appenders. */
package com.belbelio.debug.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogFactory
{
    private static final List<IConsole> sAppenders = new CopyOnWriteArrayList<>();
    private static File sSupportLogFile;

    private LogFactory()
    {
    }

    public static void addConsoleAppender(IConsole console)
    {
        sAppenders.add(console);
    }

    public static synchronized void setSupportLogFile(File file)
    {
        sSupportLogFile = file;
    }

    /** Logs a line of the engine: appended to the support log file and printed on the appenders. */
    public static void log(IConsoleMessage.Category category, String text)
    {
        for (IConsole console : sAppenders)
        {
            console.print(message(category, text));
        }
        File file;
        synchronized (LogFactory.class)
        {
            file = sSupportLogFile;
        }
        if (file != null && file.getParentFile() != null && file.getParentFile().isDirectory())
        {
            try (Writer w = new FileWriter(file, true))
            {
                w.write("!ENGINE " + category + " " + text + System.lineSeparator());
            }
            catch (IOException e)
            {
                // the log is best effort
            }
        }
    }

    public static IConsoleMessage message(IConsoleMessage.Category category, String text)
    {
        return new IConsoleMessage()
        {
            @Override
            public Category getCategory()
            {
                return category;
            }

            @Override
            public String getText()
            {
                return text;
            }
        };
    }
}
