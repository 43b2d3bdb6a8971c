/* Stand-in for the maker's configuration database (not served): the list of database locations kept in the preferences. Remote databases are off: URLs in the list are
 * handed to ConfigDatabase, which leaves them out. */
package com.belbelio.debug.configdatabase.internal.remote;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class RemoteDBHelper
{
    public static boolean getEnableRemoteDBs()
    {
        return false;
    }

    /** Escapes '%' and the path separator, so that paths can be joined with File.pathSeparator. */
    public static String encodePath(String path)
    {
        return path.replace("%", "%25").replace(File.pathSeparator, "%3B");
    }

    public static String decodePath(String path)
    {
        return path.replace("%3B", File.pathSeparator).replace("%25", "%");
    }

    private static List<String> entries(String list)
    {
        List<String> result = new ArrayList<String>();
        for (String item : list.split(File.pathSeparator + "|\\n|\\r"))
        {
            if (!item.isBlank())
                result.add(decodePath(item.trim()));
        }
        return result;
    }

    private static boolean isURL(String entry)
    {
        return entry.matches("[a-zA-Z][a-zA-Z0-9+.-]+:/.*");
    }

    public static File[] getConfigDBPath(String list)
    {
        List<File> roots = new ArrayList<File>();
        for (String entry : entries(list))
        {
            if (!isURL(entry))
                roots.add(new File(entry));
        }
        return roots.toArray(new File[roots.size()]);
    }

    public static List<URL> getConfigDBRemoteURLS(String list)
    {
        List<URL> urls = new ArrayList<URL>();
        for (String entry : entries(list))
        {
            try
            {
                if (isURL(entry))
                    urls.add(new URL(entry));
            }
            catch (MalformedURLException e)
            {
                // not a URL: getConfigDBPath does not take it either
            }
        }
        return urls;
    }
}
