/*
 * Loads the localized GROUP_COUNT text from properties files beside this class, layering the base
 * file under language and then language-plus-country files. GroupRow passes it to String.format
 * with the child count, so the text acts as a format pattern.
 */
package com.belbelio.debugger.views.common.outline;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class GroupRow_LS {
	static final String GROUP_COUNT;

	/**
	 * A missing key yields a warning text rather than null, so formatting still has a string to
	 * work on.
	 */
	private static final String getLocalizedMessage(String key, Properties bundle) {
		return bundle.getProperty(key, "Warning: Missing message for " + key
				+ " in: " + GroupRow_LS.class.getName());
	}
	
	static
	{
		// For a locale such as fr_CA this builds "_fr_CA.properties" and then "_fr.properties",
		// each inserted at the front.
		String _nl = Locale.getDefault().toString();
		ArrayList<String> nlVariants = new ArrayList<String>(4);
		while (true)
		{
			nlVariants.add(0, "_" + _nl + ".properties");
			int sep = _nl.lastIndexOf('_');
			if (sep == -1)
				break;
			_nl = _nl.substring(0, sep);
		}
		nlVariants.add(0, ".properties");
		
		String _bundleName = GroupRow_LS.class.getName().replace('.', '/');
		ClassLoader loader = GroupRow_LS.class.getClassLoader();
		
		Properties bundle = null;
		for (String bundleType : nlVariants)
		{
			String nlBundleName = _bundleName + bundleType;
			InputStream bundleStream = null;
			if (loader != null)
			{
				bundleStream = loader.getResourceAsStream(nlBundleName);
			}
			else
			{
				bundleStream = ClassLoader.getSystemResourceAsStream(nlBundleName);
			}
			if (bundleStream != null)
			{
				try
				{
					// Chaining through the defaults lets later, more specific files override
					// single keys while the rest are inherited.
					bundle = new Properties(bundle);
					bundle.load(bundleStream);
				} catch (IOException e)
				{
					// The new layer stays in the chain even if loading fails, so earlier files
					// still answer lookups.
					System.err.println("Error: Unable to load resource bundle: " + nlBundleName);
				} 
				finally
				{
					try
					{
						bundleStream.close();
					} catch (IOException e)
					{
					}
				}
			}
		}
		if (bundle == null)
		{
			bundle = new Properties();
		}
		GROUP_COUNT = getLocalizedMessage("GROUP_COUNT", bundle);
	}
}
