/*
 * Loads the dialog's user-visible strings once, when the class is first used, from properties
 * resources beside the class, chosen by the default locale. Candidate files run from the base file
 * to the most specific locale file. Each file that loads is chained over the ones before it, so
 * specific values override general ones. Each constant then reads its key, and a key found in no
 * file yields a warning text naming the key and this class.
 */
package com.belbelio.debugger.views.common;

class TimedRefreshDialog_LS {
  static final String ALWAYS_COMBO_ITEM;
  static final String ALWAYS_DESC;
  static final String APPLY_TITLE;
  static final String DEFAULT_TITLE;
  static final String ERROR_TITLE;
  static final String INTERVAL_EMPTY_MESSAGE;
  static final String INTERVAL_ERROR_MESSAGE;
  static final String INTERVAL_TOOLTIP;
  static final String MAXIMUM_INTERVAL_ERROR_MESSAGE;
  static final String MINIMUM_INTERVAL_ERROR_MESSAGE;
  static final String RUNNING_COMBO_ITEM;
  static final String RUNNING_DESC;
  static final String SECONDS_TEXT;
  static final String SHELL_TITLE;
  static final String STOPPED_COMBO_ITEM;
  static final String STOPPED_DESC;
  static final String STOP_TARGET_TEXT;
  static final String TITLE;
  static final String UPDATE_INTERVAL_TEXT;
  static final String UPDATE_WHEN_TEXT;
  static final String WHEN_TOOLTIP;

  static {
    final String BUNDLE_FILE_EXTENSION = ".properties"; //$NON-NLS-1$
    final char BUNDLE_FILE_EXTENSION_PREFIX = '_';

    // Locale names such as en_US are shortened at each underscore to form the candidate suffixes.
    String localeName = java.util.Locale.getDefault().toString();
    java.util.ArrayList<String> bundleFileNames = new java.util.ArrayList<String>(4);

    for (;;) {
      // Inserting at the front keeps general before specific: for en_US the loop yields
      // _en.properties, then _en_US.properties.
      bundleFileNames.add(0, BUNDLE_FILE_EXTENSION_PREFIX + localeName + BUNDLE_FILE_EXTENSION);
      int separatorLocation = localeName.lastIndexOf(BUNDLE_FILE_EXTENSION_PREFIX);
      if (separatorLocation == -1)
        break;
      localeName = localeName.substring(0, separatorLocation);
    }
    // The plain base suffix goes first, giving .properties, _en.properties, _en_US.properties for
    // en_US.
    bundleFileNames.add(0, BUNDLE_FILE_EXTENSION);

    // A resource path such as "com/belbelio/debugger/views/common/TimedRefreshDialog_LS" plus each
    // suffix.
    String bundleName = TimedRefreshDialog_LS.class.getName().replace('.', '/');
    ClassLoader loader = TimedRefreshDialog_LS.class.getClassLoader();

    java.util.Properties properties = null;

    for (java.util.Iterator<String> it = bundleFileNames.iterator(); it.hasNext(); ) {
      String bundleFileExtension = it.next();
      String bundleFileName = bundleName + bundleFileExtension;
      java.io.InputStream inputStream = null;

      // A null loader means the bootstrap loader, so the system class loader is asked instead.
      if (loader != null) {
        inputStream = loader.getResourceAsStream(bundleFileName);
      }
      else {
        inputStream = ClassLoader.getSystemResourceAsStream(bundleFileName);
      }

      // Missing files are skipped; a locale without its own file uses the more general ones.
      if (inputStream != null) {
        try {
          // The previous table becomes the defaults of the new one, so lookups fall back from
          // specific to general.
          properties = new java.util.Properties(properties);
          properties.load(inputStream);
        }
        catch (java.io.IOException exception) {
          // A read failure is reported but does not stop loading; the new table stays in the
          // chain.
          System.err.println("Error: Unable to load resource bundle: " + bundleFileName); //$NON-NLS-1$
        }
        finally {
          try {
            inputStream.close();
          }
          catch (java.io.IOException exception) {
          }
        }
      }
    }

    // No file was found at all, so every key falls back to the warning text.
    if (properties == null) {
      properties = new java.util.Properties();
    }

    ALWAYS_COMBO_ITEM = getLocalizedMessage("ALWAYS_COMBO_ITEM", properties);
    ALWAYS_DESC = getLocalizedMessage("ALWAYS_DESC", properties);
    APPLY_TITLE = getLocalizedMessage("APPLY_TITLE", properties);
    DEFAULT_TITLE = getLocalizedMessage("DEFAULT_TITLE", properties);
    ERROR_TITLE = getLocalizedMessage("ERROR_TITLE", properties);
    INTERVAL_EMPTY_MESSAGE = getLocalizedMessage("INTERVAL_EMPTY_MESSAGE", properties);
    INTERVAL_ERROR_MESSAGE = getLocalizedMessage("INTERVAL_ERROR_MESSAGE", properties);
    INTERVAL_TOOLTIP = getLocalizedMessage("INTERVAL_TOOLTIP", properties);
    MAXIMUM_INTERVAL_ERROR_MESSAGE = getLocalizedMessage("MAXIMUM_INTERVAL_ERROR_MESSAGE", properties);
    MINIMUM_INTERVAL_ERROR_MESSAGE = getLocalizedMessage("MINIMUM_INTERVAL_ERROR_MESSAGE", properties);
    RUNNING_COMBO_ITEM = getLocalizedMessage("RUNNING_COMBO_ITEM", properties);
    RUNNING_DESC = getLocalizedMessage("RUNNING_DESC", properties);
    SECONDS_TEXT = getLocalizedMessage("SECONDS_TEXT", properties);
    SHELL_TITLE = getLocalizedMessage("SHELL_TITLE", properties);
    STOPPED_COMBO_ITEM = getLocalizedMessage("STOPPED_COMBO_ITEM", properties);
    STOPPED_DESC = getLocalizedMessage("STOPPED_DESC", properties);
    STOP_TARGET_TEXT = getLocalizedMessage("STOP_TARGET_TEXT", properties);
    TITLE = getLocalizedMessage("TITLE", properties);
    UPDATE_INTERVAL_TEXT = getLocalizedMessage("UPDATE_INTERVAL_TEXT", properties);
    UPDATE_WHEN_TEXT = getLocalizedMessage("UPDATE_WHEN_TEXT", properties);
    WHEN_TOOLTIP = getLocalizedMessage("WHEN_TOOLTIP", properties);
  }

  private static final String getLocalizedMessage(String code, java.util.Properties properties)
  {
    // Returns the loaded value or the warning text, so the result is never null.
    return properties.getProperty(code, "Warning: Missing message for " + code + " in: " + TimedRefreshDialog_LS.class.getName()); //$NON-NLS-1$
  }
}
