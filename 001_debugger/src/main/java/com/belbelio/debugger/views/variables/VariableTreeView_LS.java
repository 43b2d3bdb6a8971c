package com.belbelio.debugger.views.variables;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * This class encapsulates the localized string table for the
 * com.belbelio.debugger.views.variables.VariableTreeView class.
 */
class VariableTreeView_LS
{
	/**
	 * Default message 
	 */
    static final String DEFAULT_MSG = getLocalizedMessage( "DEFAULT_MSG" , VariableTreeView_LS.class); //$NON-NLS-1$

	/**
	 * View name
	 */
    static final String NAME = getLocalizedMessage( "NAME" , VariableTreeView_LS.class); //$NON-NLS-1$

    //////////////////////////////////////////////////////////////////////////////
    /** Returns the localized message for the specified String.
     *  If the message cannot be found then a warning message is returned.
     */
    private static final String getLocalizedMessage(String englishKey, Class c)
    {
    	// This text is returned when no loaded file defines the key.
    	String warning = "Warning: Missing message for " + englishKey + " in: " + c.getName(); //$NON-NLS-1$ //$NON-NLS-2$
    	Properties props = null;
        String fileSuffixFormat = "_%s.properties"; //$NON-NLS-1$
        String className = VariableTreeView_LS.class.getName().replace(
                '.', '/');
        String defaultSuffix = ".properties"; //$NON-NLS-1$
        String msg = null;

        // Example: for en_US the suffixes become .properties, _en.properties and
        // _en_US.properties, from most general to most specific.
        String localename = Locale.getDefault().toString();
        ArrayList<String> suffixList = new ArrayList<String>(4);

        // Build up the suffixes from the most general to the most specific,
        // e.g. for en_US try en_US, then en

        while (true)
        {
            suffixList.add(0, String.format(fileSuffixFormat, localename));
            int pos = localename.lastIndexOf('_');

            if (pos != -1)
                localename = localename.substring(0, pos);
            else
                break;
        }

        // Always add a zero length suffix which is the default properties table
        suffixList.add(0, defaultSuffix);

        // Scan the list of suffixes for candidates and load the suffixes and
        // accumulate into a properties.
        ClassLoader loader = VariableTreeView_LS.class.getClassLoader();
        // Each suffix that resolves to a resource is loaded; the others are skipped.
        for (String suffix : suffixList)
        {
            String resource = className + suffix;
            InputStream stream = null;

            if (loader != null)
                stream = loader.getResourceAsStream(resource);
            else
                stream = ClassLoader.getSystemResourceAsStream(resource);

            if (stream != null) try
            {
                // Chaining to the previous table lets a more specific file override single keys,
                // while everything else comes from the more general files.
                props = new Properties(props);
                props.load(stream);
            }
            catch (java.io.IOException e)
            {
                System.err.println("Error: Unable to load resource bundle: " + resource); //$NON-NLS-1$
            }
            finally
            {
                // A failure on close is ignored.
                try { stream.close(); } catch (IOException e) {};
            }
        }

        // If no file was found, every key gets the warning text.
        if (props == null)
            props = new Properties();

        msg = props.getProperty(englishKey,warning);

        return msg;
    }
}
