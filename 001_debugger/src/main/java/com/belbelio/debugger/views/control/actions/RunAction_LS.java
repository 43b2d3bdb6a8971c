/*
 * Fills the run action's label once, at class load, from properties files stored beside this
 * class. More specific locale files override general ones, and a warning string is used when the
 * key is absent.
 */
package com.belbelio.debugger.views.control.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class RunAction_LS
{
	static final String RUN;

	static
	{
		String baseName = RunAction_LS.class.getName();
		Locale locale = Locale.getDefault();
		String variant = locale.toString();

		// Suffixes end up ordered general to specific: for locale en_US the loop puts
		// "_en_US.properties" in front, then "_en.properties" in front of that, and the base
		// ".properties" goes first.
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
		ClassLoader cl = RunAction_LS.class.getClassLoader();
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
					// Each file found wraps the previous Properties as its defaults, so a later,
					// more specific file wins for keys it defines and falls back down the chain
					// for the rest.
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

		// If no file was loaded, the empty Properties still lets the lookup fall through to the
		// warning text, so RUN is never null.
		RUN = getLocalizedMessage("RUN", properties);
	}

	private static final String getLocalizedMessage(String key, Properties properties)
	{
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + RunAction_LS.class.getName());
	}

}
