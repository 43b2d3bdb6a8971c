/*
 * Loads the signals dialog's strings once, when the class initializes, from properties resources
 * named after the class. The generic file is layered under ever more locale-specific ones, and
 * each constant gets its text, or a warning text when the key is absent.
 */
package com.belbelio.debugger.views.breakpoints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * This class contains translations of contributor strings
 */
class SignalsDialog_LS {

	static final String DESCRIPTION;
	static final String DESCRIPTION_COLUMN_TOOLTIP;
	static final String MESSAGE;
	static final String NAME_COLUMN_TOOLTIP;
	static final String PRINT;
	static final String PRINT_COLUMN_TOOLTIP;
	static final String SELECT_ALL;
	static final String SELECT_DESELECT_ALL;
	static final String SIGNAL;
	static final String STOP;
	static final String STOP_COLUMN_TOOLTIP;
	static final String TITLE;
	static final String TITLE2;

	private static final String getLocalizedMessage(String pKey, Properties pProperties) {
		// The default makes a missing key show a warning that names the key and the class, so no
		// constant is ever null.
		return pProperties.getProperty(pKey, "Warning: Missing message for "+pKey+" in: "+SignalsDialog_LS.class.getName()); //$NON-NLS-2$ //$NON-NLS-1$
	}

	static {
		String localisationSuffix = Locale.getDefault().toString();
		List<String> loadOrder = new ArrayList<String>(4);
		// Removes one "_" section per pass and inserts each name at the front; for locale de_DE
		// the order becomes .properties, _de.properties, _de_DE.properties, so each later file is
		// more specific.
		while (true) {
			loadOrder.add(0, "_" + localisationSuffix + ".properties");
			final int loc = localisationSuffix.lastIndexOf('_');
			if (loc == -1) {
				break;
			} else {
				localisationSuffix = localisationSuffix.substring(0, loc);
			}
		}
		loadOrder.add(0, ".properties");
		String filterResource = SignalsDialog_LS.class.getName().replace('.','/');

		ClassLoader classLoader = SignalsDialog_LS.class.getClassLoader();

		Properties properties = null;

		for (String suffix: loadOrder) {
			final String resName = filterResource+suffix;
			final InputStream is = (classLoader != null) ? classLoader.getResourceAsStream(resName)
					: ClassLoader.getSystemResourceAsStream(resName);
			if (is != null) {
				try {
					// Each file found takes the previous set as its defaults, so specific entries
					// win and absent keys fall through to the general ones.
					properties = new Properties(properties);
					properties.load(is);
				} catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: "+resName);
				} finally {
					try {
						is.close();
					} catch (IOException ignored) {}
				}
			}
		}

		// With no file found, an empty set makes every constant the warning text.
		if (properties == null) {
			properties = new Properties();
		}
		DESCRIPTION = getLocalizedMessage("DESCRIPTION", properties);
		DESCRIPTION_COLUMN_TOOLTIP = getLocalizedMessage("DESCRIPTION_COLUMN_TOOLTIP", properties);
		MESSAGE = getLocalizedMessage("MESSAGE", properties);
		NAME_COLUMN_TOOLTIP = getLocalizedMessage("NAME_COLUMN_TOOLTIP", properties);
		PRINT = getLocalizedMessage("PRINT", properties);
		PRINT_COLUMN_TOOLTIP = getLocalizedMessage("PRINT_COLUMN_TOOLTIP", properties);
		SELECT_ALL = getLocalizedMessage("SELECT_ALL", properties);
		SELECT_DESELECT_ALL = getLocalizedMessage("SELECT_DESELECT_ALL", properties);
		SIGNAL = getLocalizedMessage("SIGNAL", properties);
		STOP = getLocalizedMessage("STOP", properties);
		STOP_COLUMN_TOOLTIP = getLocalizedMessage("STOP_COLUMN_TOOLTIP", properties);
		TITLE = getLocalizedMessage("TITLE", properties);
		TITLE2 = getLocalizedMessage("TITLE2", properties);
	}

}
