/* Stand-in for the maker's UI toolkit (not served): file path text helpers; '/' and '\' both separate. */
package com.belbelio.eclipse.toolkit.utility.io;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

public class FilePath
{
    /** The part after the last separator. */
    public static String getLeafName(String path)
    {
        return getLeafName(path, true);
    }

    /** The part after the last separator; allSeparators false counts only this platform's separator and '/'. */
    public static String getLeafName(String path, boolean allSeparators)
    {
        if (path == null)
            return null;
        return path.substring(lastSeparator(path, allSeparators) + 1);
    }

    /** The part before the last separator, or null when there is none. */
    public static String getParent(String path)
    {
        return getParent(path, false);
    }

    /** The part before the last separator (with it when withSeparator), or null when there is none. */
    public static String getParent(String path, boolean withSeparator)
    {
        if (path == null)
            return null;
        int index = lastSeparator(path, true);
        if (index < 0)
            return null;
        return path.substring(0, withSeparator ? index + 1 : index);
    }

    /** The path with this platform's separators. */
    public static String getPathForPlatform(String path)
    {
        return path == null ? null : path.replace(File.separatorChar == '/' ? '\\' : '/', File.separatorChar);
    }

    public static boolean isFullPath(String path)
    {
        return path != null && (new File(path).isAbsolute() || path.matches("^([A-Za-z]:[\\\\/]|\\\\\\\\|/).*")); //$NON-NLS-1$
    }

    /** The path with "." and ".." resolved. */
    public static String normalizeFullPath(String path)
    {
        try
        {
            return Paths.get(path).normalize().toString();
        }
        catch (InvalidPathException e)
        {
            return path;
        }
    }

    public static File getFile(String path)
    {
        return new File(path);
    }

    /** The file name ending in extension ("txt" or ".txt"), appended when missing. */
    public static String enforceExtension(String fileName, String extension, boolean ignoreCase)
    {
        String suffix = extension.startsWith(".") ? extension : "." + extension; //$NON-NLS-1$ //$NON-NLS-2$
        boolean has = fileName.regionMatches(ignoreCase, fileName.length() - suffix.length(), suffix, 0, suffix.length());
        return has ? fileName : fileName + suffix;
    }

    private static int lastSeparator(String path, boolean allSeparators)
    {
        int slash = path.lastIndexOf('/');
        if (allSeparators || File.separatorChar == '\\')
            slash = Math.max(slash, path.lastIndexOf('\\'));
        return slash;
    }
}
