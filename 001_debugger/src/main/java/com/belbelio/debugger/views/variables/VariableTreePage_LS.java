package com.belbelio.debugger.views.variables;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * This class encapsulates the localized string table for the
 * com.belbelio.debugger.views.variables.VariableTreePage class.
 */
class VariableTreePage_LS
{
	/**
	 * Tooltip for the refresh action
	 */
    static final String VARIABLE_REFRESH_TOOLTIP = getLocalizedMessage( "VARIABLE_REFRESH_TOOLTIP", VariableTreePage_LS.class); //$NON-NLS-1$

    //////////////////////////////////////////////////////////////////////////////
    /** Returns the localized message for the specified String.
     *  If the message cannot be found then a warning message is returned.
     */
    private static final String getLocalizedMessage(String englishKey, Class c)
    {
    	// Returned when the key is found in none of the loaded files.
    	String warning = "Warning: Missing message for " + englishKey + " in: " + c.getName(); //$NON-NLS-1$ //$NON-NLS-2$
    	Properties props = null;
        String fileSuffixFormat = "_%s.properties"; //$NON-NLS-1$
        String className = VariableTreePage_LS.class.getName().replace(
                '.', '/');
        String defaultSuffix = ".properties"; //$NON-NLS-1$
        String msg = null;

        // Example: for en_US the loop yields _en.properties then _en_US.properties. The default
        // .properties is then put in front, and files are loaded in that order.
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
        ClassLoader loader = VariableTreePage_LS.class.getClassLoader();
        // Files that do not exist are skipped. Each file found is loaded on top of the ones before
        // it.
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
                // Each new table uses the previous one as its defaults, so a more specific locale
                // file overrides a more general one key by key.
                props = new Properties(props);
                props.load(stream);
            }
            catch (java.io.IOException e)
            {
                System.err.println("Error: Unable to load resource bundle: " + resource); //$NON-NLS-1$
            }
            finally
            {
                // A failure to close the stream is ignored.
                try { stream.close(); } catch (IOException e) {};
            }
        }

        // When no file was found at all, every key resolves to the warning text.
        if (props == null)
            props = new Properties();

        msg = props.getProperty(englishKey,warning);

        return msg;
    }
}
