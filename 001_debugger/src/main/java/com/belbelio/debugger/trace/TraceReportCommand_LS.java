/*
 * Loads the localized message strings once, when the class is initialized. It layers properties
 * resources found next to this class on the class path, starting with the base file and moving to
 * ever more specific locale suffixes. Each loaded layer falls back to the layers before it. Four
 * keys are then read into constants, and any key that is missing gets a warning text in place of
 * the message.
 */
package com.belbelio.debugger.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

class TraceReportCommand_LS {

	static final String COMPLETION;
	static final String EXPORT_TASK;
	static final String INSTRUCTIONS_OUTPUT;
	static final String TRACE_REPORT_READER_NAME;

	static {
		// Build the resource suffixes from the most general to the most specific locale
		String language = Locale.getDefault().toString();
		ArrayList<String> suffixes = new ArrayList<String>(4);
		// Builds the suffix list from the most specific locale down. For example, the default
		// locale en_US first inserts "_en_US.properties", then "_en.properties" in front of it,
		// and finally ".properties" in front of both.
		do {
			suffixes.add(0, "_" + language + ".properties");
			int index = language.lastIndexOf('_');
			if (index == -1) {
				suffixes.add(0, ".properties");
				break;
			}
			language = language.substring(0, index);
		} while (true);

		String filename = TraceReportCommand_LS.class.getName().replace('.', '/');
		ClassLoader loader = TraceReportCommand_LS.class.getClassLoader();

		// Each more specific bundle uses the previous one as its defaults
		Properties p = null;
		for (Iterator<String> i = suffixes.iterator(); i.hasNext();) {
			String s = i.next();

			String f = filename + s;
			// A null class loader means the bootstrap loader, so the lookup falls back to the
			// system class loader.
			InputStream in = loader != null ? loader.getResourceAsStream(f) : ClassLoader.getSystemResourceAsStream(f);
			if (in != null) {
				try {
					// Wrapping the previous layer as defaults lets the keys of a more specific
					// locale override the general ones while unset keys still resolve.
					p = new Properties(p);
					p.load(in);
				} catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + f);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
		}

		// If no resource is found, an empty set is used so that every constant receives the
		// warning text.
		if (p == null)
			p = new Properties();

		COMPLETION = getLocalizedMessage("COMPLETION", p);
		EXPORT_TASK = getLocalizedMessage("EXPORT_TASK", p);
		INSTRUCTIONS_OUTPUT = getLocalizedMessage("INSTRUCTIONS_OUTPUT", p);
		TRACE_REPORT_READER_NAME = getLocalizedMessage("TRACE_REPORT_READER_NAME", p);
	}

	private static final String getLocalizedMessage(String key, Properties p) {
		// The default chain is searched before the warning fallback is returned.
		return p.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceReportCommand_LS.class.getName());
	}
}
