package com.belbelio.debugger.views.data;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Class to obtain localized strings for fields described in .properties file of the same name.
 */
class DataColumnFormatter_LS
{
	/**
	 * These are read by the DataColumnFormatter constants, so this class's static block runs
	 * before any constant exists.
	 */
	static final String ADDRESS_NAME;
	static final String FLOAT_NAME;
	static final String HEXADECIMAL_NAME;
	static final String PERCENT_NAME;
	static final String SIGNED_DECIMAL_NAME;
	static final String TEXT_NAME;
	static final String UNSIGNED_DECIMAL_NAME;

	/**
	 * Locate the matching localized messages file entry for the named message.
	 * @param key of the message.
	 * @param props loaded messages.
	 * @return matching message, or message describing missing key.
	 */
	private static final String getLocalizedMessage(String key, Properties props)
	{
		// A missing key yields a warning string, never null, so every formatter has a name.
		return props.getProperty(key, "Warning: Missing message for "+key+" in: "+DataColumnFormatter_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Obtain the string denoting enumeration.
	 * @param enumeration to convert.
	 * @return enumeration as a string.
	 */
	static final String toString(DataColumnFormatter enumeration)
	{
		return enumeration.name();
	}

	/**
	 * Load localized strings specified in ResourceBundle properties file of the same name.
	 */
	static
	{
		String locale = Locale.getDefault().toString();
		String name = DataColumnFormatter_LS.class.getName().replace('.', '/');
		ArrayList<String> list = new ArrayList<String>(4);
		// Builds the suffixes from least to most specific. For locale "en_GB" the list ends as
		// ".properties", "_en.properties", "_en_GB.properties".
		for (;;)
		{
			list.add(0, '_' + locale + ".properties"); //$NON-NLS-1$
			int i = locale.lastIndexOf('_');
			if (i == -1)
			{
				break;
			}
			locale = locale.substring(0, i);
		}
		list.add(0, ".properties"); //$NON-NLS-1$
		Properties p = null;
		ClassLoader classLoader = DataColumnFormatter_LS.class.getClassLoader();
		for (String suffix : list)
		{
			String resource = name + suffix;
			InputStream input = (classLoader != null) ? classLoader.getResourceAsStream(resource) : ClassLoader
					.getSystemResourceAsStream(resource);
			if (input != null)
			{
				try
				{
					// Each loaded file takes the previous one as its defaults, so more specific
					// files override the general keys. Missing files are skipped.
					p = new Properties(p);
					p.load(input);
				}
				catch (IOException e)
				{
					System.err.println("Error: Unable to load resource bundle: " + resource); //$NON-NLS-1$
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
		// If no file was found at all, every name is the warning text.
		if (p == null)
		{
			p = new Properties();
		}
		ADDRESS_NAME = getLocalizedMessage("ADDRESS_NAME", p); //$NON-NLS-1$
		FLOAT_NAME = getLocalizedMessage("FLOAT_NAME", p); //$NON-NLS-1$
		HEXADECIMAL_NAME = getLocalizedMessage("HEXADECIMAL_NAME", p); //$NON-NLS-1$
		PERCENT_NAME = getLocalizedMessage("PERCENT_NAME", p); //$NON-NLS-1$
		SIGNED_DECIMAL_NAME = getLocalizedMessage("SIGNED_DECIMAL_NAME", p); //$NON-NLS-1$
		TEXT_NAME = getLocalizedMessage("TEXT_NAME", p); //$NON-NLS-1$
		UNSIGNED_DECIMAL_NAME = getLocalizedMessage("UNSIGNED_DECIMAL_NAME", p); //$NON-NLS-1$
	}
}
