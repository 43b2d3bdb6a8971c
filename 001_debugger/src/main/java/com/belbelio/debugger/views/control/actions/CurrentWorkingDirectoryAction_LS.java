/*
 * Loads the localized strings used by CurrentWorkingDirectoryAction from .properties resources
 * named after this class. It tries candidates from least to most specific locale and chains each
 * loaded file onto the previous one. A key missing from every file resolves to a warning string
 * instead of null.
 */
package com.belbelio.debugger.views.control.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class CurrentWorkingDirectoryAction_LS {

	static final String BROWSE_WORKSPACE_MESSAGE;
	static final String BROWSE_WORKSPACE_TITLE;
	static final String CURRENT_WORKING_DIRECTORY;
	static final String CWD_BROWSE_MESSAGE;
	static final String CWD_BROWSE_TEXT;
	static final String CWD_MESSAGE;
	static final String CWD_TITLE;
	static final String FILESYSTEM;
	static final String FILESYSTEM_TOOLTIP;
	static final String REMOVE_CONNECTION;
	static final String WORKSPACE;
	static final String WORKSPACE_TOOLTIP;

	static {
		String nl = Locale.getDefault().toString();
		ArrayList<String> variants = new ArrayList<>(4);
		while (true) {
			// Strips one locale suffix per pass. For the locale en_US the list becomes
			// "_en.properties", "_en_US.properties", and ".properties" is then put in front. The
			// order runs from least to most specific.
			variants.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			int index = nl.lastIndexOf('_');
			if (index == -1)
				break;
			nl = nl.substring(0, index);
		}
		variants.add(0, ".properties"); //$NON-NLS-1$
		String bundleName = CurrentWorkingDirectoryAction_LS.class.getName().replace('.', '/');
		ClassLoader loader = CurrentWorkingDirectoryAction_LS.class.getClassLoader();
		Properties props = null;
		for (String variant : variants) {
			String res = bundleName + variant;
			// The resource name is the class name with slashes plus the variant, e.g.
			// .../CurrentWorkingDirectoryAction_LS_en.properties. Variants that are not found are
			// skipped.
			InputStream in = (loader != null ? loader.getResourceAsStream(res) : ClassLoader.getSystemResourceAsStream(res));
			if (in != null) {
				try {
					// Each new Properties uses the previous one as its defaults. The more specific
					// locale file therefore overrides keys, and falls back to the earlier files
					// for keys it lacks.
					props = new Properties(props);
					props.load(in);
				} catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: " + res); //$NON-NLS-1$
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						// ignore
					}
				}
			}
		}

		// If no resource was found at all, an empty Properties is used, so every field receives
		// the missing-message warning.
		if (props == null) {
			props = new Properties();
		}
		BROWSE_WORKSPACE_MESSAGE = getLocalizedMessage("BROWSE_WORKSPACE_MESSAGE", props); //$NON-NLS-1$
		BROWSE_WORKSPACE_TITLE = getLocalizedMessage("BROWSE_WORKSPACE_TITLE", props); //$NON-NLS-1$
		CURRENT_WORKING_DIRECTORY = getLocalizedMessage("CURRENT_WORKING_DIRECTORY", props); //$NON-NLS-1$
		CWD_BROWSE_MESSAGE = getLocalizedMessage("CWD_BROWSE_MESSAGE", props); //$NON-NLS-1$
		CWD_BROWSE_TEXT = getLocalizedMessage("CWD_BROWSE_TEXT", props); //$NON-NLS-1$
		CWD_MESSAGE = getLocalizedMessage("CWD_MESSAGE", props); //$NON-NLS-1$
		CWD_TITLE = getLocalizedMessage("CWD_TITLE", props); //$NON-NLS-1$
		FILESYSTEM = getLocalizedMessage("FILESYSTEM", props); //$NON-NLS-1$
		FILESYSTEM_TOOLTIP = getLocalizedMessage("FILESYSTEM_TOOLTIP", props); //$NON-NLS-1$
		REMOVE_CONNECTION = getLocalizedMessage("REMOVE_CONNECTION", props); //$NON-NLS-1$
		WORKSPACE = getLocalizedMessage("WORKSPACE", props); //$NON-NLS-1$
		WORKSPACE_TOOLTIP = getLocalizedMessage("WORKSPACE_TOOLTIP", props); //$NON-NLS-1$
	}

	private static final String getLocalizedMessage(String key, Properties properties) {
		// A missing key yields "Warning: Missing message for KEY in: " followed by this class
		// name, so a gap shows up in the UI text rather than as null.
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + CurrentWorkingDirectoryAction_LS.class.getName());//$NON-NLS-1$ //$NON-NLS-2$
	}
}
