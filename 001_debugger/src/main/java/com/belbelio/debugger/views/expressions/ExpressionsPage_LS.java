package com.belbelio.debugger.views.expressions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Loads the message strings once, at class initialisation, from properties files beside this
 * class. Each key falls back from the most specific locale file to the base file.
 */
class ExpressionsPage_LS {
  // Message string static variable declarations.
  // Names of the below static fields should match
  // message keys inside ResourceBundle ".properties" file.
  static final String VARIABLE_REFRESH_TOOLTIP;

  static {
    // Initialize resource bundle.
    String bundle_name = ExpressionsPage_LS.class.getName().replace('.', '/');
    String default_locale = Locale.getDefault().toString();
    ClassLoader classloader = ExpressionsPage_LS.class.getClassLoader();

    // Build list of property files to try, in order of priority (first
    // is highest priority).
    ArrayList<String> bundles = new ArrayList<String>(4);
    // For default locale en_GB, the list becomes ".properties", "_en.properties",
    // "_en_GB.properties". The files are loaded in that order.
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
            // Each loaded file becomes a new layer with the earlier files as defaults. Lookups
            // therefore prefer the last file loaded, the most specific locale, and fall back to
            // earlier ones.
            props = new Properties(props);
            props.load(in);
          }
          finally
          {
            // A failure to close the stream is ignored; the properties already read are kept.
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
    VARIABLE_REFRESH_TOOLTIP = getLocalizedMessage("VARIABLE_REFRESH_TOOLTIP", props);
  }

  // Accesses message property value from specified properties object
  // or returns an error string if message is missing.
  private static final String getLocalizedMessage(String key, Properties props)
  {
    // A missing key yields a warning text rather than null, so every message field is always
    // non-null.
    return props.getProperty(key,"Warning: Missing message for "
      + key + " in: " + ExpressionsPage_LS.class.getName());
  }
}
