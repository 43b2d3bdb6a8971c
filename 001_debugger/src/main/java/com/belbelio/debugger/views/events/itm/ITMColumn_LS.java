/*
 * Loads the ITM column header texts and tooltips once, at class initialization, from property
 * files beside the class named after it plus a locale suffix. More specific locales are layered
 * over general ones, and a key with no value anywhere resolves to a warning string naming it.
 */
package com.belbelio.debugger.views.events.itm;

@SuppressWarnings("nls")
class ITMColumn_LS{
	static final String DATA_TEXT;
	static final String DATA_TOOLTIP;
	static final String PORT_TEXT;
	static final String PORT_TOOLTIP;
	static final String SIZE_TEXT;
	static final String SIZE_TOOLTIP;
	static final String TIMESTAMP_TEXT;
	static final String TIMESTAMP_TOOLTIP;
	static {
		java.util.ArrayList<String> namelist = new java.util.ArrayList<String>(4);
		String s = java.util.Locale.getDefault().toString();
		// Builds suffixes from general to specific by stripping the last "_" part: locale en_US
		// gives "_en.properties" then "_en_US.properties", and ".properties" is then put first.
		while (true) {
			namelist.add(0, "_" + s + ".properties");
			int i = s.lastIndexOf('_');
			if (i == -1) {
				break;
			}
			s = s.substring(0, i);
		}
		namelist.add(0, ".properties");

		String name = ITMColumn_LS.class.getName().replace('.', '/');
		ClassLoader cl = ITMColumn_LS.class.getClassLoader();
		java.util.Properties properties = null;
		for (String _s : namelist) {
			String fullname = name + _s;
			java.io.InputStream is;
			if (cl != null) {
				is = cl.getResourceAsStream(fullname);
			} else {
				is = java.lang.ClassLoader.getSystemResourceAsStream(fullname);
			}
			if (is != null) {
				try {
					// Each file found wraps the properties loaded so far as its defaults, so a
					// later, more specific file overrides earlier keys while missing keys fall
					// through.
					properties = new java.util.Properties(properties);
					properties.load(is);
				} catch (java.io.IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + fullname);
				} finally {
					try {
						is.close();
					} catch (java.io.IOException e) {
					}
				}
			}
		}
		// With no file found, an empty set makes every lookup return its warning text.
		if (properties == null) {
			properties = new java.util.Properties();
		}
		DATA_TEXT = getLocalizedMessage("DATA_TEXT", properties);
		DATA_TOOLTIP = getLocalizedMessage("DATA_TOOLTIP", properties);
		PORT_TEXT = getLocalizedMessage("PORT_TEXT", properties);
		PORT_TOOLTIP = getLocalizedMessage("PORT_TOOLTIP", properties);
		SIZE_TEXT = getLocalizedMessage("SIZE_TEXT", properties);
		SIZE_TOOLTIP = getLocalizedMessage("SIZE_TOOLTIP", properties);
		TIMESTAMP_TEXT = getLocalizedMessage("TIMESTAMP_TEXT", properties);
		TIMESTAMP_TOOLTIP = getLocalizedMessage("TIMESTAMP_TOOLTIP", properties);
	}

	private static final String getLocalizedMessage(String key, java.util.Properties properties) {
		final String message = "Warning: Missing message for " + key + " in: " + ITMColumn_LS.class.getName();
		return properties.getProperty(key, message);
	}

	static final String toString(ITMColumn which) {
		return which.name();
	}
}
