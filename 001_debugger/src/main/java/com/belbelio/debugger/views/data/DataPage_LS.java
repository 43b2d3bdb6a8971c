package com.belbelio.debugger.views.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

// Purpose: Localizable strings for class DataPage.java

class DataPage_LS {

	//----------------------------------------------------------------------
    // Resource string definition and loader
  
	/* Public localizable resource strings */
	final static String LINK_TOOLTIP;
	final static String REFRESH_TOOLTIP;
	
	/* We get the default locale. Typically en_US for US English. */
	static {
      // The default locale string, e.g. "en_US", is trimmed at each '_' to list its parent
      // locales.
      String language = Locale.getDefault().toString();
      final ArrayList<String> properties = new ArrayList<String>(4);
      /* Building a list of resource bundles to attempt to load, in the order we need to load them.
       * For language en_UK_WIN, this will construct [_en, _en_UK, _en_UK_WIN].
       */
      while (true) {
         // Inserting at the front gives least-specific-first order, e.g. ["_en", "_en_US"].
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
      final String resourceName = DataPage_LS.class.getName().replace('.', '/');
      /* use this class' classloader */
      final ClassLoader loader = DataPage_LS.class.getClassLoader();
      Properties messages = null;
      /* try to load the bundles one by one, continuing even if bundles are missing */
      for (Iterator<String> iter = properties.iterator(); iter.hasNext();) {
         String bundleName = resourceName + iter.next();
         InputStream resource = (loader != null) ? loader.getResourceAsStream(bundleName) :
            ClassLoader.getSystemResourceAsStream(bundleName);
         if (resource != null) {
            try {
               // Each bundle uses the previous one as defaults, so lookups fall back from specific
               // to general.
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
      // Without any bundle every field gets the warning text rather than null.
      if (messages == null)
         messages = new Properties();
      /* read in each field from the properties and initialize it */
      LINK_TOOLTIP = getLocalizedMessage("LINK_TOOLTIP", messages); //$NON-NLS-1$
      REFRESH_TOOLTIP = getLocalizedMessage("REFRESH_TOOLTIP", messages); //$NON-NLS-1$
    }
  
    /* Look for key in properties and return value */
    private static final String getLocalizedMessage(String key, Properties properties) {
      // A missing key yields a warning naming the key and this class, never null.
      return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + DataPage_LS.class.getName());
    }
}
