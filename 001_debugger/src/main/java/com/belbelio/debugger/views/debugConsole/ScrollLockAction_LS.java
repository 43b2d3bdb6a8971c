package com.belbelio.debugger.views.debugConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ScrollLockAction_LS
	{
	static final String SCROLL_LOCK;

	static
		{
		/**
		 * Initial locale is country + variant, in descending specificity we should look for:
		 *    resource_COUNTRY_VARIANT.properties
		 *    resource_COUNTRY.properties
		 *    resource.properties
		 *    
		 *    Once we have the property files ready we should work ascending
		 *    Adding resource.properties, then varian then counmtry variant.
		 *    Each can fill in the blanks. However, if a specific mesage is available properly 
		 *    then that takes precedence
		 */
		String locale = Locale.getDefault().toString();
		ArrayList<String> locales = new ArrayList<String>(4);

		while(true)
			{
			// Prepending while trimming the last "_" segment yields most specific last. "en_GB"
			// gives "_en.properties" then "_en_GB.properties".
			locales.add(0, "_" + locale + ".properties");

			int ndx = locale.lastIndexOf('_');
			if (ndx == -1) break;
			locale = locale.substring(0, ndx);
			}

		// The base file goes first so every locale file can override it.
		locales.add(0, ".properties");
		String resourceBundle = ScrollLockAction_LS.class.getName().replace('.', '/');
		ClassLoader loader = ScrollLockAction_LS.class.getClassLoader();

		java.util.Properties properties = null;
		for (String _locale : locales)
			{
			String resource = resourceBundle + _locale;
			InputStream input = (loader != null 
							   ? loader.getResourceAsStream(resource)
							   : ClassLoader.getSystemResourceAsStream(resource));

			if (input != null)
				{
				try
					{
					// Chaining defaults lets specific files fill in or override only the keys they
					// define. Missing files are skipped.
					properties = new Properties(properties);
					properties.load(input);
					}
				catch (IOException e)
					{
					System.err.println("Error: Unable to load resource bundle: " + resource);
					}
				finally
					{
					try
						{
						input.close();
						}
					catch (IOException ignore){}
					}
				}
			}

		// Without any file, SCROLL_LOCK becomes the warning text.
		if (properties == null) properties = new java.util.Properties();
		SCROLL_LOCK = getLocalizedMessage("SCROLL_LOCK", properties);
		}

	private static final String getLocalizedMessage(String key, java.util.Properties properties)
		{
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + 
									  ScrollLockAction_LS.class.getName());
		}
	}
