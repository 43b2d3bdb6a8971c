/*
 * Supplies localized display names for the TraceStatus constants, read at class load from a chain
 * of locale-specific properties files beside the class. toString maps a constant to its loaded
 * name.
 */
package com.belbelio.debugger.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TraceStatus_LS
{

    static
    {

        String locale = Locale.getDefault().toString();
        ArrayList<String> localeVariants = new ArrayList<String>(4);
        do
        {
            // Builds resource suffixes from the default locale, trimming one underscore-separated
            // part per pass. The list ends up ordered as base, language, then full locale, for
            // example .properties, _en.properties, _en_US.properties.
            localeVariants.add(0, "_" + locale + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
            int pos = locale.lastIndexOf('_');
            if (pos != -1)
            {
                locale = locale.substring(0, pos);
            }
            else
            {
                break;
            }
        }
        while (true);

        localeVariants.add(0, ".properties"); //$NON-NLS-1$

        // The resource path is the class name with dots turned into slashes, looked up through the
        // system loader when this class has no loader.
        final String BUNDLE_NAME = TraceStatus_LS.class.getName().replace('.', '/');
        Properties resources = null;
        ClassLoader loader = TraceStatus_LS.class.getClassLoader();
        for (String variant : localeVariants)
        {
            InputStream is = null;
            String name = BUNDLE_NAME + variant;
            is = (loader != null) ? loader.getResourceAsStream(name) : ClassLoader.getSystemResourceAsStream(name);
            if (is != null)
            {
                try
                {
                    // Chaining each file over the previous ones as defaults lets the most specific
                    // locale win for each key. A layer whose load fails is still kept and may hold
                    // only part of its keys, with the earlier files still beneath it.
                    resources = new Properties(resources);
                    resources.load(is);
                }
                catch (IOException e)
                {
                    // Error on reading bundle
                    System.err.println("Error: Unable to load resource bundle: " + name); //$NON-NLS-1$
                }
                finally
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }

        if (resources == null)
            resources = new Properties();
        // Initialize messages
        CONNECTED = getLocalizedMessage("CONNECTED", resources); //$NON-NLS-1$
        DELETED = getLocalizedMessage("DELETED", resources); //$NON-NLS-1$
        DISCONNECTED = getLocalizedMessage("DISCONNECTED", resources); //$NON-NLS-1$
        ERROR = getLocalizedMessage("ERROR", resources); //$NON-NLS-1$
        NEW = getLocalizedMessage("NEW", resources); //$NON-NLS-1$
        PENDING = getLocalizedMessage("PENDING", resources); //$NON-NLS-1$
        PENDING2 = getLocalizedMessage("PENDING2", resources); //$NON-NLS-1$
        WARNING = getLocalizedMessage("WARNING", resources); //$NON-NLS-1$
    }

    private static final String getLocalizedMessage(String key, Properties resources)
    {
        // Unknown keys yield a visible warning string rather than null, so a missing translation
        // shows up in the returned text.
        return resources.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceStatus_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    static final String CONNECTED;
    static final String DELETED;
    static final String DISCONNECTED;
    static final String ERROR;
    static final String NEW;
    static final String PENDING;
    static final String PENDING2;
    static final String WARNING;
    
    static final String toString(TraceStatus obj)
    {
        // Case labels name the enum constants, while each return yields the String field of this
        // class with the same name. The default returns the constant's own name for any constant
        // without a case.
        switch (obj) {
            case CONNECTED:
                return CONNECTED;
            case DELETED:
                return DELETED;
            case DISCONNECTED:
                return DISCONNECTED;
            case ERROR:
                return ERROR;
            case NEW:
                return NEW;
            case PENDING:
                return PENDING;
            case PENDING2:
                return PENDING2;
            case WARNING:
                return WARNING;
            default:
                return obj.name();
        }
    }
}
