/*
 * Reads TITLE for SetScreenParametersAction from properties files beside this class, trying the
 * base name and then each longer form of the default locale.
 */
package com.belbelio.debugger.views.screen;

/**
 * Localized strings for: SetScreenParametersAction
 */
@SuppressWarnings({ "all", "nls" })
class SetScreenParametersAction_LS
{
  static final String TITLE;

  static
  {
    String localeName = java.util.Locale.getDefault().toString();
    java.util.ArrayList<String> bundleName = new java.util.ArrayList<String>(4);
    for (;;)
    {
      // Prepends each suffix while stripping the last "_" segment, so the base file ends up first
      // and the full locale last.
      bundleName.add(0, "_" + localeName + ".properties");
      int idx = localeName.lastIndexOf('_');
      if (idx == -1)
      {
        break;
      }
      localeName = localeName.substring(0, idx);
    }
    bundleName.add(0, ".properties");
    String resourceName = SetScreenParametersAction_LS.class.getName().replace('.', '/');
    ClassLoader loader = SetScreenParametersAction_LS.class.getClassLoader();
    java.util.Properties props = null;
    for (java.util.Iterator<String> iter = bundleName.iterator(); iter.hasNext();)
    {
      String fileName = resourceName + iter.next();
      // A missing file is skipped; without a class loader, the system loader is used.
      java.io.InputStream stream = (loader != null) ? loader.getResourceAsStream(fileName) : ClassLoader.getSystemResourceAsStream(fileName);
      if (stream != null)
      {
        try
        {
          // New Properties take the earlier layer as defaults, so later, more specific files
          // override and the rest inherit.
          props = new java.util.Properties(props);
          props.load(stream);
        }
        catch (java.io.IOException ex)
        {
          // If loading fails, the new layer stays empty and lookups fall through to earlier files.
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
    if (props == null)
    {
      props = new java.util.Properties();
    }
    TITLE = getLocalizedMessage("TITLE", props);
  }

  private static final String getLocalizedMessage(String key, java.util.Properties properties)
  {
    // A missing key yields a visible warning naming the key and class rather than null.
    return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + SetScreenParametersAction_LS.class.getName());
  }
}
