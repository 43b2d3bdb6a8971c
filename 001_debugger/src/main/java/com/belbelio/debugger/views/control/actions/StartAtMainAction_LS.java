/*
 * Loads the start-at-main label once, during class initialization, from properties files at this
 * class's resource path. Locale-specific entries override general ones, and a warning message
 * covers a missing key.
 */
package com.belbelio.debugger.views.control.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class StartAtMainAction_LS
{
	static final String START_AT_MAIN;

	static
	{
		String baseName = StartAtMainAction_LS.class.getName();
		Locale locale = Locale.getDefault();
		String variant = locale.toString();

		// Suffixes are collected general first: for locale pt_BR, ".properties", then
		// "_pt.properties", then "_pt_BR.properties", because each is inserted at index 0.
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
		ClassLoader cl = StartAtMainAction_LS.class.getClassLoader();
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
					// Each successfully opened file is layered over the previous result, so the
					// final Properties consults the most specific locale first.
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

		// Without any defining file, the label falls back to a warning naming the key and this
		// class.
		START_AT_MAIN = getLocalizedMessage("START_AT_MAIN", properties);
	}

	private static final String getLocalizedMessage(String key, Properties properties)
	{
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + StartAtMainAction_LS.class.getName());
	}

}
