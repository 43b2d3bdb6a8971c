/*
 * Holds the localized not-enabled message for the target console page, read once when the class
 * initializes from properties resources named after this class. The default locale is turned into
 * a list of resource names from least to most specific, and each file found is layered over the
 * ones before it. A missing key yields a warning text instead of null.
 */
package com.belbelio.debugger.views.targetConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TargetConsolePage_LS {
  static final String NO_TARGET_CONSOLE;
  
  static {
	String nl = Locale.getDefault().toString();
	ArrayList<String> resourcePostfixes = new ArrayList<>(4);
	
	int index;
	// For "en_US" this adds "_en_US.properties", trims to "en", then puts "_en.properties" ahead
	// of it and stops, since "en" has no underscore.
	while (true) {
	  resourcePostfixes.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
	  
	  index = nl.lastIndexOf('_');
	  if (index == -1) {
		break;
	  }
	  
	  nl = nl.substring(0, index);
	}
	
	resourcePostfixes.add(0, ".properties"); //$NON-NLS-1$
	
	String baseResource = TargetConsolePage_LS.class.getName().replace('.', '/');
	ClassLoader cl = TargetConsolePage_LS.class.getClassLoader();
	Properties properties = null;
	
	for (String resourcePostfix : resourcePostfixes) {
	  String resource = baseResource + resourcePostfix;
	  
	  InputStream input;
	  if (cl != null) {
		input = cl.getResourceAsStream(resource);
	  } else {
		input = ClassLoader.getSystemResourceAsStream(resource);
	  }
	  
	  if (input != null) {
		try {
		  // Chaining the previous set as defaults lets a more specific locale file override a less
		  // specific one key by key.
		  properties = new Properties(properties);
		  properties.load(input);
		} catch (IOException e) {
		  System.err.println("Error: Unable to load resource bundle: " + resource); //$NON-NLS-1$
		} finally {
		  try {
			input.close();
		  } catch (IOException e) {
			// Ignore close errors
		  }
		}
	  }
	}
	
	if (properties == null) {
	  properties = new Properties();
	}
	
	NO_TARGET_CONSOLE = getLocalizedMessage("NO_TARGET_CONSOLE", properties); //$NON-NLS-1$
  }
  
  private static final String getLocalizedMessage(String key, Properties properties) {
	return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + TargetConsolePage_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
