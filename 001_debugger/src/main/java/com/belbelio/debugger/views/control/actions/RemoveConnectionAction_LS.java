/*
 * Loads the single localized label REMOVE_CONNECTION once, when the class is initialized, from
 * properties files stored beside the class on the classpath. The static block builds file suffixes
 * from the default locale, from least to most specific, and feeds each to loadProperties. That
 * method stacks every file it finds over the earlier ones, and getLocalizedMessage reads the key
 * from the result.
 */
package com.belbelio.debugger.views.control.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class RemoveConnectionAction_LS {
   static final String REMOVE_CONNECTION;
   static {
      String nl = Locale.getDefault().toString();
      ArrayList variants = new ArrayList(4);
      do {
         // Inserting at the front reverses the order: for locale en_US the list becomes
         // _en.properties then _en_US.properties, and the plain .properties added below goes
         // first.
         variants.add(0, new StringBuilder("_").append(nl).append(".properties").toString());
         int lastSeparator = nl.lastIndexOf('_');
         if(lastSeparator == -1) break;
         nl = nl.substring(0, lastSeparator);
      } while(true);
      variants.add(0, ".properties");
      String root = RemoveConnectionAction_LS.class.getName().replace('.', '/');
      ClassLoader loader = RemoveConnectionAction_LS.class.getClassLoader();
      Properties properties = null;
      String extension;
      // Each file found wraps the previous Properties as its defaults, so more specific files
      // override broader ones while their missing keys fall through.
      for(Iterator iterator = variants.iterator(); iterator.hasNext(); properties = loadProperties(extension, root, loader, properties))
         extension = (String)iterator.next();

      // Null only when not a single file was found; the empty set then makes every lookup return
      // the warning text.
      if(properties == null)
         properties = new Properties();
      REMOVE_CONNECTION = getLocalizedMessage("REMOVE_CONNECTION", properties);
   }

   private static final String getLocalizedMessage(String key, Properties properties) {
      return properties.getProperty(key, new StringBuilder("Warning: Missing message for ").append(key).append(" in: ").append(RemoveConnectionAction_LS.class.getName()).toString());
   }

   private static final Properties loadProperties(String extension, String root, ClassLoader loader, Properties properties) {
      String variant = new StringBuilder(String.valueOf(root)).append(extension).toString();
      // A null class loader means the bootstrap loader, so the system loader is asked instead.
      InputStream input = loader != null ? loader.getResourceAsStream(variant) : ClassLoader.getSystemResourceAsStream(variant);
      if(input != null) try {
         properties = new Properties(properties);
         properties.load(input);
      } catch(IOException e) {
         // On a read error the new layer is still returned, so the earlier files stay reachable as
         // its defaults.
         System.err.println(new StringBuilder("Error: Unable to load resource bundle: ").append(variant).toString());
      } finally {
         try {
            input.close();
         } catch(IOException e) { }
      }
      return properties;
   }
}
