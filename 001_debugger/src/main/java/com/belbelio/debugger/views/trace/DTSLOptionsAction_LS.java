/*
 * Reads the localized error title, title and tooltip of the connection options action in the
 * static initializer and keeps them as constants. The properties resources sit beside this class
 * and are chosen by the default locale. Files are loaded from generic to specific, each new set
 * taking the previous one as defaults, so a specific file only has to hold the keys it changes.
 */
package com.belbelio.debugger.views.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class DTSLOptionsAction_LS {
  static final String DTSLOPTIONSERRORTITLE;
  static final String DTSLOPTIONSTITLE;
  static final String DTSLOPTIONSTOOLTIP;
  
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
	
	// Placed at index zero last, the base name is read first and becomes the final fallback.
	resourcePostfixes.add(0, ".properties"); //$NON-NLS-1$
	
	String baseResource = DTSLOptionsAction_LS.class.getName().replace('.', '/');
	ClassLoader cl = DTSLOptionsAction_LS.class.getClassLoader();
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
	
	// When no file was found an empty set is used, so each constant becomes the warning text.
	if (properties == null) {
	  properties = new Properties();
	}
	
	DTSLOPTIONSERRORTITLE = getLocalizedMessage("DTSLOPTIONSERRORTITLE", properties); //$NON-NLS-1$
	DTSLOPTIONSTITLE = getLocalizedMessage("DTSLOPTIONSTITLE", properties); //$NON-NLS-1$
	DTSLOPTIONSTOOLTIP = getLocalizedMessage("DTSLOPTIONSTOOLTIP", properties); //$NON-NLS-1$
  }
  
  /**
   * Never returns null: an absent key gives a warning that names the key and this class.
   */
  private static final String getLocalizedMessage(String key, Properties properties) {
	return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + DTSLOptionsAction_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
