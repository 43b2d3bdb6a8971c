package com.belbelio.debugger.views.expressions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Loads the panel's message strings once, at class initialisation, from locale-specific properties
 * files beside this class.
 */
class ExpressionsPanel_LS {
  // Message string static variable declarations.
  // Names of the below static fields should match
  // message keys inside ResourceBundle ".properties" file.
  static final String DELETE_EXPRESSION_ACTION_TITLE;

  static final String NEW_EXPRESSION_ACTION_TITLE;

  static final String PANEL_TYPE_NAME;

  static final String REMOVE_ALL_EXPRESSION_ACTION_TITLE;

  static final String SEARCH_MESSAGE;

  static final String SEARCH_TITLE;

  static {
    // Initialize resource bundle.
    String bundle_name = ExpressionsPanel_LS.class.getName().replace('.', '/');
    String default_locale = Locale.getDefault().toString();
    ClassLoader classloader = ExpressionsPanel_LS.class.getClassLoader();

    // Build list of property files to try, in order of priority (first
    // is highest priority).
    ArrayList<String> bundles = new ArrayList<String>(4);
    // For locale fr_CA, the list ends up as ".properties", "_fr.properties", "_fr_CA.properties".
    // A locale with no '_' gives just two entries.
    while (true)
    {
      // Add bundle for locale.
      bundles.add(0,"_" + default_locale + ".properties");

      // Strip off part of locale name, up to and including last '_'.
      int sepIndex = default_locale.lastIndexOf('_');
      if (sepIndex == -1)
      {
        // All done adding locales, now add bundle for base locale,
        bundles.add(0,".properties");
        break;
      }

      default_locale = default_locale.substring(0,sepIndex);
    }

    // Try to load properties files and merge in order information
    // into property defaults.
    Properties props = null;

    for (Iterator<String> iter = bundles.iterator(); iter.hasNext();)
    {
      String localeExt = iter.next();

      // Try to find bundle in specified class loader,
      // or system class loader if none specified.
      String bundleName = bundle_name + localeExt;
      InputStream in = (classloader != null) ?
        classloader.getResourceAsStream(bundleName) :
        ClassLoader.getSystemResourceAsStream(bundleName);

      if (in != null)
      {
        // Got a resource, now parse into list of bindings.
        try
        {
          try
          {
            // Stacks this file over those already loaded. A key found here hides the same key from
            // the base or shorter-locale files; missing keys fall through.
            props = new Properties(props);
            props.load(in);
          }
          finally
          {
            // A close failure is ignored so that loading continues with the remaining files.
            try { in.close(); } catch (IOException e) {}
          }
        }
        catch (IOException e)
        {
          // Log a message and continue, just in case the problem bundle
          // isn't as critical as the other ones we've found so far.
          System.err.println("Error: Unable to load resource bundle: " + bundleName);
        }
      }
    }
    // If properties file doesn't exist,
    // allow construction of default-only properties object.
    if (props == null) props = new Properties();

    // Get values from properties.
    DELETE_EXPRESSION_ACTION_TITLE = getLocalizedMessage("DELETE_EXPRESSION_ACTION_TITLE", props);
    // All six keys are looked up in the same merged properties. A key absent from every file gets
    // the warning text instead.
    NEW_EXPRESSION_ACTION_TITLE = getLocalizedMessage("NEW_EXPRESSION_ACTION_TITLE", props);
    PANEL_TYPE_NAME = getLocalizedMessage("PANEL_TYPE_NAME", props);
    REMOVE_ALL_EXPRESSION_ACTION_TITLE = getLocalizedMessage("REMOVE_ALL_EXPRESSION_ACTION_TITLE", props);
    SEARCH_MESSAGE = getLocalizedMessage("SEARCH_MESSAGE", props);
    SEARCH_TITLE = getLocalizedMessage("SEARCH_TITLE", props);
  }

  // Accesses message property value from specified properties object
  // or returns an error string if message is missing.
  private static final String getLocalizedMessage(String key, Properties props)
  {
    // Never returns null, so callers can use the fields without checks.
    return props.getProperty(key,"Warning: Missing message for "
      + key + " in: " + ExpressionsPanel_LS.class.getName());
  }
}
