/*
 * Loads the seven localized strings used by the reset dropdown when the class is first
 * initialized. The default locale is turned into a list of properties file suffixes, broadest
 * first, and each one found beside the class on the classpath is loaded as a new layer whose
 * defaults are the layers before it. Every constant is then read from the final layer, and a
 * missing key becomes a warning text naming the key and this class instead of a null.
 */
package com.belbelio.debugger.views.control.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class ResetDropDownAction_LS {
   static final String CANCEL;
   static final String CANNOT_RESET;
   static final String DO_NOT_SHOW_RESET_AGAIN;
   static final String NOT_ENABLED_MESSAGE;
   /**
    * RESET_CONFIRM_MESSAGE and NOT_ENABLED_MESSAGE serve as MessageFormat patterns in the
    * dropdown, with the title-cased reset name as argument 0.
    */
   static final String RESET_CONFIRM_MESSAGE;
   static final String RESET_CONNECTION;
   static final String RESET_TARGET;
   static {
      String nl = Locale.getDefault().toString();
      ArrayList variants = new ArrayList(4);
      do {
         // For a locale such as de_CH this adds _de_CH.properties, then _de.properties at the
         // front, before the loop ends on a name without an underscore.
         variants.add(0, new StringBuilder("_").append(nl).append(".properties").toString());
         int lastSeparator = nl.lastIndexOf('_');
         if(lastSeparator == -1) break;
         nl = nl.substring(0, lastSeparator);
      } while(true);
      // Putting the base file at the front makes it the lowest layer, overridden by any locale
      // file.
      variants.add(0, ".properties");
      String root = ResetDropDownAction_LS.class.getName().replace('.', '/');
      ClassLoader loader = ResetDropDownAction_LS.class.getClassLoader();
      Properties properties = null;
      String extension;
      // Each found file is read into a new Properties backed by the previous one, so _de_CH
      // entries win over _de, which win over the base file.
      for(Iterator iterator = variants.iterator(); iterator.hasNext(); properties = loadProperties(extension, root, loader, properties))
         extension = (String)iterator.next();

      // When no file exists at all, an empty set still lets every constant resolve to its warning
      // text.
      if(properties == null)
         properties = new Properties();
      // Each final constant is assigned exactly once here; reading them from another class first
      // triggers this whole lookup.
      CANCEL = getLocalizedMessage("CANCEL", properties);
      CANNOT_RESET = getLocalizedMessage("CANNOT_RESET", properties);
      DO_NOT_SHOW_RESET_AGAIN = getLocalizedMessage("DO_NOT_SHOW_RESET_AGAIN", properties);
      NOT_ENABLED_MESSAGE = getLocalizedMessage("NOT_ENABLED_MESSAGE", properties);
      RESET_CONFIRM_MESSAGE = getLocalizedMessage("RESET_CONFIRM_MESSAGE", properties);
      RESET_CONNECTION = getLocalizedMessage("RESET_CONNECTION", properties);
      RESET_TARGET = getLocalizedMessage("RESET_TARGET", properties);
   }

   private static final String getLocalizedMessage(String key, Properties properties) {
      return properties.getProperty(key, new StringBuilder("Warning: Missing message for ").append(key).append(" in: ").append(ResetDropDownAction_LS.class.getName()).toString());
   }

   private static final Properties loadProperties(String extension, String root, ClassLoader loader, Properties properties) {
      String variant = new StringBuilder(String.valueOf(root)).append(extension).toString();
      // A null class loader stands for the bootstrap loader, which is why the system resource
      // lookup is used then.
      InputStream input = loader != null ? loader.getResourceAsStream(variant) : ClassLoader.getSystemResourceAsStream(variant);
      if(input != null) try {
         properties = new Properties(properties);
         properties.load(input);
      } catch(IOException e) {
         // The error is only printed; the new layer is still returned, so lookups fall back to the
         // earlier files.
         System.err.println(new StringBuilder("Error: Unable to load resource bundle: ").append(variant).toString());
      } finally {
         try {
            input.close();
         } catch(IOException e) { }
      }
      return properties;
   }
}
