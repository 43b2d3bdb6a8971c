/*
 * Loads this package's thread, process and OS state labels once, at class load, from properties
 * resources stored beside the class, and exposes them as string constants. The static block stacks
 * the base file and then more specific locale files, each wrapping the previous one as its
 * defaults. It then resolves every constant through getLocalizedMessage, which puts a warning text
 * in place of any missing key.
 */
package com.belbelio.debugger.control;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class UXThread_LS {

	/**
	 * The public labels cover OS state, process id and device; the package-private ones cover
	 * thread kinds and stop reasons. The static block below assigns each of them once.
	 */
	public static final String OS_RUNNING;
	public static final String OS_DEAD;
	public static final String PID;
	public static final String DEVICE;

	static final String APPLICATION_EXIT;
	static final String CORE;
	static final String KERNEL_THREAD;
	static final String NUM;
	static final String POWERDOWN;
	static final String PROCESS;
	static final String READ_ONLY;
	static final String RESET;
	static final String RUNNING;
	static final String SEMIHOSTING;
	static final String STOPPED;
	static final String STOPPED_ON_BREAKPOINT;
	static final String STOPPED_ON_BREAKPOINTS;
	static final String STOPPED_ON_FUNCTION;
	static final String STOPPED_ON_READONLY_BREAKPOINT;
	static final String STOPPED_ON_SIGNAL;
	static final String STOPPED_ON_STEPI;
	static final String TERMINATED;
	static final String THREAD;
	static final String UNKNOWN;


	static {
		// This is a locale string such as en_US; the loop trims it at each underscore to get the
		// fallback suffixes.
		String nl = Locale.getDefault().toString();
		// load the general messages file first so that more specific ones override it
		ArrayList<String> extensions = new ArrayList<String>(4);
		// For en_US the loop puts _en_US.properties at the front and then _en.properties, so once
		// the base suffix is prepended the list reads .properties, _en.properties,
		// _en_US.properties, from general to specific.
		while (true) {
			extensions.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			int i = nl.lastIndexOf('_');
			if (i == -1)
				break;
			nl = nl.substring(0, i);
		}
		extensions.add(0, ".properties"); //$NON-NLS-1$
		// Turns the class name into a resource path, so resources are looked up as
		// com/belbelio/debugger/control/UXThread_LS plus each suffix.
		String baseName = UXThread_LS.class.getName().replace('.', '/');
		Properties messages = null;
		ClassLoader loader = UXThread_LS.class.getClassLoader();
		for (String extension : extensions) {
			String resourceName = baseName + extension;
			// A null loader makes the lookup go through the system class loader instead. A file
			// that does not exist is skipped without any message.
			InputStream is = loader != null ? loader.getResourceAsStream(resourceName)
						: ClassLoader.getSystemResourceAsStream(resourceName);
			if (is != null) {
				try {
					// Each file found gets a new Properties whose defaults are the chain built so
					// far. A key in a later, more specific file hides the same key in earlier
					// ones, and keys it lacks fall back to them.
					messages = new Properties(messages);
					messages.load(is);
				}
				catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + resourceName); //$NON-NLS-1$
				}
				finally {
					try {
						is.close();
					}
					catch (IOException e) {
						// swallow exception on close()
					}
				}
			}
		}
		// If no file was found, an empty table is used, so every constant below takes the warning
		// text.
		if (messages == null)
			messages = new Properties();

		APPLICATION_EXIT = getLocalizedMessage("APPLICATION_EXIT", messages);
		CORE = getLocalizedMessage("CORE", messages);
		DEVICE = getLocalizedMessage("DEVICE", messages);
		KERNEL_THREAD = getLocalizedMessage("KERNEL_THREAD", messages);
		NUM = getLocalizedMessage("NUM", messages);
		OS_DEAD = getLocalizedMessage("OS_DEAD", messages);
		OS_RUNNING = getLocalizedMessage("OS_RUNNING", messages);
		PID = getLocalizedMessage("PID", messages);
		POWERDOWN = getLocalizedMessage("POWERDOWN", messages);
		PROCESS = getLocalizedMessage("PROCESS", messages);
		READ_ONLY = getLocalizedMessage("READ_ONLY", messages);
		RESET = getLocalizedMessage("RESET", messages);
		RUNNING = getLocalizedMessage("RUNNING", messages);
		SEMIHOSTING = getLocalizedMessage("SEMIHOSTING", messages);
		STOPPED = getLocalizedMessage("STOPPED", messages);
		STOPPED_ON_BREAKPOINT = getLocalizedMessage("STOPPED_ON_BREAKPOINT", messages);
		STOPPED_ON_BREAKPOINTS = getLocalizedMessage("STOPPED_ON_BREAKPOINTS", messages);
		STOPPED_ON_FUNCTION = getLocalizedMessage("STOPPED_ON_FUNCTION", messages);
		STOPPED_ON_READONLY_BREAKPOINT = getLocalizedMessage("STOPPED_ON_READONLY_BREAKPOINT", messages);
		STOPPED_ON_SIGNAL = getLocalizedMessage("STOPPED_ON_SIGNAL", messages);
		STOPPED_ON_STEPI = getLocalizedMessage("STOPPED_ON_STEPI", messages);
		TERMINATED = getLocalizedMessage("TERMINATED", messages);
		THREAD = getLocalizedMessage("THREAD", messages);
		UNKNOWN = getLocalizedMessage("UNKNOWN", messages);
	}

	/**
	 * Looks the key up through the whole defaults chain. A missing key yields a warning that names
	 * the key and the class, so no constant is ever null.
	 */
	private static final String getLocalizedMessage(String key, Properties resourceMessages) {
		String message = resourceMessages.getProperty(key);
		if (message == null)
			message = "Warning: Missing message for " + key + " in: " + UXThread_LS.class.getName();
		return message;
	}

}
