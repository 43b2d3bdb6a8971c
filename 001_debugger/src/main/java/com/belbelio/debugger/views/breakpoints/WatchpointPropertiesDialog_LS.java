/*
 * Loads the dialog's user-visible strings once, when the class is initialized, from .properties
 * resources named after this class, choosing the variant that best matches the default locale.
 * Each more specific file is layered over the less specific ones. Each constant then takes its
 * key's value, or a warning text naming the key when no file defines it.
 */
package com.belbelio.debugger.views.breakpoints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class WatchpointPropertiesDialog_LS {
	static final String ADDRESS_LABEL;
	static final String ADDRESS_TOOLTIP;
	static final String DESCRIPTION_LABEL;
	static final String DESCRIPTION_TOOLTIP;
	static final String EXPRESSION_LABEL;
	static final String EXPRESSION_TOOLTIP;
	static final String HAS_VMID_LABEL;
	static final String HAS_VMID_TOOLTIP;
	static final String IS_ENABLED_LABEL;
	static final String IS_ENABLED_TOOLTIP;
	static final String STATE_LABEL;
	static final String STATE_TOOLTIP;
	static final String SUPPORTED_TEXT;
	static final String TITLE;
	static final String TYPE_LABEL;
	static final String TYPE_TOOLTIP;
	static final String UNKNOWN_TEXT;
	static final String UNSUPPORTED_TEXT;
	static final String VALID_LABEL;
	static final String VMID_LABEL;
	static final String VMID_TOOLTIP;

	static {
		// For the locale "en_US" the loop adds "_en_US.properties" and then "_en.properties", each
		// at the front. The line after the loop adds ".properties" at the front, giving the order
		// ".properties", "_en.properties", "_en_US.properties", from general to specific.
		String language = Locale.getDefault().toString();
		ArrayList<String> candidates = new ArrayList<String>(4);
		while (true)
		{
			candidates.add(0, "_" + language + ".properties");
			int pivot = language.lastIndexOf('_');
			if (pivot==-1)
				break;
			language = language.substring(0, pivot);
		}
		candidates.add(0, ".properties");
		
		// Note the name of the class. 
		String baseName = WatchpointPropertiesDialog_LS.class.getName();
		// Dots become slashes so the class name works as a resource path next to the class.
		baseName = baseName.replace('.', '/');
		
		// Load the resources, giving preference to those more specific to the locale.
		Properties resources = null;
		ClassLoader loader = WatchpointPropertiesDialog_LS.class.getClassLoader();
		for (String formatter: candidates) {
			String resourceName = baseName + formatter;
			// A class loaded by the bootstrap loader has a null class loader, so the system loader
			// is used instead.
			InputStream stream = (loader != null) ? loader.getResourceAsStream(resourceName) : ClassLoader.getSystemResourceAsStream(resourceName);
			if (stream != null) {
				try {
					// Because files are loaded from general to specific, each new Properties uses
					// the previous one as its defaults. A key in the most specific file wins, and
					// a missing key is looked up in the broader files.
					resources = new Properties(resources); // to enable fallback when one or a sub-set of the keys don't resolve
					resources.load(stream);
				}
				catch (IOException error) {
					// After a read error the new layer keeps whatever it had read, and the
					// remaining candidates are still tried.
					System.err.println("Error: Unable to load resource bundle: " + resourceName);
				}
				finally {
					try {
						stream.close();
					}
					catch (IOException error) {
						/* ignored */
					}
				}
			}
		}
		// When no resource is found at all, an empty table is used, so every constant gets its
		// warning text instead of null.
		if (resources==null)
			resources = new Properties();
		
		// Assign the initial values.
		ADDRESS_LABEL = getLocalizedMessage("ADDRESS_LABEL", resources);
		ADDRESS_TOOLTIP = getLocalizedMessage("ADDRESS_TOOLTIP", resources);
		DESCRIPTION_LABEL = getLocalizedMessage("DESCRIPTION_LABEL", resources);
		DESCRIPTION_TOOLTIP = getLocalizedMessage("DESCRIPTION_TOOLTIP", resources);
		EXPRESSION_LABEL = getLocalizedMessage("EXPRESSION_LABEL", resources);
		EXPRESSION_TOOLTIP = getLocalizedMessage("EXPRESSION_TOOLTIP", resources);
		HAS_VMID_LABEL = getLocalizedMessage("HAS_VMID_LABEL", resources);
		HAS_VMID_TOOLTIP = getLocalizedMessage("HAS_VMID_TOOLTIP", resources);
		IS_ENABLED_LABEL = getLocalizedMessage("IS_ENABLED_LABEL", resources);
		IS_ENABLED_TOOLTIP = getLocalizedMessage("IS_ENABLED_TOOLTIP", resources);
		STATE_LABEL = getLocalizedMessage("STATE_LABEL", resources);
		STATE_TOOLTIP = getLocalizedMessage("STATE_TOOLTIP", resources);
		SUPPORTED_TEXT = getLocalizedMessage("SUPPORTED_TEXT", resources);
		TITLE = getLocalizedMessage("TITLE", resources);
		TYPE_LABEL = getLocalizedMessage("TYPE_LABEL", resources);
		TYPE_TOOLTIP = getLocalizedMessage("TYPE_TOOLTIP", resources);
		UNKNOWN_TEXT = getLocalizedMessage("UNKNOWN_TEXT", resources);
		UNSUPPORTED_TEXT = getLocalizedMessage("UNSUPPORTED_TEXT", resources);
		VALID_LABEL = getLocalizedMessage("VALID_LABEL", resources);
		VMID_LABEL = getLocalizedMessage("VMID_LABEL", resources);
		VMID_TOOLTIP = getLocalizedMessage("VMID_TOOLTIP", resources);
	}										 
	
	// Get the localized message for the key.
	private static final String getLocalizedMessage(final String key, final Properties resources) {
		// A missing key yields a warning naming the key and this class, so the gap shows in the
		// dialog instead of as null.
		final String text = resources.getProperty(key, "Warning: Missing message for " + key + " in: " + WatchpointPropertiesDialog_LS.class.getName());
		return text;
	}
}
