package com.belbelio.debugger.views.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Loads the localized strings once, at class initialization.
 */
class DebuggerPagedView_LS 
{ 
	static final String CREATE_VIEW;

	static
	{
		// Setup up an hierarchy of locales to look for...
		String curLocale = Locale.getDefault().toString();
		ArrayList<String> fileExtensions = new ArrayList<String>(4);
		// For locale "en_GB" the list ends up as ".properties", "_en.properties",
		// "_en_GB.properties". Inserting at the front puts the general file first.
		while( true )
		{
			// Add our full locale
			fileExtensions.add(0, "_" + curLocale + ".properties" );
			int iLastDelim = curLocale.lastIndexOf('_');
			if( iLastDelim == -1 )
			{
				// We are out of details to trim, add a final extension
				// that is just ".properties"
				fileExtensions.add(0, ".properties" );
				break;
			}

			// Truncate the last part of the locale
			curLocale = curLocale.substring(0, iLastDelim );
		}

		// Process each resource bundle in order and load it, re-using the
		// Properties objects
		String sFileRoot = DebuggerPagedView_LS.class.getName().replace('.','/');
		ClassLoader cl = DebuggerPagedView_LS.class.getClassLoader();
		Properties loadedProperties = null;
		for( String extension : fileExtensions )
		{
			String sFile = sFileRoot + extension;
      		InputStream is = cl != null ? 
      				cl.getResourceAsStream(sFile) : ClassLoader.getSystemResourceAsStream(sFile);
            if( is != null )
            {
                try
                {
                    // Each file found is layered over the earlier ones as defaults, so the most
                    // specific locale wins. A file that fails to load still leaves the earlier
                    // values reachable.
                    loadedProperties = new Properties(loadedProperties); // Reuse the previous table as defaults
                    loadedProperties.load( is );
                }
                catch (java.io.IOException ioe )
                {
                	System.err.println( "Error: Unable to load resource bundle: " + sFile );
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
		
		// Initialize the variables
		if( loadedProperties == null )
			loadedProperties = new Properties(); // Just keep empty Properties as default

		CREATE_VIEW = getLocalizedMessage( "CREATE_VIEW", loadedProperties );
	}

	/**
	 * A missing key yields warning text instead of null.
	 */
	private static final String getLocalizedMessage( String sKey, Properties p )
	{
		// Returns a warning text if we're not able to retrieve the
		// desired key
		return p.getProperty( sKey, "Warning: Missing message for " + sKey + " in: " + DebuggerPagedView_LS.class.getName() );
	}

}
