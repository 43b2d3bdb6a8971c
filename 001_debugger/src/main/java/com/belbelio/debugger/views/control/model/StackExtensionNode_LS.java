package com.belbelio.debugger.views.control.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Loads the MORE_STACK text once, at class initialisation, from properties files stored beside
 * this class.
 */
@SuppressWarnings("javadoc")
class StackExtensionNode_LS
{
    static final String MORE_STACK;

    static
    {
        // Locate a resource
      String bundleName = StackExtensionNode_LS.class.getName();

      // Each suffix is inserted at the front, so the list runs from general to specific, e.g.
      // ".properties", "_en.properties", "_en_GB.properties".
      String fileSuffix = Locale.getDefault().toString();
      ArrayList<String> fileSuffixes = new ArrayList<>(4);

      while (true)
      {
          fileSuffixes.add(0, "_" + fileSuffix + ".properties");   //$NON-NLS-1$  //$NON-NLS-2$

          int idx = fileSuffix.lastIndexOf('_');
          if (idx == -1)
          {
              break;
          }

          // The file suffix will be progressively shortened
          //  e.g. for 'en_GB':
          //         "_en_GB.properties"
          //         "_en.properties"
          fileSuffix = fileSuffix.substring(0, idx);
      }

      // The base file is loaded first so more specific locales override it
      fileSuffixes.add(0, ".properties");   //$NON-NLS-1$

      // Turns the class name into a resource path, so the base file is
      // StackExtensionNode_LS.properties in the package directory.
      String bundleFileName = bundleName.replace('.', '/');

      ClassLoader loader = StackExtensionNode_LS.class.getClassLoader();

      Properties props = null;

      for (String file: fileSuffixes)
      {
          String resource = bundleFileName + file;

          InputStream is;
          // A null class loader means the bootstrap loader, so the system loader is used instead.
          if (loader != null)
              is = loader.getResourceAsStream(resource);
          else
              is = ClassLoader.getSystemResourceAsStream(resource);
          if (is != null)
          {
              try
              {
                  // Each loaded file falls back to the previously loaded ones
                  props = new Properties(props);
                  // A failed load is reported and skipped. The new layer keeps whatever it read
                  // before the failure, and loading continues with the next file.
                  props.load(is);
              }
              catch (IOException ex)
              {
                  // Handle the case where we might have a corrupt file
                  System.err.println("Error: Unable to load resource bundle: " + resource);   //$NON-NLS-1$
              }
              finally
              {
                  try
                  {
                      is.close();
                  }
                  catch (IOException ex)
                  {
                  }
              }
          }
      }

      // With no file found, every key resolves to the warning text.
      if (props == null)
          props = new Properties();

      // Fetch the expected properties
        MORE_STACK = getLocalizedMessage("MORE_STACK", props); //$NON-NLS-1$
    }

    private static final String getLocalizedMessage(String key, Properties properties)
    {
        // Fall back to a warning text if the key is missing from all files
        return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + StackExtensionNode_LS.class.getName());
    }
}
