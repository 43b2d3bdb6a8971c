/*
 * Loads the decoder's localized message strings once, when the class initializes, from properties
 * resources named after the class path. Files are read from the base file to the most specific
 * locale, each wrapping the previous as its defaults, so specific entries override general ones.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class TraceDecoderAbstract_LS
{
    static
    {
        String bundleName = TraceDecoderAbstract_LS.class.getName();
        // get user locale
        String language = Locale.getDefault().toString();
        // build list of variant priorities
        ArrayList<String> variants = new ArrayList<String>(4);
        // Builds suffixes from the locale by dropping `_` segments; for `en_US` this gives
        // `.properties`, `_en.properties`, `_en_US.properties` in that order.
        for (;;)
        {
            variants.add(0, new StringBuilder("_").append(language).append(".properties").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            int length = language.lastIndexOf('_');
            if (length == -1)
                break;
            language = language.substring(0, length);
        }
        variants.add(0, new StringBuilder().append(".properties").toString()); //$NON-NLS-1$
        bundleName = bundleName.replace('.', '/');
        // try to load bundle
        ClassLoader classLoader = TraceDecoderAbstract_LS.class.getClassLoader();
        Properties properties = null;
        // A missing resource is skipped; each loaded one becomes a new layer whose lookups fall
        // back to the earlier layers.
        for (Iterator<String> i = variants.iterator(); i.hasNext();)
        {
            String variant = i.next();
            InputStream input = null;
            String resourceName = new StringBuilder(bundleName).append(variant).toString();
            // Falls back to the system class loader when this class has no loader.
            if (classLoader != null)
                input = classLoader.getResourceAsStream(resourceName);
            else
                input = ClassLoader.getSystemResourceAsStream(resourceName);
            if (input != null)
            {
                try
                {
                    properties = new Properties(properties);
                    properties.load(input);
                }
                catch (IOException e)
                {
                    System.err.println("Error: Unable to load resource bundle: " + resourceName); //$NON-NLS-1$
                }
                finally
                {
                    try
                    {
                        input.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
        // With no resource found, an empty set means every field below gets its warning text.
        if (properties == null)
            properties = new Properties();
        // initialize fields
        CANNOT_ACCESS_TARGET_MEMORY =
            getLocalizedMessage("CANNOT_ACCESS_TARGET_MEMORY", properties); //$NON-NLS-1$
        CONTEXT_ID =
            getLocalizedMessage("CONTEXT_ID", properties); //$NON-NLS-1$
        UNSUPPORTED_TRACE_VERSION =
            getLocalizedMessage("UNSUPPORTED_TRACE_VERSION", properties); //$NON-NLS-1$
        VMID =
            getLocalizedMessage("VMID", properties); //$NON-NLS-1$
    }

    /**
     * Returns the value for the key, or a warning naming the key and this class when no layer
     * defines it.
     */
    private static final String getLocalizedMessage(
        String key,
        Properties properties)
    {
        String message =
            properties.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceDecoderAbstract_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
        return message;
    }

    static final String CANNOT_ACCESS_TARGET_MEMORY;
    static final String CONTEXT_ID;
    static final String UNSUPPORTED_TRACE_VERSION;
    static final String VMID;
}
