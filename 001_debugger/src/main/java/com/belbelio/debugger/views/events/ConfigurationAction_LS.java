/*
 * Loads the configure action's display strings from properties resources stored beside this class
 * and fixes them into static constants when the class initializes. The base file is loaded first
 * and locale-specific files are layered over it. A key found in no file yields a warning text
 * naming the key, not null.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Externalized strings, loaded from the locale-specific properties files next to this class.
 */
class ConfigurationAction_LS
{
  static final String CONFIGURE;
  static final String CONFIGURE_TOOLTIP;

  static {
    // For a default locale of en_US, this loop and the base entry added after it give the load
    // order .properties, _en.properties, _en_US.properties.
    String nl = Locale.getDefault().toString();
    ArrayList<String> variants = new ArrayList<>(4);
    // Most specific locale variant is loaded last so it overrides the more general ones
    while (true) {
      variants.add(0, "_" + nl + ".properties");
      int lastSeparator = nl.lastIndexOf('_');
      if (lastSeparator == -1) {
        break;
      }
      nl = nl.substring(0, lastSeparator);
    }
    variants.add(0, ".properties");

    String root = ConfigurationAction_LS.class.getName().replace('.', '/');
    ClassLoader loader = ConfigurationAction_LS.class.getClassLoader();
    Properties props = null;
    for (String extension : variants) {
      String variant = root + extension;
      InputStream input = loader != null ? loader.getResourceAsStream(variant)
                                         : ClassLoader.getSystemResourceAsStream(variant);
      if (input != null) {
        try {
          // Each file becomes a new layer whose defaults are the earlier layers, so a lookup tries
          // the most specific file first and then falls back outward.
          props = new Properties(props);
          props.load(input);
        } catch (IOException e) {
          System.err.println("Error: Unable to load resource bundle: " + variant);
        } finally {
          try {
            input.close();
          } catch (IOException e) {
          }
        }
      }
    }
    // If no file was found, an empty set makes every constant take the missing-message warning.
    if (props == null) {
      props = new Properties();
    }
    CONFIGURE = getLocalizedMessage("CONFIGURE", props);
    CONFIGURE_TOOLTIP = getLocalizedMessage("CONFIGURE_TOOLTIP", props);
  }

  private static final String
  getLocalizedMessage
  (
    String                    key
  , Properties                properties
  )
  {
    return properties.getProperty(key, "Warning: Missing message for " + key + " in: "
                                       + ConfigurationAction_LS.class.getName());
  }
}
