package com.belbelio.debugger.views.debugConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class LineBufferControl_LS
	{
	static final String CONSOLE_DIALOG_TITLE;
	static final String SAVE_CONSOLE_EXTENSION;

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
		// For a default locale "en_GB" the loop and the insert below give ".properties",
		// "_en.properties", "_en_GB.properties".
		ArrayList<String> locales = new ArrayList<String>(4);

		while(true)
			{
			// Front insertion while trimming the last "_" part keeps the order from least to most
			// specific.
			locales.add(0, "_" + locale + ".properties");

			int ndx = locale.lastIndexOf('_');
			if (ndx == -1) break;
			locale = locale.substring(0, ndx);
			}

		locales.add(0, ".properties");
		String resourceBundle = LineBufferControl_LS.class.getName().replace('.', '/');
		ClassLoader loader = LineBufferControl_LS.class.getClassLoader();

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
					// Each loaded file takes the previous set as its defaults, so specific files
					// override only the keys they define. Absent files are skipped.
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

		// If no file exists, both keys return the warning text naming this class.
		if (properties == null) properties = new java.util.Properties();
		CONSOLE_DIALOG_TITLE = getLocalizedMessage("CONSOLE_DIALOG_TITLE", properties);
		SAVE_CONSOLE_EXTENSION = getLocalizedMessage("SAVE_CONSOLE_EXTENSION", properties);
		}

	private static final String getLocalizedMessage(String key, java.util.Properties properties)
		{
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + 
									  LineBufferControl_LS.class.getName());
		}
	}
