/*
 * Resolves the localized RESET_CONNECTION label at class initialization by layering
 * locale-specific properties files found next to the class. The suffix list runs from the base
 * file to the full locale, each loaded file takes the previous set as defaults, and a missing key
 * yields a warning string naming the key and class.
 */
package com.belbelio.debugger.views.control.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class ResetConnectionAction_LS {
   static final String RESET_CONNECTION;
   static {
      String nl = Locale.getDefault().toString();
      ArrayList variants = new ArrayList(4);
      do {
         // Each pass strips the last underscore part of the locale, so en_US yields
         // _en_US.properties and then _en.properties, each placed at the front of the list.
         variants.add(0, new StringBuilder("_").append(nl).append(".properties").toString());
         int lastSeparator = nl.lastIndexOf('_');
         if(lastSeparator == -1) break;
         nl = nl.substring(0, lastSeparator);
      } while(true);
      // The base file goes first, so it becomes the bottom layer of defaults.
      variants.add(0, ".properties");
      String root = ResetConnectionAction_LS.class.getName().replace('.', '/');
      ClassLoader loader = ResetConnectionAction_LS.class.getClassLoader();
      Properties properties = null;
      String extension;
      // The update clause runs after each extension is read, loading that variant over the layers
      // built so far.
      for(Iterator iterator = variants.iterator(); iterator.hasNext(); properties = loadProperties(extension, root, loader, properties))
         extension = (String)iterator.next();

      if(properties == null)
         properties = new Properties();
      RESET_CONNECTION = getLocalizedMessage("RESET_CONNECTION", properties);
   }

   private static final String getLocalizedMessage(String key, Properties properties) {
      // With a missing key the label becomes "Warning: Missing message for RESET_CONNECTION in: "
      // followed by this class's name.
      return properties.getProperty(key, new StringBuilder("Warning: Missing message for ").append(key).append(" in: ").append(ResetConnectionAction_LS.class.getName()).toString());
   }

   private static final Properties loadProperties(String extension, String root, ClassLoader loader, Properties properties) {
      // The resource name joins the class path with the suffix, for example
      // com/belbelio/debugger/views/control/actions/ResetConnectionAction_LS_en.properties.
      String variant = new StringBuilder(String.valueOf(root)).append(extension).toString();
      // With no stream the layers are returned unchanged, so a missing variant is skipped.
      InputStream input = loader != null ? loader.getResourceAsStream(variant) : ClassLoader.getSystemResourceAsStream(variant);
      if(input != null) try {
         properties = new Properties(properties);
         properties.load(input);
      } catch(IOException e) {
         System.err.println(new StringBuilder("Error: Unable to load resource bundle: ").append(variant).toString());
      } finally {
         try {
            input.close();
         } catch(IOException e) { }
      }
      return properties;
   }
}
