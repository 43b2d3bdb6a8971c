/*
 * Loads the localized INVALID and READING texts from properties files stored beside this class,
 * chaining them from the base file to the most locale-specific one. FormattableRow shows these
 * texts in place of a value that is still being read or has no bytes, and uses their lengths when
 * sizing.
 */
package com.belbelio.debugger.views.common.outline;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class FormattableRow_LS {
	static final String INVALID;
	static final String READING;

	/**
	 * A key absent from every loaded file yields a warning text naming the key and this class
	 * instead of null.
	 */
	private static final String getLocalizedMessage(String key, Properties bundle) {
		return bundle.getProperty(key, "Warning: Missing message for " + key
				+ " in: " + FormattableRow_LS.class.getName());
	}
	
	static
	{
		// For a default locale of en_US the loop adds "_en_US.properties", then "_en.properties",
		// each at the front, stopping once no underscore is left.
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
		// The base file goes first, so the final order is ".properties", "_en.properties",
		// "_en_US.properties".
		nlVariants.add(0, ".properties");
		
		String _bundleName = FormattableRow_LS.class.getName().replace('.', '/');
		ClassLoader loader = FormattableRow_LS.class.getClassLoader();
		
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
					// Each found file becomes a new layer whose defaults are the earlier layers,
					// so a more specific file overrides only the keys it defines.
					bundle = new Properties(bundle);
					bundle.load(bundleStream);
				} catch (IOException e)
				{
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
		// No file was found, so every lookup falls back to the warning text.
		if (bundle == null)
		{
			bundle = new Properties();
		}
		INVALID = getLocalizedMessage("INVALID", bundle);
		READING = getLocalizedMessage("READING", bundle);
	}
}
