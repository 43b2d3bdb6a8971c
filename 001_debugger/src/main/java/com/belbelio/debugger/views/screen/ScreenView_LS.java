/*
 * Resolves DEFAULT_MSG and NAME once, when the class is first initialised, from properties files
 * found next to this class on its class loader. Locale-specific files are layered over the base
 * file.
 */
package com.belbelio.debugger.views.screen;

/**
 * Localized strings for: ScreenView
 */
@SuppressWarnings({ "all", "nls" })
class ScreenView_LS
{
  static final String DEFAULT_MSG;
  static final String NAME;

  static
  {
    String localeName = java.util.Locale.getDefault().toString();
    java.util.ArrayList<String> bundleName = new java.util.ArrayList<String>(4);
    // Builds the file suffixes from general to specific: locale "en_GB" adds "_en_GB", then "_en"
    // at the front, then ".properties" at the front, giving .properties, _en.properties,
    // _en_GB.properties.
    for (;;)
    {
      bundleName.add(0, "_" + localeName + ".properties");
      int idx = localeName.lastIndexOf('_');
      if (idx == -1)
      {
        break;
      }
      localeName = localeName.substring(0, idx);
    }
    bundleName.add(0, ".properties");
    String resourceName = ScreenView_LS.class.getName().replace('.', '/');
    ClassLoader loader = ScreenView_LS.class.getClassLoader();
    java.util.Properties props = null;
    for (java.util.Iterator<String> iter = bundleName.iterator(); iter.hasNext();)
    {
      String fileName = resourceName + iter.next();
      java.io.InputStream stream = (loader != null) ? loader.getResourceAsStream(fileName) : ClassLoader.getSystemResourceAsStream(fileName);
      if (stream != null)
      {
        try
        {
          // Each loaded file wraps the previous layer as its defaults, so the most specific file,
          // loaded last, wins and missing keys fall through.
          props = new java.util.Properties(props);
          props.load(stream);
        }
        catch (java.io.IOException ex)
        {
          System.err.println("Error: Unable to load resource bundle: " + fileName);
        }
        finally
        {
          try
          {
            stream.close();
          }
          catch (java.io.IOException ex)
          {
          }
        }
      }
    }
    // With no file found, every key falls back to the warning text.
    if (props == null)
    {
      props = new java.util.Properties();
    }
    DEFAULT_MSG = getLocalizedMessage("DEFAULT_MSG", props);
    NAME = getLocalizedMessage("NAME", props);
  }

  private static final String getLocalizedMessage(String key, java.util.Properties properties)
  {
    return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ScreenView_LS.class.getName());
  }
}
