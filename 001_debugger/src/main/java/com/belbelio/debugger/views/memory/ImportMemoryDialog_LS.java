/*
 * Loads the localized text for the memory import dialog once, when the class is initialized, and
 * exposes each string as a static final constant. The static block builds a list of file suffixes
 * from the default locale. It reads every matching properties file beside the class into a chain
 * of Properties, where more specific locales shadow less specific ones. Each constant is then
 * resolved through getLocalizedMessage, which substitutes a warning text for any missing key.
 */
package com.belbelio.debugger.views.memory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class ImportMemoryDialog_LS {

	/**
	 * Each constant is final and assigned only in the static block, so a new one needs both a
	 * declaration and its getLocalizedMessage line, or compilation fails.
	 */
	static final String BROWSE_FILESYSTEM_TITLE;
	static final String BROWSE_WORKSPACE_TITLE;
	static final String DIFFERENT_ADDRESS_SPACE_ERROR;
	static final String END_LABEL;
	static final String END_TOOLTIP;
	static final String FILENAME_LABEL;
	static final String FILESYSTEM;
	static final String FILESYSTEM_TOOLTIP;
	static final String IMAGE_INFORMATION;
	static final String IMPORT_FILE_EMPTY_WARNING;
	static final String IMPORT_FILE_IS_DIRECTORY_WARNING;
	static final String IMPORT_FILE_NOT_FOUND_WARNING;
	static final String IMPORT_FILE_TOOLTIP;
	static final String INVALID_ADDRESS_VALUE_ERROR;
	static final String INVALID_VALUES_WARNING;
	static final String IS_IMPORT_FILE_BINARY;
	static final String LIMIT_MEMORY;
	static final String LIMIT_MEMORY_TOOLTIP;
	static final String MEMORY_LIMIT;
	static final String OFFSET_LABEL;
	static final String OFFSET_TOOLTIP;
	static final String START_LABEL;
	static final String START_TOOLTIP;
	static final String TITLE;
	static final String TITLE_MESSAGE;
	static final String WORKSPACE;
	static final String WORKSPACE_TOOLTIP;

	static {
		Properties properties = null;
		String nl = Locale.getDefault().toString();

		List<String> variants = new ArrayList<String>(4);
		// Each pass puts the current suffix at the front and then drops the last underscore part.
		// For en_US, with the base added afterwards, the list reads .properties, _en.properties,
		// _en_US.properties, from least to most specific.
		while (true) {
			variants.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			final int ix = nl.lastIndexOf('_');
			if (ix == -1) {
				break;
			}
			nl = nl.substring(0, ix);
		}
		variants.add(0, ".properties"); //$NON-NLS-1$

		// Turns the class name into a resource path in this package, for example
		// com/belbelio/debugger/views/memory/ImportMemoryDialog_LS, to which each suffix is
		// appended.
		String baseName = ImportMemoryDialog_LS.class.getName().replace('.', '/');
		ClassLoader cl = ImportMemoryDialog_LS.class.getClassLoader();

		for (String var : variants) {
			String bundlePath = baseName + var;
			// A null class loader means the bootstrap loader, so the lookup falls back to the
			// system loader.
			InputStream is = cl != null ? cl.getResourceAsStream(bundlePath) : ClassLoader.getSystemResourceAsStream(bundlePath);
			if (is != null) {
				try {
					// The previous Properties becomes the defaults of the new layer, so keys in
					// this file win and keys it lacks still resolve from earlier files. If load
					// fails, the partly filled layer stays and loading goes on with the next
					// suffix.
					properties = new Properties(properties);
					properties.load(is);
				} catch (IOException ex) {
					// ignore on errors
					System.err.println("Error: Unable to load resource bundle: " + bundlePath); //$NON-NLS-1$
				} finally {
					// Close failures are swallowed so that one bad stream cannot abort class
					// initialization.
					try { is.close(); } catch (IOException ex) {}
				}
			}
		}

		// With no file found, an empty set makes every constant take the missing-message text.
		if (properties == null) {
			properties = new Properties();
		}

		BROWSE_FILESYSTEM_TITLE = getLocalizedMessage("BROWSE_FILESYSTEM_TITLE", properties); //$NON-NLS-1$
		BROWSE_WORKSPACE_TITLE = getLocalizedMessage("BROWSE_WORKSPACE_TITLE", properties); //$NON-NLS-1$
		DIFFERENT_ADDRESS_SPACE_ERROR = getLocalizedMessage("DIFFERENT_ADDRESS_SPACE_ERROR", properties); //$NON-NLS-1$
		END_LABEL = getLocalizedMessage("END_LABEL", properties); //$NON-NLS-1$
		END_TOOLTIP = getLocalizedMessage("END_TOOLTIP", properties); //$NON-NLS-1$
		FILENAME_LABEL = getLocalizedMessage("FILENAME_LABEL", properties); //$NON-NLS-1$
		FILESYSTEM = getLocalizedMessage("FILESYSTEM", properties); //$NON-NLS-1$
		FILESYSTEM_TOOLTIP = getLocalizedMessage("FILESYSTEM_TOOLTIP", properties); //$NON-NLS-1$
		IMAGE_INFORMATION = getLocalizedMessage("IMAGE_INFORMATION", properties); //$NON-NLS-1$
		IMPORT_FILE_EMPTY_WARNING = getLocalizedMessage("IMPORT_FILE_EMPTY_WARNING", properties); //$NON-NLS-1$
		IMPORT_FILE_IS_DIRECTORY_WARNING = getLocalizedMessage("IMPORT_FILE_IS_DIRECTORY_WARNING", properties); //$NON-NLS-1$
		IMPORT_FILE_NOT_FOUND_WARNING = getLocalizedMessage("IMPORT_FILE_NOT_FOUND_WARNING", properties); //$NON-NLS-1$
		IMPORT_FILE_TOOLTIP = getLocalizedMessage("IMPORT_FILE_TOOLTIP", properties); //$NON-NLS-1$
		INVALID_ADDRESS_VALUE_ERROR = getLocalizedMessage("INVALID_ADDRESS_VALUE_ERROR", properties); //$NON-NLS-1$
		INVALID_VALUES_WARNING = getLocalizedMessage("INVALID_VALUES_WARNING", properties); //$NON-NLS-1$
		IS_IMPORT_FILE_BINARY = getLocalizedMessage("IS_IMPORT_FILE_BINARY", properties); //$NON-NLS-1$
		LIMIT_MEMORY = getLocalizedMessage("LIMIT_MEMORY", properties); //$NON-NLS-1$
		LIMIT_MEMORY_TOOLTIP = getLocalizedMessage("LIMIT_MEMORY_TOOLTIP", properties); //$NON-NLS-1$
		MEMORY_LIMIT = getLocalizedMessage("MEMORY_LIMIT", properties); //$NON-NLS-1$
		OFFSET_LABEL = getLocalizedMessage("OFFSET_LABEL", properties); //$NON-NLS-1$
		OFFSET_TOOLTIP = getLocalizedMessage("OFFSET_TOOLTIP", properties); //$NON-NLS-1$
		START_LABEL = getLocalizedMessage("START_LABEL", properties); //$NON-NLS-1$
		START_TOOLTIP = getLocalizedMessage("START_TOOLTIP", properties); //$NON-NLS-1$
		TITLE = getLocalizedMessage("TITLE", properties); //$NON-NLS-1$
		TITLE_MESSAGE = getLocalizedMessage("TITLE_MESSAGE", properties); //$NON-NLS-1$
		WORKSPACE = getLocalizedMessage("WORKSPACE", properties); //$NON-NLS-1$
		WORKSPACE_TOOLTIP = getLocalizedMessage("WORKSPACE_TOOLTIP", properties); //$NON-NLS-1$
	}

	/**
	 * Never returns null: an absent key yields a warning naming the key and this class, which
	 * makes a gap in the files visible on screen.
	 */
	private final static String getLocalizedMessage(String key, Properties properties) {
		String message = properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ImportMemoryDialog_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		return message;
	}
}
