/*
 * Loads the package's localized message strings once, when the class is initialized, from
 * properties resources stored beside the class. Files are layered from the plain ".properties"
 * file up to the most specific default-locale file, so more specific files override general ones.
 * Each constant is then looked up in that chain and falls back to a warning text naming the key.
 */
package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Utility class to return localized strings for this package.
 *
 */
class RSEGdbServerProcess_LS {
	
	static final String GDBSERVER_PORT_IN_USE;
	static final String LAUNCH_CANCELLED;
	static final String LOCATE_APP_FAILED;
	static final String RSE_GDB_ENVIRONMENT_FAILED;
	static final String RSE_GDB_GDBSERVER_EXITED_EARLY;
	static final String RSE_GDB_GDBSERVER_FAILED_TO_START;
	static final String RSE_GDB_SESSION_PREPARE;
	static final String RSE_GDB_SESSION_START;
	static final String RSE_GDB_WORKINGDIR_FAILED;
	
	static {{
		String default_locale = Locale.getDefault().toString();
		List<String> user_locales = new ArrayList<String>(4);
		// Inserting at the front builds the suffixes general-first: for default locale "en_US" the
		// list ends as ".properties", "_en.properties", "_en_US.properties".
		for (;;) {
			user_locales.add(0, "_" + default_locale + ".properties");
			int n = default_locale.lastIndexOf('_');
			if (n == -1) break;
			default_locale = default_locale.substring(0, n);
		}
		user_locales.add(0, ".properties");
		// Resources sit next to the class, for example
		// com/belbelio/debugger/control/target/RSEGdbServerProcess_LS_en.properties.
		String root = RSEGdbServerProcess_LS.class.getName().replace('.','/');
		ClassLoader loader = RSEGdbServerProcess_LS.class.getClassLoader();
		Properties properties = null;
		for (String user_locale : user_locales) {
			String user_resource = root + user_locale;
			// A null class loader means the bootstrap loader, so the system class loader is asked
			// instead.
			InputStream input = loader != null ? 
					loader.getResourceAsStream(user_resource) : ClassLoader.getSystemResourceAsStream(user_resource);
			if (input != null) {
				try {
					// Each found file wraps the previous Properties as its defaults, so a key in a
					// more specific file hides the same key from a general one; files that are not
					// found leave the chain unchanged.
					properties = new Properties(properties);
					properties.load(input);
				}
				catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + user_resource);
				}
				finally {
					if (input != null) try { input.close(); } catch (IOException e) {}
				}
			}
		}
		// If no resource was found, an empty set makes every constant take the fallback warning
		// text.
		if (properties == null) properties = new Properties();
		GDBSERVER_PORT_IN_USE = getLocalizedMessage("GDBSERVER_PORT_IN_USE", properties);
		LAUNCH_CANCELLED = getLocalizedMessage("LAUNCH_CANCELLED", properties);
		LOCATE_APP_FAILED = getLocalizedMessage("LOCATE_APP_FAILED", properties);
		RSE_GDB_ENVIRONMENT_FAILED = getLocalizedMessage("RSE_GDB_ENVIRONMENT_FAILED", properties);
		RSE_GDB_GDBSERVER_EXITED_EARLY = getLocalizedMessage("RSE_GDB_GDBSERVER_EXITED_EARLY", properties);
		RSE_GDB_GDBSERVER_FAILED_TO_START = getLocalizedMessage("RSE_GDB_GDBSERVER_FAILED_TO_START", properties);
		RSE_GDB_SESSION_PREPARE = getLocalizedMessage("RSE_GDB_SESSION_PREPARE", properties);
		RSE_GDB_SESSION_START = getLocalizedMessage("RSE_GDB_SESSION_START", properties);
		RSE_GDB_WORKINGDIR_FAILED = getLocalizedMessage("RSE_GDB_WORKINGDIR_FAILED", properties);
	}}

	private static final String getLocalizedMessage(String key, Properties properties) {
		// The lookup searches the whole defaults chain before using the fallback.
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + RSEGdbServerProcess_LS.class.getName());
	}
	
	
}
