/*
 * Supplies the show-cores label, read once at class load from properties files that share this
 * class's path. Locale-specific files take precedence over the base file, and a warning message is
 * the final fallback.
 */
package com.belbelio.debugger.views.control.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ShowCoresAction_LS
{
	static final String SHOW_CORES;

	static
	{
		String baseName = ShowCoresAction_LS.class.getName();
		Locale locale = Locale.getDefault();
		String variant = locale.toString();

		// Starting from the full locale string, each pass strips the last underscore segment. For
		// de_AT the suffixes become ".properties", "_de.properties", "_de_AT.properties", read in
		// that order.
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
		ClassLoader cl = ShowCoresAction_LS.class.getClassLoader();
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
					// The new Properties uses the earlier one as its default table, which lets
					// keys missing from a specific file resolve from a more general one.
					properties = new Properties(properties);
					properties.load(inStream);
				}
				catch (IOException e)
				{
					// A read error only prints a message; the loop moves on to the next file.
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

		// The warning fallback means a missing key shows as visible text rather than a null label.
		SHOW_CORES = getLocalizedMessage("SHOW_CORES", properties);
	}

	private static final String getLocalizedMessage(String key, Properties properties)
	{
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + ShowCoresAction_LS.class.getName());
	}

}
