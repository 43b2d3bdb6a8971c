/* Stand-in for the maker's configuration database (not served): resolves the "CDB://" paths of a platform, relative to its folder. */
package com.belbelio.debug.configdatabase.internal.remote;

import com.belbelio.debug.configdatabase.interfaces.IPlatform;

import java.io.File;

public class ConfigDBPathHelper
{
    private static final String CDB_TAG = "CDB://";

    public static boolean needsResolving(String path)
    {
        return path != null && path.startsWith(CDB_TAG);
    }

    public static String getAbsoluteFile(IPlatform platform, String path)
    {
        return needsResolving(path) ? platform.resolveFile(path).getAbsolutePath() : path;
    }

    /** As getAbsoluteFile; a bare program name is looked up on the PATH, and stays as it is where none is found. */
    public static String getAbsoluteCommand(IPlatform platform, String command)
    {
        if (needsResolving(command) || command.indexOf(File.separatorChar) >= 0)
            return getAbsoluteFile(platform, command);
        String path = System.getenv("PATH");
        for (String dir : path == null ? new String[0] : path.split(File.pathSeparator))
        {
            File candidate = new File(dir, command);
            if (candidate.isFile() && candidate.canExecute())
                return candidate.getAbsolutePath();
        }
        return command;
    }
}
