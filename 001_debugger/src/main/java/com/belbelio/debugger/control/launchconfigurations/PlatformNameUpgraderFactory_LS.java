/*
 * Loads the CHANGING_PLATFORM_NAME message once, at class initialization, from properties files
 * beside this class, with locale-specific files layered over the base file.
 */
package com.belbelio.debugger.control.launchconfigurations;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Readonly translateable strings for PlatformNameUpgraderFactory
 * 
 * 
 */
class PlatformNameUpgraderFactory_LS
{
	static final String CHANGING_PLATFORM_NAME;

	static 
	{
		String nl = Locale.getDefault().toString();

		// Create a list of potential property files
		ArrayList<String> variants = new ArrayList<String>(4);

		// Builds the file suffixes from general to specific; for locale "en_GB" the list becomes
		// ".properties", "_en.properties", "_en_GB.properties", because each add goes to index 0.
		for (;;) 
		{
			variants.add(0, '_' + nl + ".properties"); //$NON-NLS-1$
	
			int lastSeparator = nl.lastIndexOf('_');
			if (lastSeparator == -1) 
			{
				break;
			}
			nl = nl.substring(0, lastSeparator);
		}
		
		variants.add(0, ".properties"); //$NON-NLS-1$
		
		// Build the mapping
		String root = PlatformNameUpgraderFactory_LS.class.getName().replace('.', '/');
		ClassLoader loader = PlatformNameUpgraderFactory_LS.class.getClassLoader();
		Properties properties = null;

		for (String extension : variants) 
		{
			String variant = root + extension;
			InputStream input = (loader != null) ? loader.getResourceAsStream(variant) : ClassLoader.getSystemResourceAsStream(variant);
			if (input != null) 
			{
				try 
				{
					// Each loaded file takes the earlier one as its defaults, so more specific
					// files override and missing keys fall back to the general file.
					properties = new Properties(properties);
					properties.load(input); 
				} 
				catch (IOException e) 
				{
					System.err.println("Error: Unable to load resource bundle: " + variant); //$NON-NLS-1$
				} 
				finally 
				{
					try
					{ 
						input.close(); 
					} 
					catch (IOException e) {}
				}
			}
		}
		
		// Create default properties if no files could be found
		if (properties == null)
		{
			// Without any file, lookups fall through to the warning text.
			properties = new Properties();
		}

		CHANGING_PLATFORM_NAME = getLocalizedMessage("CHANGING_PLATFORM_NAME",properties);
	}
	
	private static final String getLocalizedMessage(String key, Properties properties) 
	{
		// A missing key yields a warning naming the key and this class, never null.
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + PlatformNameUpgraderFactory_LS.class.getName());
	}
}
