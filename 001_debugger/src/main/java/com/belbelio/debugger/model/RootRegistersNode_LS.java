package com.belbelio.debugger.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Loads GROUP once, at class initialisation, from properties files beside this class, picked by
 * the JVM default locale.
 */
class RootRegistersNode_LS {
   static final String GROUP;

   static {
   	   // Find the appropriate properties file for the JVMs default locale.
	   String nl = Locale.getDefault().toString();
	   ArrayList<String> variants = new ArrayList<String>(4);
	   // For locale en_GB the list ends up as ".properties", "_en.properties",
	   // "_en_GB.properties".
	   do {
		   // Variants are ordered with the most specific first.
		   variants.add(0, "_" + nl + ".properties");

		   // Fall back on progressively more generic matches, ending with the default.
		   int index = nl.lastIndexOf('_');
		   if (index == -1) {
			   variants.add(0, ".properties");
			   
			   break;
		   }
		   nl = nl.substring(0, index);
	   }
	   while (true);
	   
	   String root = RootRegistersNode_LS.class.getName().replace('.', '/');
	   ClassLoader loader = RootRegistersNode_LS.class.getClassLoader();
	   Properties props = null;
	   // Process the variants, generic first so more specific variants override.
	   for (String localeSpec : variants) {
		   String propsName = root + localeSpec;
		   InputStream input = loader != null ? loader.getResourceAsStream(propsName)
		       			   				  : ClassLoader.getSystemResourceAsStream(propsName);
		   if (input != null) {
		       try {
		           // Each loaded file takes the previous Properties as its defaults, so lookups
		           // fall back from specific to generic.
		           props = new Properties(props);
		           props.load(input);
		       }
		       catch (IOException e) {
		    	   System.err.println("Error: Unable to load resource bundle: " + propsName);
		       }
		       finally {
		           try {
		        	   input.close();
		           }
		           catch (IOException ee) {
		        	   // close failure can be ignored
		           }
		       }
		   }
	   }

	   if (props == null) {
		   // If no properties were found, use an empty property set.
		   props = new Properties();
	   }
	   
	   GROUP = getLocalizedMessage("GROUP", props);
   }

   private static final String getLocalizedMessage(String key, Properties properties) {
      // A missing key yields a warning naming the key and class instead of null.
      return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + RootRegistersNode_LS.class.getName());
   }
}
