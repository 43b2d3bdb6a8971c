package com.belbelio.debugger.views.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

// Purpose: Localizable strings for class DataController.java

class DataController_LS {
	//----------------------------------------------------------------------
    // Resource string definition and loader
  
	/* Public localizable resource strings */
	final static String CANNOT_FETCH_MODEL;
	final static String CANNOT_FETCH_RECORDS;
	
	/* We get the default locale. Typically en_US for US English. */
	static {
      // The default locale string, e.g. "en_US", is cut at each '_' to build the bundle chain.
      String language = Locale.getDefault().toString();
      final ArrayList<String> properties = new ArrayList<String>(4);
      /* Building a list of resource bundles to attempt to load, in the order we need to load them.
       * For language en_UK_WIN, this will construct [_en, _en_UK, _en_UK_WIN].
       */
      while (true) {
         // Each suffix goes in at the front, so "en_US" gives ["_en", "_en_US"], least specific
         // first.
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
      final String resourceName = DataController_LS.class.getName().replace('.', '/');
      /* use this class' classloader */
      final ClassLoader loader = DataController_LS.class.getClassLoader();
      Properties messages = null;
      /* try to load the bundles one by one, continuing even if bundles are missing */
      for (Iterator<String> iter = properties.iterator(); iter.hasNext();) {
         String bundleName = resourceName + iter.next();
         InputStream resource = (loader != null) ? loader.getResourceAsStream(bundleName) :
            ClassLoader.getSystemResourceAsStream(bundleName);
         if (resource != null) {
            try {
               // Each bundle wraps the one before as its defaults, so more specific keys win and
               // missing keys fall back to less specific bundles.
               messages = new Properties(messages);
               messages.load(resource);
            } catch (IOException e) {
               System.err.println("Error: Unable to load resource bundle: " + bundleName); //$NON-NLS-1$
            } finally {
               try {
                  resource.close();
               } catch (IOException e) {
               }
            }
         }
      }
      // With no bundle found, every field gets the warning text rather than null.
      if (messages == null)
         messages = new Properties();
      /* read in each field from the properties and initialize it */
      CANNOT_FETCH_MODEL = getLocalizedMessage("CANNOT_FETCH_MODEL", messages); //$NON-NLS-1$
      CANNOT_FETCH_RECORDS = getLocalizedMessage("CANNOT_FETCH_RECORDS", messages); //$NON-NLS-1$
    }
  
    /* Look for key in properties and return value */
    private static final String getLocalizedMessage(String key, Properties properties) {
      // Never returns null; a missing key yields a warning naming the key and this class.
      return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + DataController_LS.class.getName());
    }
}
