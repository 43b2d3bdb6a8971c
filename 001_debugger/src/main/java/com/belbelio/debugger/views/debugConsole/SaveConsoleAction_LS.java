package com.belbelio.debugger.views.debugConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class SaveConsoleAction_LS
	{
	static final String SAVE_CONSOLE;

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
			locales.add(0, "_" + locale + ".properties");

			int ndx = locale.lastIndexOf('_');
			if (ndx == -1) break;
			locale = locale.substring(0, ndx);
			}

		// For "en_GB", files load in the order ".properties", "_en.properties",
		// "_en_GB.properties".
		locales.add(0, ".properties");
		String resourceBundle = SaveConsoleAction_LS.class.getName().replace('.', '/');
		ClassLoader loader = SaveConsoleAction_LS.class.getClassLoader();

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
					// Later, more specific files sit over the earlier ones as defaults, overriding
					// only the keys they contain.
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

		// With no file found, SAVE_CONSOLE becomes the warning text rather than null.
		if (properties == null) properties = new java.util.Properties();
		SAVE_CONSOLE = getLocalizedMessage("SAVE_CONSOLE", properties);
		}

	private static final String getLocalizedMessage(String key, java.util.Properties properties)
		{
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + 
									  SaveConsoleAction_LS.class.getName());
		}
	}
