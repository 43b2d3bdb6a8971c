/*
 * Loads the localized title of the clear trace action once at class initialization, from
 * properties resources named after this class and the default locale, with a warning string as the
 * value when the key is absent.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ClearTraceAction_LS {
  static final String TITLE;
  
  static {
	String nl = Locale.getDefault().toString();
	ArrayList<String> resourcePostfixes = new ArrayList<>(4);
	
	int index;
	// Each pass adds the current locale string at the front and then drops its last
	// underscore-separated part, so the list runs from least to most specific; "de_DE" gives
	// "_de.properties" before "_de_DE.properties".
	while (true) {
	  resourcePostfixes.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
	  
	  index = nl.lastIndexOf('_');
	  if (index == -1) {
		break;
	  }
	  
	  nl = nl.substring(0, index);
	}
	
	resourcePostfixes.add(0, ".properties"); //$NON-NLS-1$
	
	// Resource paths are the fully qualified class name with dots turned into slashes.
	String baseResource = ClearTraceAction_LS.class.getName().replace('.', '/');
	ClassLoader cl = ClearTraceAction_LS.class.getClassLoader();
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
	
	TITLE = getLocalizedMessage("TITLE", properties); //$NON-NLS-1$
  }
  
  private static final String getLocalizedMessage(String key, Properties properties) {
	return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ClearTraceAction_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
