/* Stand-in for the maker's utility library (not served): turns URLs of one protocol into local files. */
package com.belbelio.util.libs;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public abstract class AbstractURLResolver
{
    public abstract String getSupportedProtocol();

    /**
     * The local file the URL names.
     */
    public abstract File resolve(URL url) throws IOException;

    /**
     * The local file the URL names; where the URL's content is not a local file already, it is
     * copied to the given file, which is returned.
     */
    public abstract File resolve(URL url, File file) throws IOException;

    protected void checkSupportedProtocol(URL url) throws IOException
    {
        if (!getSupportedProtocol().equals(url.getProtocol()))
        {
            throw new IOException("Cannot resolve " + url + ": not a " + getSupportedProtocol() + " URL");
        }
    }
}
