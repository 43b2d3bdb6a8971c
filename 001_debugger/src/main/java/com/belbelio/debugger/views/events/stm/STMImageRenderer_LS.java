/*
 * Loads the localized tooltip strings FLAG, MARKER and TRIGGER once, at class initialization, from
 * property files stored beside this class.
 */
package com.belbelio.debugger.views.events.stm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Helper for Locale files
 */
class STMImageRenderer_LS {
  static final String FLAG, MARKER, TRIGGER;
  static {
    String ResourcesToLoad = ".properties"; //$NON-NLS-1$
    String sLocale = Locale.getDefault().toString();

    ArrayList<String> listOfProperties = new ArrayList<String>(4);
    // Suffixes are built by trimming the locale at its last underscore, each inserted at the
    // front; for locale en_US the list ends as .properties, _en.properties, _en_US.properties.
    while (true) {
      listOfProperties.add(0, "_" + sLocale + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$

      int i = sLocale.lastIndexOf('_');
      if (i == -1) {
        break;
      }
      sLocale = sLocale.substring(0, i);
    }
    listOfProperties.add(0, ResourcesToLoad); // base file, loaded first
    Properties properties = null;
    String sClass = STMImageRenderer_LS.class.getName().replace('.', '/');
    ClassLoader loader = STMImageRenderer_LS.class.getClassLoader();

    // load all available resource handlers
    for (String s : listOfProperties) {
      String fullN = sClass + s;
      // A null class loader means the bootstrap loader, so the system loader is used instead.
      InputStream is = (loader != null) ? loader.getResourceAsStream(fullN) : ClassLoader
          .getSystemResourceAsStream(fullN);
      if (is != null) {
        try {
          // Each loaded file wraps the earlier ones as its defaults, so keys in more specific
          // locale files win and missing keys fall back.
          properties = new Properties(properties);
          properties.load(is);
        } catch (java.io.IOException e) {
          // A failed read is reported and skipped, and the remaining files still load.
          System.err.println("Error: Unable to load resource bundle: " + fullN); //$NON-NLS-1$
        } finally {
          try {
            is.close();
          } catch (IOException e) {
            // no need to handle them here
          }
        }
      }
    }

    // create a properties holding all resources
    if (properties == null)
      properties = new Properties();
    FLAG = getLocalizedMessage("FLAG", properties); //$NON-NLS-1$
    MARKER = getLocalizedMessage("MARKER", properties); //$NON-NLS-1$
    TRIGGER = getLocalizedMessage("TRIGGER", properties); //$NON-NLS-1$
  }

  private static final String getLocalizedMessage(String key, Properties rs) {
    // A missing key yields a warning text naming the key and this class instead of null.
    return rs.getProperty(key, "Warning: Missing message for " + key + " in: " //$NON-NLS-1$ //$NON-NLS-2$
        + STMImageRenderer_LS.class.getName());
  }

}
