/*
 * Reads its SYNC and USER strings once, at class initialization, from properties resources whose
 * base name is this class's path. The resources are layered from the base file up to the file for
 * the full default locale. Each new Properties takes the previous one as its defaults, so lookups
 * try the most specific file first and fall back toward the base.
 */
package com.belbelio.debugger.views.events.stm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class STMTextRow_LS {  
  static final String SYNC; 
  static final String USER;

  static {
    String variant = Locale.getDefault().toString(); 
    
    // Create a List of file names starting with the default properties file
    // and ending with the most specific one.
    List<String> suffixes = new ArrayList<String>(4); 
    // The loop strips one underscore-separated part per pass. For de_DE it adds _de_DE and then
    // _de, and the base name is added last, at the front.
    while (true) {
      suffixes.add(0, "_" + variant + ".properties");
      int lastIndex = variant.lastIndexOf('_');
      if (lastIndex != -1) {
        variant = variant.substring(0, lastIndex);
      }
      else {
        break; 
      }
    }
    suffixes.add(0, ".properties");

    String classPath = STMTextRow_LS.class.getName().replace('.', '/');    
    ClassLoader loader = STMTextRow_LS.class.getClassLoader();

    Properties properties = null;
    for (String suffix : suffixes) {
      String bundleName = classPath + suffix;
      
      InputStream resourceStream = null; 
      // When the class has no class loader, the system loader is used to find the resource.
      if (loader != null) {
        resourceStream = loader.getResourceAsStream(bundleName); 
      }
      else {
        resourceStream = ClassLoader.getSystemResourceAsStream(bundleName); 
      }
      
      if (resourceStream != null) {
        try {          
          properties = new Properties(properties);          
          properties.load(resourceStream);
        }
        catch (IOException ex) {
          System.err.println("Error: Unable to load resource bundle: " + bundleName);
        }
        finally {
          try {
            resourceStream.close();
          }
          catch (IOException ex) {
            // Ignore
          }
        }
      }
    }        

    // If no resource was found, both strings fall back to the warning text built in
    // getLocalizedMessage.
    if (properties == null) {
      // Complete failure.
      properties = new Properties(); 
    }
    
    SYNC = getLocalizedMessage("SYNC", properties);
    USER = getLocalizedMessage("USER", properties);
  }

  /**
   * Get the message from a property.
   * 
   * @param key The key.
   * @param properties The properties.
   * @return The message.
   */
  private static final String getLocalizedMessage(String key, Properties properties) {
    return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + STMTextRow_LS.class.getName());
  }
}
