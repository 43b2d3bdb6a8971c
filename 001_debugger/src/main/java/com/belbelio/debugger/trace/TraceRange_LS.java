/*
 * Loads the NO_TRACE_SOURCES message once, when the class initialises, from properties files
 * stored beside the class. Files are tried from the most general to the most specific locale, and
 * each file found is layered over the earlier ones so the more specific text wins. A missing file
 * or key never leaves the field null.
 */
package com.belbelio.debugger.trace;

/**
 * Message bundle and strings.
 * Handling of missing resource bundles and messages is implemented.
 *
 */

class TraceRange_LS
{
   static final String NO_TRACE_SOURCES;

   static
   {
      // initialise resource bundles

      // initialise the message strings

      String language = java.util.Locale.getDefault().toString();

      // For the locale "en_GB" this builds ".properties", "_en.properties", "_en_GB.properties",
      // each entry prepended in turn.
      java.util.ArrayList<String> names = new java.util.ArrayList<String>(4);

      // prepend, more specific is used
      names.add(0, "_" + language + ".properties");

      int index;

      // Each pass strips the last underscore segment, so "en_GB" next yields "en".
      while ((index = language.lastIndexOf('_')) != -1)
      {
         language = language.substring(0, index);

         names.add(0, "_" + language + ".properties");
      }

      names.add(0, ".properties");

      // Turns the class name into a resource path, so a suffix such as ".properties" names a file
      // in the class's package.
      String baseName = TraceRange_LS.class.getName().replace('.','/');

      java.util.Properties messages = null;

      ClassLoader loader = TraceRange_LS.class.getClassLoader();

      for (java.util.Iterator<String> i = names.iterator(); i.hasNext(); )
      {
         String fullName = baseName + i.next();

         java.io.InputStream stream;

         // A null loader means the bootstrap loader, so system resources are searched instead.
         if (loader != null)
         {
            stream = loader.getResourceAsStream(fullName);
         }
         else
         {
            stream = java.lang.ClassLoader.getSystemResourceAsStream(fullName);
         }
         if (stream != null)
         {
            try
            {
               // The previous Properties becomes the defaults of the new one, so keys from more
               // specific files override and others fall through.
               java.util.Properties props = new java.util.Properties(messages);

               messages = props;

               props.load(stream);
            }
            catch (java.io.IOException e)
            {
               System.err.println("Error: Unable to load resource bundle: " + fullName);
            }
            finally
            {
               try
               {
                  stream.close();
               }
               catch (java.io.IOException e) { /* ignore */ }
            }
         }
      }

      // With no file found, an empty set makes the lookup return the warning text.
      if (messages == null)
      {
         messages = new java.util.Properties();
      }

      NO_TRACE_SOURCES = getLocalizedMessage("NO_TRACE_SOURCES", messages);
   }

   /**
    * A missing key yields a warning naming the key and the class, not null.
    */
   private static final String getLocalizedMessage(String id, java.util.Properties messages)
   {
      String message = messages.getProperty(id, "Warning: Missing message for " + id
         + " in: " + TraceRange_LS.class.getName());

      return message;
   }
}
