/*
 * Loads this class's localized strings once, when the class initializes, from property files named
 * after the class for the default locale and its shorter fallbacks. The results are stored as
 * constants. A key with no entry in any loaded file resolves to a warning text that names the key.
 */
package com.belbelio.debugger.views.common.outline;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class VTNodeRow_LS
{
	static final String UNAVAILABLE,
                        WRITE_ONLY;

	static
	{
		String nl = Locale.getDefault().toString();
		List<String> variants = new ArrayList<String>( 4 );

		// Builds the suffixes from most specific to least. Each new suffix is inserted at the
		// front, so "en_US" yields "_en.properties", "_en_US.properties", and then ".properties"
		// is put before both.
		do
		{
			variants.add( 0, "_" + nl + ".properties" );

			int ix = nl.lastIndexOf( '_' );

			if ( ix == -1 )
				break;

			nl = nl.substring( 0, ix );
		}
		while ( true );

		variants.add( 0, ".properties" );

		Properties p = null;
	    String bundleName = VTNodeRow_LS.class.getName().replace( '.', '/' );
	    ClassLoader loader = VTNodeRow_LS.class.getClassLoader();

	    for ( String v: variants )
	    {
	    	String resName = bundleName + v;
			InputStream is = (loader != null ) ? loader.getResourceAsStream( resName )
					                           : ClassLoader.getSystemResourceAsStream( resName );

			if ( is != null )
			{
				try
				{
					Properties parent = p;
					// Each file that is found becomes a Properties whose defaults are the files
					// loaded before it. A key in "_en_US" therefore overrides the same key in
					// "_en", which overrides the base file.
					p = new Properties( parent );
					p.load( is );
				}
				catch ( IOException e )
				{
					System.err.println( "Error: Unable to load resource bundle: " + resName );
				}
				finally
				{
					try
					{
						is.close();
					}
					catch ( IOException e )
					{
						// ignored
					}
				}
			}
	    }

	    if ( p == null )
	    	p = new Properties();

		UNAVAILABLE = getLocalizedMessage( "UNAVAILABLE", p );
		WRITE_ONLY  = getLocalizedMessage( "WRITE_ONLY" , p );
	}

	private static final String getLocalizedMessage( String key, Properties p )
	{
		return p.getProperty( key, "Warning: Missing message for " + key + " in: " + VTNodeRow_LS.class.getName() );
	}
}
