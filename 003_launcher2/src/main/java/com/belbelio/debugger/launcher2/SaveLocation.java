package com.belbelio.debugger.launcher2;

import java.io.File;
import java.io.FilenameFilter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;

public abstract class SaveLocation
{
    /**
     * Saved-option files are recognised only by this suffix.
     */
    private static final String SUFFIX = ".dtslprops";
    private static final String TOP_DIR = "DTSL";
    
    private static File stateDirOfPlugin(String name)
    {
        File d = Platform.getStateLocation(Platform.getBundle(name)).toFile();
        return d;
    }

    /**
     * Nests each of dirs in turn under the state directory of com.belbelio.ds.
     */
    private static File saveDir(String ... dirs)
    {
        File dir =  stateDirOfPlugin("com.belbelio.ds");
        for (String d:dirs)
        {
            dir = new File(dir, d);
        }
        return dir;
    }

    /**
     * Only the last extension is removed: "a.b.py" gives "a.b", and "a" stays "a".
     */
    private static String stripExtension(String s)
    {
        int dot = s.lastIndexOf(".");
        if (dot == -1)
            return s;
        else
            return s.substring(0, dot);
    }

    private static String stripDirectory(String path)
    {
        File f = new File(path);
        return f.getName();
    }

    /**
     * URL-encoding turns separators into escapes, e.g. "a/b c" becomes "a%2Fb+c", so the platform
     * name stays a single directory level.
     */
    private static String makeSafeFileName(String n)
    {
        try
        {
            return URLEncoder.encode(n, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            return n;
        }
    }

    // File name with no directory separators
    // Configuration file name
    // Group name of that configuration
    public static File getDirectory(String platformName, String dtslScript, String dtslClassName)
    {
        // "scripts/foo.py" becomes "foo".
        String scriptNiceName = stripExtension(stripDirectory(dtslScript));

        // This gives <state dir>/DTSL/<encoded platform>/<script name>/<class name>. Only the
        // platform name is encoded.
        final File saveDir = saveDir(TOP_DIR,
                                     makeSafeFileName(platformName),
                                     scriptNiceName,
                                     dtslClassName);
        return saveDir;
    }

    // Given the directory, create the file path for saveFileNiceName
    public static String saveFilePath(File saveDirectory, String saveFileNiceName)
    {
        // For example, "foo" becomes <saveDirectory>/foo.dtslprops.
        final File f = new File(saveDirectory, saveFileNiceName + SUFFIX);
        return f.getAbsolutePath();
    }

    // From a given directory, give a list of all files that are save files without their suffixes
    // Note: strips directories and removes the file extension.
    public static Collection<String> getListOfSaved(File saveDirectory)
    {
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name)
            {
                int extPosn = name.lastIndexOf(".");
                // extPosn > 0 rejects names that begin with the dot, such as a bare ".dtslprops".
                if (extPosn > 0)
                    return name.substring(extPosn).equals(SUFFIX);
                else
                    return false;
            }
        };

        File[] files = saveDirectory.listFiles(filter);
        List<String> strippedNames = new Vector<String>();
        // listFiles returns null for a missing or unreadable directory, which gives an empty list.
        if (files != null)
        {
            for (final File file : files)
            {
                // File name without suffix
                strippedNames.add(stripExtension(stripDirectory(file.getAbsolutePath())));
            }
        }
        Collections.sort(strippedNames);
        return strippedNames;
    }

    public static boolean exists(File location, String name)
    {
        return new File(saveFilePath(location, name)).exists();
    }
}
