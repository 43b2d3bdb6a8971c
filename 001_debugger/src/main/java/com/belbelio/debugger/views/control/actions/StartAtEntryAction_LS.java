/*
 * Provides the start-at-entry label, loaded once at class load from properties files alongside
 * this class. More specific locale files take precedence, and a warning string is the fallback
 * when the key is missing.
 */
package com.belbelio.debugger.views.control.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class StartAtEntryAction_LS
{
	static final String START_AT_ENTRY;

	static
	{
		String baseName = StartAtEntryAction_LS.class.getName();
		Locale locale = Locale.getDefault();
		String variant = locale.toString();

		// The loop trims the locale at its last underscore each pass and prepends each suffix. For
		// es_MX this gives ".properties", "_es.properties", "_es_MX.properties".
		ArrayList<String> names = new ArrayList<String>(4);
		for (;;)
		{
			names.add(0, "_" + variant + ".properties");
			int pos = variant.lastIndexOf('_');
			if (pos == -1)
			{
				break;
			}
			variant = variant.substring(0, pos);
		}
		names.add(0, ".properties");
		baseName = baseName.replace('.','/');
		ClassLoader cl = StartAtEntryAction_LS.class.getClassLoader();
		Properties properties = null;
		for (String suffix : names)
		{
			String name = baseName + suffix;

			InputStream inStream;
			if (cl != null)
			{
				inStream = cl.getResourceAsStream(name);
			}
			else
			{
				inStream = ClassLoader.getSystemResourceAsStream(name);
			}

			if (inStream != null)
			{
				try {
					// Every loaded file becomes a layer whose defaults are the layers before it,
					// so specific entries override general ones key by key.
					properties = new Properties(properties);
					properties.load(inStream);
				}
				catch (IOException e)
				{
					System.err.println("Error: Unable to load resource bundle: " + name);
				}
				finally {
					try {
						inStream.close();
					}
					catch (IOException e) {}
				}
			}
		}

		// Just in case there are no resources
		if (properties == null)
		{
			properties = new Properties();
		}

		// The warning fallback is used if no layer defines START_AT_ENTRY, including when no file
		// was found at all.
		START_AT_ENTRY = getLocalizedMessage("START_AT_ENTRY", properties);
	}

	private static final String getLocalizedMessage(String key, Properties properties)
	{
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + StartAtEntryAction_LS.class.getName());
	}

}
