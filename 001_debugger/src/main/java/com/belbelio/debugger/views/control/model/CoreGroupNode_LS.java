/*
 * Loads the localized default name for the cores group from properties files named after the
 * class, chained so that more specific locales override less specific ones. For locale en_US the
 * files read in order are .properties, _en.properties and _en_US.properties. Each one found
 * becomes a new Properties whose defaults are the previous one.
 */
package com.belbelio.debugger.views.control.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class CoreGroupNode_LS
{
	static final String	DEFAULT_NAME;
	static
	{
		// Load the localized properties, most specific locale last
		String nl = Locale.getDefault().toString();
		Properties props = null;
		List<String> propNames = new ArrayList<String>(4);

		while (true)
		{
			// Each suffix is inserted at the front while the locale is trimmed at its last
			// underscore, so the list ends up ordered from least to most specific.
			propNames.add(0, "_" + nl + ".properties");
			int index = nl.lastIndexOf('_');
			if (index == -1)
			{
				break;
			}
			nl = nl.substring(0, index);
		}

		propNames.add(0, ".properties");

		String resName = CoreGroupNode_LS.class.getName().replace('.', '/');
		ClassLoader loader = CoreGroupNode_LS.class.getClassLoader();
		
		for (String propName : propNames)
		{
			String fullPropName = resName + propName;
			InputStream is = null;
			if (loader != null)
			{
				is = loader.getResourceAsStream(fullPropName);
			}
			else
			{
				is = ClassLoader.getSystemResourceAsStream(fullPropName);
			}
			if (is != null)
			{
				try
				{
					// Each new Properties has the previous one as its defaults, so a key missing
					// from a specific file falls back to the broader one.
					props = new Properties(props);
					props.load(is);
				}
				catch (IOException ex)
				{
					System.err.println("Error: Unable to load resource bundle: " + fullPropName);
				}
				finally
				{
					try
					{
						is.close();
					}
					catch (IOException ignore)
					{
					}
				}
			}
		}

		if (props == null)
		{
			// No default localization file
			props = new Properties();
		}
		
		DEFAULT_NAME = getLocalizedMessage("DEFAULT_NAME", props);
	}

	private static final String getLocalizedMessage(String key, Properties properties)
	{
		// A missing key yields a warning text naming the key and this class instead of null.
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + CoreGroupNode_LS.class.getName());
	}
}
