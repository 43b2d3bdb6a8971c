/*
 * Loads this package's message strings once, when the class is initialised, from property files
 * named after the class. Each existing file is loaded on top of the one before, so the more
 * specific locale overrides the less specific. A key that is missing gives a warning text in place
 * of the message.
 */
package com.belbelio.debugger.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class BinaryTimestampSearch_LS
{
	/*--------------------------------------------------------------------------------------------
	 * Resource bundle support
	 */

	static final String PROGRESS;

	static final String READING_TRACE;
	static final String TIMESTAMP_SEARCH_PROGRESS_MESSAGE;
	static final String TRACE_SEARCH_READER_NAME;

	static
	{
		String localeName = Locale.getDefault().toString();
		ArrayList<String> names = new ArrayList<>(4);
		// For locale en_US the list becomes ".properties", "_en.properties", "_en_US.properties",
		// from most general to most specific.
		for (;;)
		{
			names.add(0, "_" + localeName + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			int sep = localeName.lastIndexOf('_');
			if (sep == -1)
				break;
			localeName = localeName.substring(0, sep);
		}
		names.add(0, ".properties"); //$NON-NLS-1$

		String pkg = BinaryTimestampSearch_LS.class.getName();
		String baseName = pkg.replace('.', '/');
		ClassLoader loader = BinaryTimestampSearch_LS.class.getClassLoader();

		Properties props = null;

		for (String name : names)
		{
			String resourceName = baseName + name;
			InputStream input = (loader != null) ? //
					loader.getResourceAsStream(resourceName) : //
					ClassLoader.getSystemResourceAsStream(resourceName);
			if (input != null)
			{
				try
				{
					// The previously loaded set becomes the defaults, so keys missing from this
					// file fall back to the more general file.
					props = new Properties(props);
					props.load(input);
				}
				catch (IOException e)
				{
					// If loading fails, the new layer stays chained over the earlier ones, so
					// whatever it did load and all earlier keys are still used.
					System.err.println("Error: Unable to load resource bundle: " + resourceName); //$NON-NLS-1$
				}
				finally
				{
					try
					{
						input.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}

		// No file was found, so every key later resolves to the warning text.
		if (props == null)
			props = new Properties();

		PROGRESS = getLocalizedMessage("PROGRESS", props);

		READING_TRACE = getLocalizedMessage("READING_TRACE", props);
		TIMESTAMP_SEARCH_PROGRESS_MESSAGE = getLocalizedMessage("TIMESTAMP_SEARCH_PROGRESS_MESSAGE", props);
		TRACE_SEARCH_READER_NAME = getLocalizedMessage("TRACE_SEARCH_READER_NAME", props);
	}

	private static final String getLocalizedMessage(String name, Properties props)
	{
		return props.getProperty(name, "Warning: Missing message for " + name + " in: " + BinaryTimestampSearch_LS.class.getName());
	}

}
