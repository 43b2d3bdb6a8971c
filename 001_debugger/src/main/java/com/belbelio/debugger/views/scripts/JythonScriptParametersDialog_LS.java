package com.belbelio.debugger.views.scripts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * A localized messages class.
 * <p>Use this class to centralize and retrieve localized messages and strings.  The messages and strings are managed
 * in a resource bundle.  Display strings can be added to the bundle and accessed as if they are fields of this class.
 *
 * <p>For example, for the resource bundle value:
 * <pre>
 *   HELLO = Hello, World!
 * </pre>
 * <p>The following code can be used to print the message to System.out:
 * <pre>
 *   final String TEXT = JythonScriptParametersDialog_LS.HELLO;
 *   ...
 *   System.out.println( TEXT );
 * </pre>
 *
 * <p>The name and containing java package of this class must agree with the resource bundle properties file.
 * <p>Note: The bundle properties file must have the extension <tt>.properties</tt>.
 */
class JythonScriptParametersDialog_LS
{
	final static String PARAMS;

    final static  String TITLE;

	final static String VARS; 
	
	final static String ISVERBOSE;
	
	final static String ISVERBOSETOOLTIP;
	
	 /**
     * The class static initializer.  This method loads the properties for the current Locale  The properties file
     * used must be in the same Java package as this class and must have this class's name as the file name prefix
     * and a <tt>.properties</tt> extension.
     * <p>For example the French properties file would be:
     * <p><tt>com/belbelio/debugger/views/scripts/JythonScriptParametersDialog_LS_fr.properties</tt>
     * <p>For more information about properties files see the {@link java.util.Properties} class.
     */
    static
    {
        // Get the locale and isolate its components.
        String locale = Locale.getDefault().toString();

        // Each locale component (language, country, variant) gets its own file, so a variant locale such as
        // "en_US_WIN" still picks up the "en_US" and "en" bundles.

        // Append in reverse order to make it simple to override a file's properties with another locale's properties.
        // The files will be read in the following sequence.

        ArrayList<String> extensions = new ArrayList<String>( 4 );
        while ( true )
        {
            // Inserting at index 0 puts the most general file first. E.g. "en_US" yields
            // ".properties", "_en.properties", "_en_US.properties" in that order.
            extensions.add( 0, "_" + locale + ".properties" );

            // Strip the least significant component and we are done when there are no more sub-components.
            int i = locale.lastIndexOf( '_' );
            if ( i == -1 )
            {
               // Add the default bundle file.
               extensions.add( 0, ".properties" );
            
               break;
            }

            locale = locale.substring( 0, i );
        }

        // Resource names use '/' separators, so the package dots become folders and the file is
        // looked up beside this class.
        final String     BASENAME    = JythonScriptParametersDialog_LS.class.getName().replace( '.', '/' );
        Properties       properties  = null;
        ClassLoader classLoader = JythonScriptParametersDialog_LS.class.getClassLoader();
        
        for ( String extension : extensions )
        {
        	String filename = BASENAME + extension;

            // A null class loader means the bootstrap loader, so the system loader is asked
            // instead.
            InputStream inputStream = ( classLoader != null )
                                      ? classLoader.getResourceAsStream( filename )
                                      : ClassLoader.getSystemResourceAsStream( filename );

            if( inputStream != null )
            {
                // Each loaded file becomes a new layer whose defaults are the layers loaded before
                // it, so a key in "_en_US" overrides the same key in "_en" and in the base file.
                // Absent files are skipped without breaking the chain.
                try
                {
                    // Chain the previously loaded properties as defaults.
                    properties = new Properties( properties );
                    // If loading fails, the layer stays in the chain with whatever keys were read,
                    // and loading continues with the next file.
                    properties.load( inputStream );
                }
                catch( IOException e )
                {
                    // It appears that printing is the only safe operation available.
                    System.err.println( "Error: Unable to load resource bundle: " + filename );
                }
                finally
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch( IOException e )
                    {
                    }
                }
            }
        }

        // When no file is found at all, every field gets the missing-message text instead of null.
        if ( properties == null )
            properties = new Properties();

        // Initialize the message fields.
        ISVERBOSE           = getLocalizedMessage( "ISVERBOSE", properties );
        ISVERBOSETOOLTIP    = getLocalizedMessage( "ISVERBOSETOOLTIP", properties );
        PARAMS    = getLocalizedMessage( "PARAMS", properties );
        TITLE     = getLocalizedMessage( "TITLE", properties );
        VARS      = getLocalizedMessage( "VARS", properties );
    }
    
    /**
     * Forward a Properties.getProperty call to the provided Properties object.
     *
     * <p>For example, the message 'Text.OK' can be printed as follows:
     * <p>String message = JythonScriptParametersDialog_LS.getLocalizedMessage( "Text.OK", bundle );
     * <p>System.out.println( message );
     *
     * @param key        The key to search for.
     * @param properties The Properties object to search.
     * @return The localized message or a default message if the key cannot be found.
     */
    private static final String getLocalizedMessage( String key, Properties properties )
    {
        // A missing key yields a visible warning naming the key and this class rather than null,
        // so a gap in a bundle shows in the UI.
        return properties.getProperty( key, "Warning: Missing message for "
                                            + key
                                            + " in: " + JythonScriptParametersDialog_LS.class.getName() );
    }

}
