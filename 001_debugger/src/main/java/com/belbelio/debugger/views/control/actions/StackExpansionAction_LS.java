/*
 * Reads the stack-expansion label once, at class initialization, from properties resources next to
 * this class. Locale-specific files override the base file, and a warning string is returned if
 * the key is found nowhere.
 */
package com.belbelio.debugger.views.control.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class StackExpansionAction_LS
{
	static final String STACK_EXPANSION;

	static
	{
		String baseName = StackExpansionAction_LS.class.getName();
		Locale locale = Locale.getDefault();
		String variant = locale.toString();

		// Building the list by inserting at the front yields base, language, then full locale. For
		// it_IT the order is ".properties", "_it.properties", "_it_IT.properties".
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
		ClassLoader cl = StackExpansionAction_LS.class.getClassLoader();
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
					// Wrapping the prior Properties as defaults means the last file loaded, the
					// most specific one, is searched first.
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

		// Unresolved keys produce a warning naming the key and this class, so the constant is
		// never null.
		STACK_EXPANSION = getLocalizedMessage("STACK_EXPANSION", properties);
	}

	private static final String getLocalizedMessage(String key, Properties properties)
	{
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + StackExpansionAction_LS.class.getName());
	}

}
