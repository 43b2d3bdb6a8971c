/* Stand-in for the maker's utility library (not served): facts about the host machine. */
package com.belbelio.util;

import java.io.File;

public class HostInfo
{
    private static final String OS = System.getProperty("os.name", "").toLowerCase();

    public static boolean isWindows()
    {
        return OS.startsWith("windows");
    }

    public static boolean isLinux()
    {
        return OS.startsWith("linux");
    }

    /**
     * The user's command shell: ComSpec on Windows, else $SHELL, else /bin/sh.
     */
    public static String getShell()
    {
        String shell = System.getenv(isWindows() ? "ComSpec" : "SHELL");
        if (shell == null || !new File(shell).canExecute())
        {
            shell = isWindows() ? "cmd.exe" : "/bin/sh";
        }
        return shell;
    }
}
