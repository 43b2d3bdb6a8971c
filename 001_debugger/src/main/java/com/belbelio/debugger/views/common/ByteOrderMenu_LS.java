/*
 * Loads the texts used by ByteOrderMenu once, when the class is initialized, from properties files
 * stored beside the class and layered from the most general to the most specific locale, and
 * exposes each text as a constant. A key found in no file gets a warning text instead, so no
 * constant is ever null.
 */
package com.belbelio.debugger.views.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class ByteOrderMenu_LS {

  static final String AUTO_BE8_DESCRIPTION;
  static final String AUTO_BE8_TITLE;
  static final String AUTO_BE_DESCRIPTION;
  static final String AUTO_BE_TITLE;
  static final String AUTO_DESCRIPTION;
  static final String AUTO_LE_DESCRIPTION;
  static final String AUTO_LE_TITLE;
  static final String AUTO_TITLE;
  static final String BE8_DESCRIPTION;
  static final String BE8_TITLE;
  static final String BE_DESCRIPTION;
  static final String BE_TITLE;
  static final String BYTE_ORDER_MENU;
  static final String LE_DESCRIPTION;
  static final String LE_TITLE;

  static {
    String baseName = Locale.getDefault().toString();
    ArrayList<String> bundleExtensions = new ArrayList<String> (4);
    // Builds suffixes from most to least specific, inserting each at the front, e.g. de_CH gives
    // [_de.properties, _de_CH.properties]; .properties is then put first, so the list runs from
    // general to specific.
    for (;;) {
      bundleExtensions.add (0, "_" + baseName + ".properties");
      int index = baseName.lastIndexOf ('_');
      if (index == -1) { break; }
      baseName = baseName.substring (0, index);
    }
    bundleExtensions.add (0, ".properties");

    // Each resource name is the class name with slashes plus a suffix; a null class loader means
    // the bootstrap loader, so the system loader is asked instead.
    baseName = (ByteOrderMenu_LS.class).getName().replace ('.', '/');
    ClassLoader classLoader = (ByteOrderMenu_LS.class).getClassLoader();
    Properties messages = null;
    Iterator<String> iterator = bundleExtensions.iterator();
    while (iterator.hasNext()) {
      String extension = iterator.next();
      String name = baseName + extension;
      InputStream is = (classLoader != null) ? classLoader.getResourceAsStream (name) : ClassLoader.getSystemResourceAsStream (name);
      if (is != null) {
        try {
          // Each file found becomes a new Properties whose defaults are the previous layer, so a
          // more specific file overrides the general ones key by key; missing files are skipped,
          // and if loading fails the partly filled layer is kept and the error is printed.
          messages = new Properties (messages);
          messages.load (is);
        } catch (IOException e) {
          System.err.println ("Error: Unable to load resource bundle: " + name);
        } finally {
          try { is.close(); } catch (IOException e) { }
        }
      }
    }
    // When no file is found at all, every constant gets its warning text.
    if (messages == null) { messages = new Properties(); }


    AUTO_BE8_DESCRIPTION = getLocalizedMessage ("AUTO_BE8_DESCRIPTION", messages);
    AUTO_BE8_TITLE = getLocalizedMessage ("AUTO_BE8_TITLE", messages);
    AUTO_BE_DESCRIPTION = getLocalizedMessage ("AUTO_BE_DESCRIPTION", messages);
    AUTO_BE_TITLE = getLocalizedMessage ("AUTO_BE_TITLE", messages);
    AUTO_DESCRIPTION = getLocalizedMessage ("AUTO_DESCRIPTION", messages);
    AUTO_LE_DESCRIPTION = getLocalizedMessage ("AUTO_LE_DESCRIPTION", messages);
    AUTO_LE_TITLE = getLocalizedMessage ("AUTO_LE_TITLE", messages);
    AUTO_TITLE = getLocalizedMessage ("AUTO_TITLE", messages);
    BE8_DESCRIPTION = getLocalizedMessage ("BE8_DESCRIPTION", messages);
    BE8_TITLE = getLocalizedMessage ("BE8_TITLE", messages);
    BE_DESCRIPTION = getLocalizedMessage ("BE_DESCRIPTION", messages);
    BE_TITLE = getLocalizedMessage ("BE_TITLE", messages);
    BYTE_ORDER_MENU = getLocalizedMessage ("BYTE_ORDER_MENU", messages);
    LE_DESCRIPTION = getLocalizedMessage ("LE_DESCRIPTION", messages);
    LE_TITLE = getLocalizedMessage ("LE_TITLE", messages);
  }
  private static final String getLocalizedMessage (String key, Properties properties) {
    // getProperty searches the default layers when the key is missing from the top one, and
    // returns the warning text only when no layer has it.
    return properties.getProperty (key, "Warning: Missing message for " + key + " in: " + ByteOrderMenu_LS.class.getName());
  }
}
