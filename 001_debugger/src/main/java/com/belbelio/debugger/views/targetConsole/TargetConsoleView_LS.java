/*
 * Supplies the localized name of the target console view, loaded once in the static initializer
 * from properties resources beside this class, and falls back to a warning string naming the key
 * when no resource defines it.
 */
package com.belbelio.debugger.views.targetConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TargetConsoleView_LS {
  static final String NAME;
  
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
	
	// The unlocalized base file goes first so that it ends up as the deepest fallback; with
	// "fr_FR" the order is ".properties", "_fr.properties", "_fr_FR.properties".
	resourcePostfixes.add(0, ".properties"); //$NON-NLS-1$
	
	String baseResource = TargetConsoleView_LS.class.getName().replace('.', '/');
	ClassLoader cl = TargetConsoleView_LS.class.getClassLoader();
	Properties properties = null;
	
	for (String resourcePostfix : resourcePostfixes) {
	  String resource = baseResource + resourcePostfix;
	  
	  InputStream input;
	  // A null class loader means the bootstrap loader, so the lookup goes through the system
	  // class loader instead.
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
	
	// Stays null when no resource was found, so an empty set is used and every lookup yields the
	// warning text.
	if (properties == null) {
	  properties = new Properties();
	}
	
	NAME = getLocalizedMessage("NAME", properties); //$NON-NLS-1$
  }
  
  private static final String getLocalizedMessage(String key, Properties properties) {
	return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + TargetConsoleView_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
