/* Stand-in for the maker's utility library (not served): the resolvers of URLs to local files, by protocol. */
package com.belbelio.util;

import com.belbelio.util.libs.AbstractURLResolver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class URLResolver
{
    private static final Map<String, AbstractURLResolver> sResolvers = new ConcurrentHashMap<String, AbstractURLResolver>();

    static
    {
        addURLResolver(new AbstractURLResolver()
        {
            @Override
            public String getSupportedProtocol()
            {
                return "file";
            }

            @Override
            public File resolve(URL url) throws IOException
            {
                checkSupportedProtocol(url);
                try
                {
                    return new File(url.toURI());
                }
                catch (URISyntaxException | IllegalArgumentException e)
                {
                    return new File(url.getPath());
                }
            }

            @Override
            public File resolve(URL url, File file) throws IOException
            {
                return resolve(url);
            }
        });
        addURLResolver(new AbstractURLResolver()
        {
            @Override
            public String getSupportedProtocol()
            {
                return "jar";
            }

            @Override
            public File resolve(URL url) throws IOException
            {
                File file = File.createTempFile("url", null);
                file.deleteOnExit();
                return resolve(url, file);
            }

            @Override
            public File resolve(URL url, File file) throws IOException
            {
                checkSupportedProtocol(url);
                try (InputStream in = url.openStream())
                {
                    java.nio.file.Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                return file;
            }
        });
    }

    public static void addURLResolver(AbstractURLResolver resolver)
    {
        sResolvers.put(resolver.getSupportedProtocol(), resolver);
    }

    public static AbstractURLResolver getURLResolver(URL url) throws UnsupportedProtocolException
    {
        AbstractURLResolver resolver = sResolvers.get(url.getProtocol());
        if (resolver == null)
        {
            throw new UnsupportedProtocolException(url.getProtocol());
        }
        return resolver;
    }
}
