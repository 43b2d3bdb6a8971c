/* Stand-in for the debugger engine's gdbserver configuration writer (not served): writes the connection settings to a properties file. */
package com.belbelio.debug.targetaccess.gdbserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Properties;

public final class GDBServerHelper
{
    private GDBServerHelper()
    {
    }

    public static File generateGDBServerFile(Map<String, String> target, Map<String, String> connection,
        Map<String, String> other, boolean disableExtendedMode, boolean killOnExit, Iterable<String> symbols,
        boolean disableAcks, boolean nativeStep)
    {
        return write("gdbserver", target, connection, other, disableExtendedMode, killOnExit, symbols, disableAcks, nativeStep);
    }

    public static File generateUndoDbFile(Map<String, String> target, Map<String, String> connection,
        Map<String, String> other, boolean disableExtendedMode, boolean killOnExit, Iterable<String> symbols,
        boolean disableAcks, boolean nativeStep)
    {
        return write("udb", target, connection, other, disableExtendedMode, killOnExit, symbols, disableAcks, nativeStep);
    }

    private static File write(String kind, Map<String, String> target, Map<String, String> connection,
        Map<String, String> other, boolean disableExtendedMode, boolean killOnExit, Iterable<String> symbols,
        boolean disableAcks, boolean nativeStep)
    {
        Properties p = new Properties();
        p.setProperty("kind", kind);
        put(p, "target.", target);
        put(p, "connection.", connection);
        put(p, "other.", other);
        p.setProperty("disable_extended_mode", Boolean.toString(disableExtendedMode));
        p.setProperty("kill_on_exit", Boolean.toString(killOnExit));
        p.setProperty("disable_acks", Boolean.toString(disableAcks));
        p.setProperty("native_step", Boolean.toString(nativeStep));
        int i = 0;
        if (symbols != null)
        {
            for (String s : symbols)
            {
                p.setProperty("symbols." + i++, s);
            }
        }
        try
        {
            File file = File.createTempFile(kind, ".rvc");
            file.deleteOnExit();
            try (Writer w = new FileWriter(file))
            {
                p.store(w, kind + " connection");
            }
            return file;
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot write the " + kind + " configuration", e);
        }
    }

    private static void put(Properties p, String prefix, Map<String, String> values)
    {
        if (values != null)
        {
            values.forEach((k, v) -> p.setProperty(prefix + k, v == null ? "" : v));
        }
    }
}
