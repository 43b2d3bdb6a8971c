/*
 * Loads localized message strings for connection handling into constants once, when the class is
 * initialized. The static block builds a chain of properties-file suffixes from the default locale
 * and loads each file found beside the class, layering more specific files over broader ones. It
 * then reads every constant by key, using a warning text for absent keys.
 */
package com.belbelio.debugger.control;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Each constant is static final and assigned only in the static block, so a new field needs its
 * own lookup there or the class will not compile.
 */
@SuppressWarnings("javadoc")
public class ConnectionController_LS {
	public static final String LAUNCH_CONFIG_INVALID;
	static final String FORCED_CLOSE;
	static final String CONNECTION_CANCELLED;
	static final String ABNORMAL_TERMINATION;
	static final String SIGNAL_TERMINATION;
	static final String NORMAL_TERMINATION;
	static final String CONNECTION_FAILED_TITLE;
	static final String CONNECTION_FAILED_MESSAGE;
	static final String DTSL_SETUP_FAILED;
	static final String DTSL_SETUP_FAILED_BAD_CAPTURE_OPTION;
	static final String EVENT_VIEWER_NO_TRACE_CAPTURE;
	static final String EVENT_VIEWER_NO_TRACE_SOURCE;
	static final String EVENT_VIEWER_START_FAILED;
	static final String DEFAULT_CONNECTION_NAME;
	static final String IMAGE_CHANGED_MESSAGE;
	static final String IMAGE_CHANGED_TITLE;
	static final String DO_NOT_SHOW;
	static final String IMAGE_LOAD;
	static final String IMAGE_NOTHING;
	static final String DO_NOT_SHOW_TOOLTIP;
	static final String HYPERVISOR;
	static final String DEBUGGER_COMMANDS_JOB;


	/**
	 * Looks up key in messages and then in its chain of default tables; a missing key gives a
	 * warning naming the key and this class rather than null, so callers always get displayable
	 * text.
	 */
	private static final String getLocalizedMessage(String key, Properties messages) {
		return messages.getProperty(key, "Warning: Missing message for " + key + " in: " + ConnectionController_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	static {

		Properties messages = null;
		
		String name2 = ConnectionController_LS.class.getName().replace('.', '/');

		{
			// message file search order is ...

			// ConnectionController_LS_en_GB.properties
			// ConnectionController_LS_en.properties
			// ConnectionController_LS.properties

			String locale = Locale.getDefault().toString();

			List<String> extensions = new ArrayList<String>(4);

			for (;;) {
				// Each pass prepends a suffix for the current locale string and then strips its
				// last underscore-separated part; for en_GB the list becomes _en.properties,
				// _en_GB.properties.
				extensions.add(0, "_" + locale + ".properties");

				int pivot = locale.lastIndexOf('_');
				if (pivot == -1) {
					break;
				}

				locale = locale.substring(0, pivot);
			}

			// With the base file first the list reads .properties, _en.properties,
			// _en_GB.properties, so loading runs from least to most specific.
			extensions.add(0, ".properties");

			// try to find resources

			ClassLoader cl = ConnectionController_LS.class.getClassLoader();

			for (String extension : extensions) {
				String name = name2 + extension;

				// A null class loader means the bootstrap loader defined this class, so the system
				// loader is asked instead; files that do not exist are skipped.
				InputStream inStream = cl != null ? cl.getResourceAsStream(name) : ClassLoader.getSystemResourceAsStream(name);

				if (inStream != null) {
					try {
						// Wrapping the previous table as defaults lets keys in the more specific
						// file win while keys found only in a broader file still resolve; if load
						// fails, the partly filled new table is kept.
						messages = new Properties(messages);
						messages.load(inStream);
					} catch (IOException ioe) {
						System.err.println("Error: Unable to load resource bundle: " + name); //$NON-NLS-1$
					} finally {
						try {
							inStream.close();
						} catch (IOException ignored) {
						}
					}
				}
			}

		}

		// No file was found, so an empty table is used and every constant gets the warning text.
		if (messages == null) {
			messages = new Properties();
		}

		CONNECTION_FAILED_MESSAGE = getLocalizedMessage("CONNECTION_FAILED_MESSAGE", messages);
		CONNECTION_FAILED_TITLE = getLocalizedMessage("CONNECTION_FAILED_TITLE", messages);
		DTSL_SETUP_FAILED = getLocalizedMessage("DTSL_SETUP_FAILED", messages);
		DTSL_SETUP_FAILED_BAD_CAPTURE_OPTION = getLocalizedMessage("DTSL_SETUP_FAILED_BAD_CAPTURE_OPTION", messages);
		LAUNCH_CONFIG_INVALID = getLocalizedMessage("LAUNCH_CONFIG_INVALID", messages);

		FORCED_CLOSE = getLocalizedMessage("FORCED_CLOSE", messages);
		CONNECTION_CANCELLED = getLocalizedMessage("CONNECTION_CANCELLED", messages);

		ABNORMAL_TERMINATION = getLocalizedMessage("ABNORMAL_TERMINATION", messages);
		SIGNAL_TERMINATION = getLocalizedMessage("SIGNAL_TERMINATION", messages);
		NORMAL_TERMINATION = getLocalizedMessage("NORMAL_TERMINATION", messages);

		DEFAULT_CONNECTION_NAME = getLocalizedMessage("DEFAULT_CONNECTION_NAME", messages);

		IMAGE_CHANGED_MESSAGE = getLocalizedMessage("IMAGE_CHANGED_MESSAGE", messages);
		IMAGE_CHANGED_TITLE = getLocalizedMessage("IMAGE_CHANGED_TITLE", messages);
		DO_NOT_SHOW = getLocalizedMessage("DO_NOT_SHOW", messages);
		IMAGE_LOAD = getLocalizedMessage("IMAGE_LOAD", messages);
		IMAGE_NOTHING = getLocalizedMessage("IMAGE_NOTHING", messages);
		DO_NOT_SHOW_TOOLTIP = getLocalizedMessage("DO_NOT_SHOW_TOOLTIP", messages);
		HYPERVISOR = getLocalizedMessage("HYPERVISOR", messages);

		EVENT_VIEWER_NO_TRACE_CAPTURE = getLocalizedMessage("EVENT_VIEWER_NO_TRACE_CAPTURE", messages);
		EVENT_VIEWER_NO_TRACE_SOURCE = getLocalizedMessage("EVENT_VIEWER_NO_TRACE_SOURCE", messages);
		EVENT_VIEWER_START_FAILED = getLocalizedMessage("EVENT_VIEWER_START_FAILED", messages);
		DEBUGGER_COMMANDS_JOB = getLocalizedMessage("DEBUGGER_COMMANDS_JOB", messages);

	}

}
