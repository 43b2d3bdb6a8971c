package com.belbelio.debugger.views.debugConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class DebugConsoleView_LS
	{
	static final String NAME;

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
		// For a default locale "en_GB" this list ends as ".properties", "_en.properties",
		// "_en_GB.properties": least specific first.
		ArrayList<String> locales = new ArrayList<String>(4);

		while(true)
			{
			// Inserting at the front while trimming from the right keeps the list ordered from
			// least to most specific.
			locales.add(0, "_" + locale + ".properties");

			int ndx = locale.lastIndexOf('_');
			if (ndx == -1) break;
			locale = locale.substring(0, ndx);
			}

		locales.add(0, ".properties");
		String resourceBundle = DebugConsoleView_LS.class.getName().replace('.', '/');
		ClassLoader loader = DebugConsoleView_LS.class.getClassLoader();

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
					// Each file wraps the previous set as defaults, so a more specific file
					// overrides only the keys it defines. Missing files are skipped.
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

		// With no file found, lookups fall back to the warning text instead of failing.
		if (properties == null) properties = new java.util.Properties();
		NAME = getLocalizedMessage("NAME", properties);
		}

	private static final String getLocalizedMessage(String key, java.util.Properties properties)
		{
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + 
									  DebugConsoleView_LS.class.getName());
		}
	}
