/*
 * Resolves the localized record type title once, when the class is initialized. Properties
 * resources named after this class are layered from the general file to the locale-specific ones,
 * and the constant is looked up through that chain.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class TraceFunctionRecord_LS
{

    static final String RECORD_TYPE_TITLE;

    static
    {
        Properties properties = null;

        String  fileName    = TraceFunctionRecord_LS.class.getName().replace( '.', '/' );
        ClassLoader loader  = TraceFunctionRecord_LS.class.getClassLoader();

        List<String>    suffixes    = new ArrayList<String>( 4 );
        String          lang        = Locale.getDefault().toString();

        // Most specific locale variant last, so it overrides the more general ones
        while ( true )
        {
            // For a default locale of fr_CA the resulting order is .properties, _fr.properties,
            // _fr_CA.properties, so the most specific file is loaded last.
            suffixes.add( 0, "_" + lang + ".properties" );

            int separator = lang.lastIndexOf( '_' );
            if ( separator == -1 )
            {
                suffixes.add( 0, ".properties" );
                break;
            }

            lang = lang.substring( 0, separator );
        }

        for( String suffix : suffixes )
        {
            String      name    = fileName + suffix;
            InputStream in      = (loader != null) ? loader.getResourceAsStream( name ) : ClassLoader.getSystemResourceAsStream( name );
            if ( in != null )
            {
                try 
                {
                    // Each loaded file wraps the previous chain as its defaults, so fr_CA values
                    // win over fr values, and fr values win over the base file.
                    properties = new Properties( properties );
                    properties.load( in );
                }
                catch( IOException io )
                {
                    System.err.println( "Error: Unable to load resource bundle: " + name );
                }
                finally
                {
                    try { in.close(); } catch( IOException ignore ) {}
                }
            }
        }

        // With no resource found, an empty set is used and the constant gets the warning default.
        if ( properties == null )
        {
            properties = new Properties();
        }

        RECORD_TYPE_TITLE     = getLocalizedMessage("RECORD_TYPE_TITLE", properties);
    }

    private static final String getLocalizedMessage( String key, Properties properties )
    {
        // A key missing from every file yields a warning naming the key and this class instead of
        // null.
        return properties.getProperty( key, "Warning: Missing message for " + key + " in: " + TraceFunctionRecord_LS.class.getName() );
    }
}

// end of file TraceFunctionRecord_LS.java
