package com.belbelio.debugger.views.variables;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * This class encapsulates the localized string table for the
 * com.belbelio.debugger.views.variables.VariableTreePanel class.
 */
class VariableTreePanel_LS
{
	/**
	 * VARIABLE used for labeling
	 */
    static final String VARIABLE = getLocalizedMessage( "VARIABLE", VariableTreePanel_LS.class); //$NON-NLS-1$

	/**
	 * Dialog message for the filter search box
	 */
    static final String SEARCH_MESSAGE = getLocalizedMessage( "SEARCH_MESSAGE", VariableTreePanel_LS.class); //$NON-NLS-1$

	/**
	 * Dialog title for the filter search box
	 */
    static final String SEARCH_TITLE = getLocalizedMessage( "SEARCH_TITLE", VariableTreePanel_LS.class); //$NON-NLS-1$

    //////////////////////////////////////////////////////////////////////////////
    /** Returns the localized message for the specified String.
     *  If the message cannot be found then a warning message is returned.
     */
    private static final String getLocalizedMessage(String englishKey, Class c)
    {
    	// Returned for any key missing from every loaded file.
    	String warning = "Warning: Missing message for " + englishKey + " in: " + c.getName(); //$NON-NLS-1$ //$NON-NLS-2$
    	Properties props = null;
        String fileSuffixFormat = "_%s.properties"; //$NON-NLS-1$
        String className = VariableTreePanel_LS.class.getName().replace(
                '.', '/');
        String defaultSuffix = ".properties"; //$NON-NLS-1$
        String msg = null;

        // Example: for en_US the loop gives _en.properties then _en_US.properties, and .properties
        // is placed before both. Later files are more specific.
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
        ClassLoader loader = VariableTreePanel_LS.class.getClassLoader();
        // Missing resources are skipped. Each file found is stacked on those loaded before it.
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
                // The previous table becomes the defaults of the new one, so locale-specific keys
                // override the general ones while unmatched keys fall through.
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

        // With no file found, every lookup returns the warning string.
        if (props == null)
            props = new Properties();

        // This runs once per constant during class initialization, and each run reloads every
        // file.
        msg = props.getProperty(englishKey,warning);

        return msg;
    }
}
