/*
 * Loads the wizard page's localized strings once, when the class initializes, from properties
 * files stored beside this class. Candidate file suffixes are built from the default locale and
 * loaded from least to most specific. Each loaded file is chained onto the ones before it, so the
 * most specific file wins. Every key is then read with a warning text as its fallback.
 */
package com.belbelio.debugger.wizards;

// language specific class

@SuppressWarnings("all")
class NewScriptPage_LS {

	static final String NAME;
	static final String BROWSE_BUTTON;
	static final String BROWSE_TOOLTIP;
	static final String CONTAINER_LABEL;
	static final String ERROR_CONTAINER_EMPTY;
	static final String ERROR_FILE_EXISTS;
	static final String ERROR_INVALID_CONTAINER;
	static final String ERROR_SCRIPT_EMPTY;
	static final String SCRIPT_LABEL;
	static final String SUCCESS_MESSAGE;
	static final String TITLE;
	static final String WORKSPACE;
	static final String WORKSPACE_BROWSER_MESSAGE;
	static final String WORKSPACE_BROWSER_TITLE;
	static final String WORKSPACE_BUTTON_TOOLTIP;

	static {
		// get the language and country locale information
			String language = java.util.Locale.getDefault().toString();
			
			// build a list of potential resource bundles from least specific to
			// most specific based on the current locale information
			java.util.ArrayList<String> states = new java.util.ArrayList<String>(4);
			// Each pass puts the current suffix at the front and then drops the last underscore
			// part. For example, "en_US" gives ["_en.properties", "_en_US.properties"], so the
			// most specific suffix ends up last.
			do {
				states.add(0, new StringBuilder("_").append(language).append(".properties").toString());
				int index = language.lastIndexOf('_');
				if (index == -1) break;
				language = language.substring(0, index);
			}
			while (true);
			// The base file with no locale suffix goes first, so it is the lowest-priority layer.
			states.add(0, ".properties");
			
			// iterate through the list of potential resource bundles from the least specific
			// loading and overriding values as they are found
			java.util.Properties properties = null;
			// With dots turned into slashes, the name becomes a resource path in this package,
			// such as com/belbelio/debugger/wizards/NewScriptPage_LS.properties.
			String pathname = NewScriptPage_LS.class.getName().replace('.', '/');
			ClassLoader loader = NewScriptPage_LS.class.getClassLoader();
			for (String state : states) {
				String name = new StringBuilder().append(pathname).append(state).toString();
				// A null class loader means the class came from the bootstrap loader, so the
				// system resource lookup is used instead.
				java.io.InputStream stream = loader != null ? loader.getResourceAsStream(name)
						: ClassLoader.getSystemResourceAsStream(name);
				if (stream != null) {
					try {
						// The earlier Properties become the defaults of the new one. Keys in this
						// file override them, and any key it lacks falls through to less specific
						// files.
						properties = new java.util.Properties(properties);
						properties.load(stream);
					}
					catch (java.io.IOException ioException) {
						// A failed load is reported and skipped, and the remaining candidates are
						// still tried.
						System.err.println(new StringBuilder().append("Error: Unable to load resource bundle: ").append(name).toString());
					}
					finally {
						try {
							stream.close();
						}
						catch (java.io.IOException ioException2) {}
					}
				}
			}
			
			// check the loaded resource bundle properties and assign the external strings
			if (properties == null) {
				// When no file was found, an empty set is used so that every key resolves to its
				// fallback.
				properties = new java.util.Properties();
			}
			BROWSE_BUTTON = getLocalizedMessage("BROWSE_BUTTON", properties);
			BROWSE_TOOLTIP = getLocalizedMessage("BROWSE_TOOLTIP", properties);
			CONTAINER_LABEL = getLocalizedMessage("CONTAINER_LABEL", properties);
			ERROR_CONTAINER_EMPTY = getLocalizedMessage("ERROR_CONTAINER_EMPTY", properties);
			ERROR_FILE_EXISTS = getLocalizedMessage("ERROR_FILE_EXISTS", properties);
			ERROR_INVALID_CONTAINER = getLocalizedMessage("ERROR_INVALID_CONTAINER", properties);
			ERROR_SCRIPT_EMPTY = getLocalizedMessage("ERROR_SCRIPT_EMPTY", properties);
			NAME = getLocalizedMessage("NAME", properties);
			SCRIPT_LABEL = getLocalizedMessage("SCRIPT_LABEL", properties);
			SUCCESS_MESSAGE = getLocalizedMessage("SUCCESS_MESSAGE", properties);
			TITLE = getLocalizedMessage("TITLE", properties);
			WORKSPACE = getLocalizedMessage("WORKSPACE", properties);
			WORKSPACE_BROWSER_MESSAGE = getLocalizedMessage("WORKSPACE_BROWSER_MESSAGE", properties);
			WORKSPACE_BROWSER_TITLE = getLocalizedMessage("WORKSPACE_BROWSER_TITLE", properties);
			WORKSPACE_BUTTON_TOOLTIP = getLocalizedMessage("WORKSPACE_BUTTON_TOOLTIP", properties);
	}

	// lookup the localized message and return it
	private static final String getLocalizedMessage(String key, java.util.Properties properties) {
		// The fallback names the key and this class, so a missing entry shows up as visible text
		// rather than null.
		return properties.getProperty(key, new StringBuilder().append("Warning: Missing message for ").append(key).append(" in: ").append(NewScriptPage_LS.class.getName()).toString());
	}
}
