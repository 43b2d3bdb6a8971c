/*
 * Loads the menu texts once, when the class initialises, from properties files placed beside the
 * class and named after the default locale. More specific locale files are layered over more
 * general ones, and any key that none of the files supplies gets a warning text instead.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Initialise message strings for language in use.
 */
class EventsContextMenuContributor_LS {


   static final String CLEAR_TIMESTAMP_ORIGIN_TEXT;
   static final String SET_TIMESTAMP_ORIGIN_TEXT;
   static final String SYNC_TIMESTAMPS_TEXT;
   static final String TIMESTAMPS_MENU_TEXT;
   static final String TIMESTAMP_FORMAT_SECONDS_TEXT;
   static final String TIMESTAMP_FORMAT_TICKS_TEXT;


   /**
    * The lookup falls back through the chain of default Properties, so it returns the value from
    * the most specific file that has the key.
    */
   private static final String getLocalizedMessage(String key, Properties properties) {

      return properties.getProperty(key, "Warning: Missing message for " + key + " in: " +
                                    EventsContextMenuContributor_LS.class.getName());
   }

   static {

      {
         String localeString = Locale.getDefault().toString();

         final ArrayList<String> resourceNames = new ArrayList<String>(4);

         // For the locale en_US, this yields _en.properties and then _en_US.properties; the base
         // .properties file is placed in front of both, so files load from general to specific.
         for (;;) {
            resourceNames.add(0, "_" + localeString + ".properties");
            int lastSeparator = localeString.lastIndexOf('_');
            if (lastSeparator == -1) {
                break;
            }
            localeString = localeString.substring(0, lastSeparator);
         }

         resourceNames.add(0, ".properties");

         final String className  = EventsContextMenuContributor_LS.class.getName().replace('.', '/');
         final ClassLoader loader = EventsContextMenuContributor_LS.class.getClassLoader();
         
         Properties properties = null;
         
         for (String resourceName : resourceNames) {
            final String resource = className + resourceName;
            final InputStream is = (loader != null 
                                        ? loader.getResourceAsStream(resource)
                                        : ClassLoader.getSystemResourceAsStream(resource));
                                        
            if (is != null) {
               try {
                        // Each loaded file wraps the earlier ones as its defaults, so later, more
                        // specific files override them. If a load fails, the error is printed and
                        // the remaining files are still tried.
                        properties = new Properties(properties);
                        properties.load(is);
                  
               } catch (IOException ioe) {
                        System.err.println("Error: Unable to load resource bundle: " + resource);
                        
               } finally {
                  try {
                     is.close();
                  } catch (IOException ioe) {
                  }
               }
            }
         }
         
         
         // When no file is found, an empty set makes every text the warning string.
         if (properties == null) {
               properties = new Properties();
         }

         CLEAR_TIMESTAMP_ORIGIN_TEXT  = getLocalizedMessage("CLEAR_TIMESTAMP_ORIGIN_TEXT", properties);
         SET_TIMESTAMP_ORIGIN_TEXT    = getLocalizedMessage("SET_TIMESTAMP_ORIGIN_TEXT", properties);
         SYNC_TIMESTAMPS_TEXT         = getLocalizedMessage("SYNC_TIMESTAMPS_TEXT", properties);
         TIMESTAMPS_MENU_TEXT         = getLocalizedMessage("TIMESTAMPS_MENU_TEXT", properties);
         TIMESTAMP_FORMAT_SECONDS_TEXT= getLocalizedMessage("TIMESTAMP_FORMAT_SECONDS_TEXT", properties);
         TIMESTAMP_FORMAT_TICKS_TEXT  = getLocalizedMessage("TIMESTAMP_FORMAT_TICKS_TEXT", properties);

      }
   }


}
