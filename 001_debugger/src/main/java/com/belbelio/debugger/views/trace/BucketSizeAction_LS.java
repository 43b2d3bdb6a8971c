/*
 * Provides the localized title and the zoom-in and zoom-out labels for the bucket size action, all
 * read in one pass of the static initializer. Resource names come from the default locale, and
 * each matching properties file on the class path is loaded in order from generic to specific.
 * Each later file wraps the earlier ones as its defaults.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class BucketSizeAction_LS {
  static final String TITLE;
  static final String ZOOM_IN;
  static final String ZOOM_OUT;
  
  static {
	String nl = Locale.getDefault().toString();
	ArrayList<String> resourcePostfixes = new ArrayList<>(4);
	
	int index;
	while (true) {
	  resourcePostfixes.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
	  
	  index = nl.lastIndexOf('_');
	  if (index == -1) {
		break;
	  }
	  
	  nl = nl.substring(0, index);
	}
	
	resourcePostfixes.add(0, ".properties"); //$NON-NLS-1$
	
	String baseResource = BucketSizeAction_LS.class.getName().replace('.', '/');
	ClassLoader cl = BucketSizeAction_LS.class.getClassLoader();
	Properties properties = null;
	
	// Files missing from the class path are skipped; a file that fails to load is reported on
	// standard error and the remaining ones are still read.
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
	ZOOM_IN = getLocalizedMessage("ZOOM_IN", properties); //$NON-NLS-1$
	ZOOM_OUT = getLocalizedMessage("ZOOM_OUT", properties); //$NON-NLS-1$
  }
  
  /**
   * Returns the value for the key, searching the layered defaults, or a warning naming the key and
   * this class.
   */
  private static final String getLocalizedMessage(String key, Properties properties) {
	return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + BucketSizeAction_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
