/*
 * Loads the two messages used by EventsBigTable from properties files named after this class. The
 * default file is layered under more specific files for the default locale. A key missing from
 * every file yields a warning text that names the key and the class.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

@SuppressWarnings("all")
class EventsBigTable_LS
{
  static final String COPY_ERROR;
  static final String TOO_MANY_SELECTIONS;
  
  static
  {
  	String nl = Locale.getDefault().toString();
      // For locale en_US the list becomes .properties, _en.properties, _en_US.properties, since
      // each shorter suffix is inserted at the front.
      ArrayList<String> variants = new ArrayList<String>(4);
      while (true) {
          variants.add(0, "_" + nl + ".properties");
          int last = nl.lastIndexOf('_');
          if (last == -1) {
              break;
          }
          nl = nl.substring(0, last);
      
  	}
  	variants.add(0, ".properties");
  	String prefix = EventsBigTable_LS.class.getName().replace('.', '/');
  	ClassLoader loader = EventsBigTable_LS.class.getClassLoader();
  	Properties properties = null;
  	for (String variant : variants) {
  		String resource = prefix + variant;
  		InputStream propertiesStream = (loader != null) ? loader.getResourceAsStream(resource) : ClassLoader.getSystemResourceAsStream(resource);
  		if (propertiesStream != null) {
  			try {
  				// Each file wraps the files loaded before it as defaults, so a more specific
  				// locale file overrides only the keys it defines.
  				properties = new Properties(properties);
  				properties.load(propertiesStream);
  			}
  			catch (IOException e) {
  				System.err.println("Error: Unable to load resource bundle: " + resource);
  			}
  			finally {
  				try {
  					propertiesStream.close();
  				} catch (IOException e) {}
  			}
  		}
  	}
  	// When no file is found, an empty set makes every message fall back to the warning text.
  	if (properties == null) {
  		properties = new Properties();
  	}
  	COPY_ERROR = getLocalizedMessage("COPY_ERROR", properties);
  	TOO_MANY_SELECTIONS = getLocalizedMessage("TOO_MANY_SELECTIONS", properties);
  }
  private static final String getLocalizedMessage(String key, Properties properties) {
  	return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + EventsBigTable_LS.class.getName());
  }
}
