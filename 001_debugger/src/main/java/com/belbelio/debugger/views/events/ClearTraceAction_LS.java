/*
 * Loads the single TITLE string once, at class initialisation. It stacks the base, language and
 * language-country .properties files named after this class, and the more specific files take
 * precedence. If no file or key is found, the title is a warning text.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ClearTraceAction_LS
{
	static final String TITLE;

	static 
	{
		// build the property file suffixes from the most general to the most specific locale
		String nl = Locale.getDefault().toString();
		// Example: for default locale fr_FR the list ends up as ".properties", "_fr.properties",
		// "_fr_FR.properties".
		ArrayList<String> variants = new ArrayList<>(4);
		while (true)
		{
			variants.add(0, "_" + nl + ".properties");
			int lastSeparator = nl.lastIndexOf('_');
			if (lastSeparator == -1)
				break;
			nl = nl.substring(0, lastSeparator);
		}
		variants.add(0, ".properties");

		String root = ClearTraceAction_LS.class.getName().replace('.', '/');
		ClassLoader loader = ClearTraceAction_LS.class.getClassLoader();
		Properties props = null;

		// each more specific file overrides the ones loaded before it
		for (String extension : variants)
		{
			String variant = root + extension;
			InputStream input = loader != null ? loader.getResourceAsStream(variant)
					: ClassLoader.getSystemResourceAsStream(variant);
			if (input == null)
				continue;
			try
			{
				// Chaining the previous layer as defaults keeps keys that a more specific file
				// leaves out.
				props = new Properties(props);
				props.load(input);
			}
			catch (IOException e)
			{
				System.err.println("Error: Unable to load resource bundle: " + variant);
			}
			finally
			{
				try
				{
					input.close();
				}
				catch (IOException e) {}
			}
		}

		// This is null only when no variant file exists at all.
		if (props == null)
			props = new Properties();

		TITLE = getLocalizedMessage("TITLE", props);
	}

	private static final String getLocalizedMessage(String key, Properties properties)
	{
		// If TITLE is absent from every layer, the returned warning text names the key and this
		// class.
		return properties.getProperty(key,
				"Warning: Missing message for " + key + " in: " + ClearTraceAction_LS.class.getName());
	}
}
