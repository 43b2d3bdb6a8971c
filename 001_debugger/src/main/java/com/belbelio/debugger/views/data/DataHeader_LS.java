package com.belbelio.debugger.views.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

// Purpose: Localizable strings for class DataHeader.java

class DataHeader_LS {

	//----------------------------------------------------------------------
    // Resource string definition and loader
  
	/* Public localizable resource strings */
	final static String COLUMN_FORMAT;
	final static String DEFAULT;
	final static String RESET_COLUMNS;
	final static String RESET_SORT;
	final static String SHOW_ALL_COLUMNS;
	
	/* We get the default locale. Typically en_US for US English. */
	static {
      // The default locale string, e.g. "en_US", is split at '_' into ever shorter names.
      String language = Locale.getDefault().toString();
      final ArrayList<String> properties = new ArrayList<String>(4);
      /* Building a list of resource bundles to attempt to load, in the order we need to load them.
       * For language en_UK_WIN, this will construct [_en, _en_UK, _en_UK_WIN].
       */
      while (true) {
         // Front insertion orders the list from least to most specific, e.g. ["_en", "_en_US"].
         properties.add(0, "_" + language + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
         int i = language.lastIndexOf('_');
         if (i != -1) {
            language = language.substring(0, i);
         } else {
            break;
         }
      }
      /* last one is the base bundle */
      properties.add(0, ".properties"); //$NON-NLS-1$
      final String resourceName = DataHeader_LS.class.getName().replace('.', '/');
      /* use this class' classloader */
      final ClassLoader loader = DataHeader_LS.class.getClassLoader();
      Properties messages = null;
      /* try to load the bundles one by one, continuing even if bundles are missing */
      for (Iterator<String> iter = properties.iterator(); iter.hasNext();) {
         String bundleName = resourceName + iter.next();
         InputStream resource = (loader != null) ? loader.getResourceAsStream(bundleName) :
            ClassLoader.getSystemResourceAsStream(bundleName);
         if (resource != null) {
            try {
               // Chaining each bundle onto the previous one lets specific locales override keys
               // while keeping the others as fallbacks.
               messages = new Properties(messages);
               messages.load(resource);
            } catch (IOException e) {
               // A bundle that fails to load is reported and skipped; the bundles already loaded
               // stay in force.
               System.err.println("Error: Unable to load resource bundle: " + bundleName); //$NON-NLS-1$
            } finally {
               try {
                  resource.close();
               } catch (IOException e) {
               }
            }
         }
      }
      // Without any bundle every field gets the warning text, never null.
      if (messages == null)
         messages = new Properties();
      /* read in each field from the properties and initialize it */
      COLUMN_FORMAT = getLocalizedMessage("COLUMN_FORMAT", messages); //$NON-NLS-1$
      DEFAULT = getLocalizedMessage("DEFAULT", messages); //$NON-NLS-1$
      RESET_COLUMNS = getLocalizedMessage("RESET_COLUMNS", messages); //$NON-NLS-1$
      RESET_SORT = getLocalizedMessage("RESET_SORT", messages); //$NON-NLS-1$
      SHOW_ALL_COLUMNS = getLocalizedMessage("SHOW_ALL_COLUMNS", messages); //$NON-NLS-1$
    }
  
    /* Look for key in properties and return value */
    private static final String getLocalizedMessage(String key, Properties properties) {
      // Missing keys return a warning naming the key and this class instead of null.
      return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + DataHeader_LS.class.getName());
    }
}
