/*
 * Loads three localized message strings when the class is initialized, from properties resources
 * named after this class. Candidate names are built from the default locale and searched from the
 * plain ".properties" to the most specific. Each loaded file is chained as the defaults of the
 * next, so more specific files override less specific ones. A key found nowhere yields a warning
 * text instead of null.
 */
package com.belbelio.debugger.control;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class ConfigEditorAdapter_LS {
  static final String DTSL_CONFIGURATION_NULL_SUBTITLE;
  static final String DTSL_CONFIGURATION_SUBTITLE;
  static final String NO_DTSL_OPTIONS_FOUND;

  static {
    String language = Locale.getDefault().toString();

    // populate variants in the order that they should be searched
    final List<String> variants = new ArrayList<String>(4);
    // Example for locale "en_US": the loop inserts "_en_US.properties", then "_en.properties" in
    // front of it, then ".properties" at the front, giving [".properties", "_en.properties",
    // "_en_US.properties"].
    do {
      variants.add(0, "_" + language + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
      int index = language.lastIndexOf('_');
      if (index != -1)
        language = language.substring(0, index);
      else {
        variants.add(0, ".properties"); //$NON-NLS-1$
        break;
      }
    } while (true);

    // Resource path built from the class name, e.g.
    // com/belbelio/debugger/control/ConfigEditorAdapter_LS followed by each variant suffix.
    final String base = ConfigEditorAdapter_LS.class.getName().replace('.', '/');
    final ClassLoader loader = ConfigEditorAdapter_LS.class.getClassLoader();
    Properties messages = null;
    for (final String variant : variants) {
      String resourceName = base + variant;
      InputStream stream;
      // A null class loader means the bootstrap loader, so the lookup falls back to the system
      // class loader.
      if (loader != null)
        stream = loader.getResourceAsStream(resourceName);
      else
        stream = ClassLoader.getSystemResourceAsStream(resourceName);
      if (stream != null) {
        try {
          // The previous layer becomes the defaults, so keys missing from a more specific file
          // still resolve from a broader one.
          messages = new Properties(messages);
          messages.load(stream);
        } catch (final IOException e) {
          // A read failure is reported to stderr and the search continues; the layer already
          // created stays in the chain.
          System.err.println("Error: Unable to load resource bundle: " + resourceName); //$NON-NLS-1$
        } finally {
          try {
            stream.close();
          } catch (final IOException e) {
          }
        }
      }
    }
    // When no resource was found, an empty set is used so every lookup returns the warning text.
    if (messages == null)
      messages = new Properties();
    
    DTSL_CONFIGURATION_NULL_SUBTITLE = getLocalizedMessage("DTSL_CONFIGURATION_NULL_SUBTITLE", messages); //$NON-NLS-1$
    DTSL_CONFIGURATION_SUBTITLE = getLocalizedMessage("DTSL_CONFIGURATION_SUBTITLE", messages); //$NON-NLS-1$
    NO_DTSL_OPTIONS_FOUND = getLocalizedMessage("NO_DTSL_OPTIONS_FOUND", messages); //$NON-NLS-1$
  }

  /**
   * Returns the value, or a "Missing message" warning naming the key and this class.
   */
  private static final String getLocalizedMessage(String key, Properties messages) {
    return messages.getProperty(key, "Warning: Missing message for " + key + " in: " + ConfigEditorAdapter_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
