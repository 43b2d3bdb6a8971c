/*
 * Loads localized title strings from properties resources named after this class and exposes each
 * as a static final constant fixed once at class initialization. The static block lists resource
 * names from the most general to the most specific locale suffix. It loads each one that exists
 * into a chain of Properties objects and then resolves every constant against that chain.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class TraceFilter_LS
{

    static final String INSTRUCTIONS_TITLE;
    static final String CANCELLED_INSTRUCTIONS_TITLE;
    static final String FUNCTIONS_TITLE;
    static final String CONTEXT_IDS_TITLE;
    static final String VMIDS_TITLE;
    static final String TIMESTAMPS_TITLE;
    static final String EXCEPTIONS_TITLE;
    static final String DATA_TRACE_TITLE;
    static final String DATA_TRACE_ADDRESS_TITLE;
    static final String DATA_TRACE_VALUE_TITLE;
    static final String DATA_TRACE_EMPTY_TITLE;
    static final String TRIGGER_PACKETS_TITLE;
    static final String INFO_TITLE;
    static final String WARNINGS_TITLE;
    static final String ERRORS_TITLE;
    static final String INFO_DEBUG_STOP_TITLE;

    static
    {
        Properties properties = null;

        // The resource path is the fully qualified class name with dots turned into slashes, so
        // the files are looked up in this class's package directory.
        String  fileName    = TraceFilter_LS.class.getName().replace( '.', '/' );
        ClassLoader loader  = TraceFilter_LS.class.getClassLoader();

        List<String>    suffixes    = new ArrayList<String>( 4 );
        String          lang        = Locale.getDefault().toString();

        // Most specific locale variant last, so it overrides the more general ones
        while ( true )
        {
            // Inserting at index 0 reverses the walk. For a default locale of en_US the loop adds
            // _en_US.properties, then _en.properties in front of it, then the bare .properties,
            // giving .properties, _en.properties, _en_US.properties.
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
            // A null class loader means the class came from the bootstrap loader, so the system
            // loader is used. An absent resource gives null and is skipped.
            InputStream in      = (loader != null) ? loader.getResourceAsStream( name ) : ClassLoader.getSystemResourceAsStream( name );
            if ( in != null )
            {
                try 
                {
                    // Each file gets a new Properties whose defaults are the chain loaded so far,
                    // so a lookup finds the most specific value first and falls back to the more
                    // general files.
                    properties = new Properties( properties );
                    properties.load( in );
                }
                catch( IOException io )
                {
                    // A failed read is reported, and the remaining files are still tried.
                    System.err.println( "Error: Unable to load resource bundle: " + name );
                }
                finally
                {
                    try { in.close(); } catch( IOException ignore ) {}
                }
            }
        }

        // If no resource exists at all, properties is still null, so an empty set makes every
        // constant take its warning default.
        if ( properties == null )
        {
            properties = new Properties();
        }

        INSTRUCTIONS_TITLE    = getLocalizedMessage("INSTRUCTIONS_TITLE", properties);
        CANCELLED_INSTRUCTIONS_TITLE = getLocalizedMessage("CANCELLED_INSTRUCTIONS_TITLE", properties);
        FUNCTIONS_TITLE       = getLocalizedMessage("FUNCTIONS_TITLE", properties);
        CONTEXT_IDS_TITLE     = getLocalizedMessage("CONTEXT_IDS_TITLE", properties);
        VMIDS_TITLE           = getLocalizedMessage("VMIDS_TITLE", properties);
        TIMESTAMPS_TITLE      = getLocalizedMessage("TIMESTAMPS_TITLE", properties);
        EXCEPTIONS_TITLE      = getLocalizedMessage("EXCEPTIONS_TITLE", properties);
        DATA_TRACE_TITLE      = getLocalizedMessage("DATA_TRACE_TITLE", properties);
        DATA_TRACE_ADDRESS_TITLE = getLocalizedMessage("DATA_TRACE_ADDRESS_TITLE", properties);
        DATA_TRACE_VALUE_TITLE = getLocalizedMessage("DATA_TRACE_VALUE_TITLE", properties);
        DATA_TRACE_EMPTY_TITLE = getLocalizedMessage("DATA_TRACE_EMPTY_TITLE", properties);
        TRIGGER_PACKETS_TITLE = getLocalizedMessage("TRIGGER_PACKETS_TITLE", properties);
        INFO_TITLE            = getLocalizedMessage("INFO_TITLE", properties);
        WARNINGS_TITLE        = getLocalizedMessage("WARNINGS_TITLE", properties);
        ERRORS_TITLE          = getLocalizedMessage("ERRORS_TITLE", properties);
        INFO_DEBUG_STOP_TITLE = getLocalizedMessage("INFO_DEBUG_STOP_TITLE", properties);
    }

    /**
     * Falls back to a warning text naming the key and this class, so no constant is ever null.
     */
    private static final String getLocalizedMessage( String key, Properties properties )
    {
        return properties.getProperty( key, "Warning: Missing message for " + key + " in: " + TraceFilter_LS.class.getName() );
    }
}

// end of file TraceFilter_LS.java
