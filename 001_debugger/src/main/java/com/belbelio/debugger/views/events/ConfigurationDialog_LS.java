/*
 * Supplies the configuration dialog's titles, button labels, messages and error texts, read once
 * at class initialization from properties resources named after this class. The base file is read
 * first and locale-specific files are layered over it. Any key found in no file resolves to a
 * warning string naming the key and this class.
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
class ConfigurationDialog_LS
{
  static final String CONFIRM_REVERT_MESSAGE;
  static final String CONFIRM_REVERT_TITLE;
  static final String EXPORT;
  static final String EXPORT_ERROR;
  static final String EXPORT_TITLE;
  static final String IMPORT;
  static final String IMPORT_ERROR;
  static final String IMPORT_TITLE;
  static final String ITM_MESSAGE;
  static final String NONE_MESSAGE;
  static final String NO_TRACE_SOURCE_SELECTED;
  static final String REVERT;
  static final String SHELL_TITLE;
  static final String STM_MESSAGE;
  static final String TITLE;

  static {
    // Each pass strips one trailing _segment, so de_CH gives _de_CH and then _de. Each entry is
    // inserted at the front, which leaves the most general first.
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

    String root = ConfigurationDialog_LS.class.getName().replace('.', '/');
    ClassLoader loader = ConfigurationDialog_LS.class.getClassLoader();
    Properties props = null;
    for (String extension : variants) {
      String variant = root + extension;
      // A class loaded by the bootstrap loader reports a null class loader, and in that case the
      // system loader's resources are searched instead.
      InputStream input = loader != null ? loader.getResourceAsStream(variant)
                                         : ClassLoader.getSystemResourceAsStream(variant);
      if (input != null) {
        try {
          // Using the previous Properties as defaults makes getProperty check this file first and
          // then each earlier, more general one.
          props = new Properties(props);
          props.load(input);
        } catch (IOException e) {
          System.err.println("Error: Unable to load resource bundle: " + variant);
        } finally {
          try {
            // The stream is closed whether or not loading succeeded, and a failure while closing
            // is ignored.
            input.close();
          } catch (IOException e) {
          }
        }
      }
    }
    if (props == null) {
      props = new Properties();
    }
    // Each constant is read by the key of its own name through getLocalizedMessage, whose default
    // means no constant is ever null.
    CONFIRM_REVERT_MESSAGE = getLocalizedMessage("CONFIRM_REVERT_MESSAGE", props);
    CONFIRM_REVERT_TITLE = getLocalizedMessage("CONFIRM_REVERT_TITLE", props);
    EXPORT = getLocalizedMessage("EXPORT", props);
    EXPORT_ERROR = getLocalizedMessage("EXPORT_ERROR", props);
    EXPORT_TITLE = getLocalizedMessage("EXPORT_TITLE", props);
    IMPORT = getLocalizedMessage("IMPORT", props);
    IMPORT_ERROR = getLocalizedMessage("IMPORT_ERROR", props);
    IMPORT_TITLE = getLocalizedMessage("IMPORT_TITLE", props);
    ITM_MESSAGE = getLocalizedMessage("ITM_MESSAGE", props);
    NONE_MESSAGE = getLocalizedMessage("NONE_MESSAGE", props);
    NO_TRACE_SOURCE_SELECTED = getLocalizedMessage("NO_TRACE_SOURCE_SELECTED", props);
    REVERT = getLocalizedMessage("REVERT", props);
    SHELL_TITLE = getLocalizedMessage("SHELL_TITLE", props);
    STM_MESSAGE = getLocalizedMessage("STM_MESSAGE", props);
    TITLE = getLocalizedMessage("TITLE", props);
  }

  private static final String
  getLocalizedMessage
  (
    String                    key
  , Properties                properties
  )
  {
    return properties.getProperty(key, "Warning: Missing message for " + key + " in: "
                                       + ConfigurationDialog_LS.class.getName());
  }
}
