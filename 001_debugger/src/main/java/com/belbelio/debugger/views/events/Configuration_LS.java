/*
 * Holds localized phrases, with keys for none, one, some, many and all masters, channels and
 * ports, plus a no-trace-source text, all loaded once when the class initializes. Properties files
 * named after this class are read from the general locale to the specific one, so specific entries
 * win. A missing key falls back to a warning naming the key and this class.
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
class Configuration_LS
{
  static final String ALL_MASTERS_ALL_CHANNELS;
  static final String ALL_MASTERS_MANY_CHANNELS;
  static final String ALL_PORTS;
  static final String MANY_MASTERS_ALL_CHANNELS;
  static final String MANY_MASTERS_MANY_CHANNELS;
  static final String MANY_PORTS;
  static final String NO_MASTERS;
  static final String NO_PORTS;
  static final String NO_TRACE_SOURCE;
  static final String ONE_MASTER_ALL_CHANNELS;
  static final String ONE_MASTER_MANY_CHANNELS;
  static final String ONE_MASTER_NO_CHANNELS;
  static final String ONE_MASTER_ONE_CHANNEL;
  static final String ONE_MASTER_SOME_CHANNELS;
  static final String ONE_PORT;
  static final String SOME_MASTERS_ALL_CHANNELS;
  static final String SOME_MASTERS_MANY_CHANNELS;
  static final String SOME_PORTS;

  static {
    // For fr_FR, the loop and the base entry added after it give the load order .properties,
    // _fr.properties, _fr_FR.properties.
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

    // Resource names are the class name with dots turned into slashes, so the files sit in the
    // same package folder as this class.
    String root = Configuration_LS.class.getName().replace('.', '/');
    ClassLoader loader = Configuration_LS.class.getClassLoader();
    Properties props = null;
    for (String extension : variants) {
      String variant = root + extension;
      InputStream input = loader != null ? loader.getResourceAsStream(variant)
                                         : ClassLoader.getSystemResourceAsStream(variant);
      if (input != null) {
        try {
          // The new layer keeps the previous one as its defaults, so a key defined only in the
          // base file is still found after the locale files load.
          props = new Properties(props);
          props.load(input);
        } catch (IOException e) {
          // A read error is reported on standard error and loading continues with the remaining
          // files. The partly filled layer stays in the chain.
          System.err.println("Error: Unable to load resource bundle: " + variant);
        } finally {
          try {
            input.close();
          } catch (IOException e) {
          }
        }
      }
    }
    // With no resource found, an empty set keeps lookups working and every constant gets the
    // warning text.
    if (props == null) {
      props = new Properties();
    }
    ALL_MASTERS_ALL_CHANNELS = getLocalizedMessage("ALL_MASTERS_ALL_CHANNELS", props);
    ALL_MASTERS_MANY_CHANNELS = getLocalizedMessage("ALL_MASTERS_MANY_CHANNELS", props);
    ALL_PORTS = getLocalizedMessage("ALL_PORTS", props);
    MANY_MASTERS_ALL_CHANNELS = getLocalizedMessage("MANY_MASTERS_ALL_CHANNELS", props);
    MANY_MASTERS_MANY_CHANNELS = getLocalizedMessage("MANY_MASTERS_MANY_CHANNELS", props);
    MANY_PORTS = getLocalizedMessage("MANY_PORTS", props);
    NO_MASTERS = getLocalizedMessage("NO_MASTERS", props);
    NO_PORTS = getLocalizedMessage("NO_PORTS", props);
    NO_TRACE_SOURCE = getLocalizedMessage("NO_TRACE_SOURCE", props);
    ONE_MASTER_ALL_CHANNELS = getLocalizedMessage("ONE_MASTER_ALL_CHANNELS", props);
    ONE_MASTER_MANY_CHANNELS = getLocalizedMessage("ONE_MASTER_MANY_CHANNELS", props);
    ONE_MASTER_NO_CHANNELS = getLocalizedMessage("ONE_MASTER_NO_CHANNELS", props);
    ONE_MASTER_ONE_CHANNEL = getLocalizedMessage("ONE_MASTER_ONE_CHANNEL", props);
    ONE_MASTER_SOME_CHANNELS = getLocalizedMessage("ONE_MASTER_SOME_CHANNELS", props);
    ONE_PORT = getLocalizedMessage("ONE_PORT", props);
    SOME_MASTERS_ALL_CHANNELS = getLocalizedMessage("SOME_MASTERS_ALL_CHANNELS", props);
    SOME_MASTERS_MANY_CHANNELS = getLocalizedMessage("SOME_MASTERS_MANY_CHANNELS", props);
    SOME_PORTS = getLocalizedMessage("SOME_PORTS", props);
  }

  private static final String
  getLocalizedMessage
  (
    String                    key
  , Properties                properties
  )
  {
    // getProperty with a default also searches the chain of default layers. It returns the warning
    // only when no layer has the key.
    return properties.getProperty(key, "Warning: Missing message for " + key + " in: "
                                       + Configuration_LS.class.getName());
  }
}
