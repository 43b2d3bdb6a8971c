/*
 * Builds the trace view's message constants once, at class initialisation, from properties files
 * stored beside this class. Files for the default locale are stacked so that more specific ones
 * override less specific ones, and a key found in none of them yields a visible warning string
 * instead of null.
 */
package com.belbelio.debugger.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

// Trace View commands
@SuppressWarnings("nls")
class ProcessTraceCommand_LS
{
  static final String ASYNC_THRESHOLD_REACHED;
  static final String BUFFER_OVERFLOW;
  static final String DECODING_FROM_OFFSET;
  static final String NO_TRACE_FOR_CORE;
  static final String NO_TRACE_SOURCE;
  static final String TRACE_NOT_ENABLED;
  static final String TRACE_VIEW_READER_NAME;

  static
  {
    /* Load all the properties */
    String locale = Locale.getDefault().toString();
    ArrayList<String> bundleNames = new ArrayList<> (4);
    do
    {
      // Inserting at the front while trimming the last underscore segment orders the names from
      // general to specific: for locale en_US the loop yields _en.properties then
      // _en_US.properties, and the base .properties file is put before both below.
      bundleNames.add(0, "_" + locale + ".properties");
      int index = locale.lastIndexOf( '_' );
      if (index == -1) break;
      locale = locale.substring(0, index);
    }
    while (true);
    bundleNames.add(0, ".properties");
    String className = ProcessTraceCommand_LS.class.getName().replace('.', '/');
    ClassLoader loader = ProcessTraceCommand_LS.class.getClassLoader();
    Properties properties = null;
    for (String bundleName : bundleNames)
    {
      String name = className + bundleName;
      InputStream inputStream = loader != null
        ? loader.getResourceAsStream( name )
        : ClassLoader.getSystemResourceAsStream( name );
      if ( inputStream != null )
      {
        try
        {
          // Each loaded file becomes a new layer whose defaults are the earlier layers, so the
          // last, most specific file wins for each key; a failed load still leaves the layer
          // chained to what was loaded before.
          properties = new Properties( properties );
          properties.load(inputStream);
        }
        catch (IOException e)
        {
          System.err.println("Error: Unable to load resource bundle: " + name);
        }
        finally
        {
          try
          {
            inputStream.close();
          }
          catch (IOException e) { /* OK */ };
        }
      }
    }
    
    /* Create the localized messages */
    if (properties == null) 
    { 
      // No bundle was found at all, so an empty set makes every constant fall back to its warning
      // text.
      properties = new Properties(); 
    }
    ASYNC_THRESHOLD_REACHED = getLocalizedMessage("ASYNC_THRESHOLD_REACHED", properties );
    BUFFER_OVERFLOW = getLocalizedMessage("BUFFER_OVERFLOW", properties );
    DECODING_FROM_OFFSET = getLocalizedMessage("DECODING_FROM_OFFSET", properties );
    NO_TRACE_FOR_CORE = getLocalizedMessage("NO_TRACE_FOR_CORE", properties );
    NO_TRACE_SOURCE = getLocalizedMessage("NO_TRACE_SOURCE", properties );    
    TRACE_NOT_ENABLED = getLocalizedMessage("TRACE_NOT_ENABLED", properties );
    TRACE_VIEW_READER_NAME = getLocalizedMessage("TRACE_VIEW_READER_NAME", properties );
  }
  
  // Helper method to get a localized message.
  private static final String getLocalizedMessage( String key, Properties properties )
  {
    return properties.getProperty( key, "Warning: Missing message for " + key
      + " in: " + ProcessTraceCommand_LS.class.getName() );
  }
  
}
