/*
 * Loads the localized SYNC and USER labels once, when the class is initialized, from class-path
 * properties files named after this class. Files are tried from the general one to the most
 * locale-specific one. Each loaded set uses the previous set as its defaults, so specific files
 * override general ones and missing keys fall back to the general files.
 */
package com.belbelio.debugger.views.events.stm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class STMRow_LS {  
  static final String SYNC; 
  static final String USER;

  static {
    String variant = Locale.getDefault().toString(); 
    
    // Create a List of file names starting with the default properties file
    // and ending with the most specific one.
    List<String> suffixes = new ArrayList<String>(4); 
    // For locale en_US this inserts _en_US and then _en at the front of the list. The base
    // .properties name is then put before them, giving .properties, _en.properties,
    // _en_US.properties.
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

    String classPath = STMRow_LS.class.getName().replace('.', '/');    
    ClassLoader loader = STMRow_LS.class.getClassLoader();

    Properties properties = null;
    for (String suffix : suffixes) {
      String bundleName = classPath + suffix;
      
      InputStream resourceStream = null; 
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
          // A failed load is reported but does not stop the loop, and later files still chain onto
          // what was already loaded.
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

    // Reached when no file was found, in which case both labels take the warning text from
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
    return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + STMRow_LS.class.getName());
  }
}
