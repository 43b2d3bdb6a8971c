/*
 * Supplies the address and range labels and tooltips used by MemoryControlPanel, read once during
 * class initialization from properties files named after this class. It follows the same scheme as
 * ImportMemoryDialog_LS. Suffixes run from the least to the most specific locale, and each file
 * found is layered over the previous one as defaults. Any key not found gets a warning text.
 */
package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class MemoryControlPanel_LS {

	static final String ADDRESS;
	static final String ADDRESS_TOOLTIP;
	static final String RANGE;
	static final String RANGE_TOOLTIP;

	static {
		Properties properties = null;
		String nl = Locale.getDefault().toString();

		List<String> variants = new ArrayList<String>(4);
		// For a locale such as de_CH this yields _de.properties then _de_CH.properties, with
		// .properties placed in front once the loop ends.
		while (true) {
			variants.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			final int ix = nl.lastIndexOf('_');
			if (ix == -1) {
				break;
			}
			nl = nl.substring(0, ix);
		}
		variants.add(0, ".properties"); //$NON-NLS-1$

		String baseName = MemoryControlPanel_LS.class.getName().replace('.', '/');
		ClassLoader cl = MemoryControlPanel_LS.class.getClassLoader();

		for (String var : variants) {
			String bundlePath = baseName + var;
			InputStream is = cl != null ? cl.getResourceAsStream(bundlePath) : ClassLoader.getSystemResourceAsStream(bundlePath);
			if (is != null) {
				try {
					// Later, more specific files shadow earlier ones, because each new layer keeps
					// the previous one as its defaults.
					properties = new Properties(properties);
					properties.load(is);
				} catch (IOException ex) {
					// ignore on errors
					System.err.println("Error: Unable to load resource bundle: " + bundlePath); //$NON-NLS-1$
				} finally {
					try { is.close(); } catch (IOException ex) {}
				}
			}
		}

		if (properties == null) {
			properties = new Properties();
		}

		ADDRESS = getLocalizedMessage("ADDRESS", properties); //$NON-NLS-1$
		ADDRESS_TOOLTIP = getLocalizedMessage("ADDRESS_TOOLTIP", properties); //$NON-NLS-1$
		RANGE = getLocalizedMessage("RANGE", properties); //$NON-NLS-1$
		RANGE_TOOLTIP = getLocalizedMessage("RANGE_TOOLTIP", properties); //$NON-NLS-1$
	}

	private final static String getLocalizedMessage(String key, Properties properties) {
		String message = properties.getProperty(key, "Warning: Missing message for " + key + " in: " + MemoryControlPanel_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		return message;
	}
}
