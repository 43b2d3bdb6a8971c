/*
 * Supplies the localized UNKNOWN text, read once at class initialization from property files
 * stored beside this class. More locale-specific files override the base file.
 */
package com.belbelio.debugger.launcher;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

class ConnectionRVC_LS
{

	static final String UNKNOWN;

	static
	{
		// initialize resource bundle
		String localeName = Locale.getDefault().toString();

		// The names are ordered from the base file to the full locale name; for locale de_DE this
		// gives .properties, _de.properties, _de_DE.properties.
		final java.util.ArrayList<String> wantedClasses = new java.util.ArrayList<String>(4);
		while (true)
		{
			wantedClasses.add(0, "_" + localeName + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			int index = localeName.lastIndexOf('_');
			if(index == -1)
			{
				break;
			}
			localeName = localeName.substring(0, index);
		}
		wantedClasses.add(0, ".properties"); //$NON-NLS-1$
		String resource = ConnectionRVC_LS.class.getName();
		resource = resource.replace('.', '/');
		ClassLoader loader = ConnectionRVC_LS.class.getClassLoader();
		java.util.Properties messages = null;
		for(Iterator<String> i = wantedClasses.iterator(); i.hasNext();)
		{
			String bundleName = resource + i.next();
			java.io.InputStream is = loader != null ? loader.getResourceAsStream(bundleName) :
					ClassLoader.getSystemResourceAsStream(bundleName);
			if(is != null)
			{
				try
				{
					// Chaining each loaded file onto the previous one lets the last, most specific
					// file win, while keys it lacks fall through to earlier files.
					messages = new java.util.Properties(messages);
					messages.load(is);
				}
				catch(IOException ex)
				{
					System.err.println("Error: Unable to load resource bundle: " + bundleName); //$NON-NLS-1$
				}
				finally
				{
					try
					{
						is.close();
					}
					catch (IOException ex)
					{
					}
				}
			}
		}
		if(messages == null)
		{
			messages = new java.util.Properties();
		}

		// With no matching key, UNKNOWN becomes a warning naming the key and this class rather
		// than null.
		UNKNOWN=getLocalizedMessage("UNKNOWN", messages); //$NON-NLS-1$
	}

	/**
	 * Get message.
	 *
	 * @param key the message key
	 * @param messages the Properties to go through
	 * @return the message if one exists, otherwise a warning naming the
	 * missing key.
	 */
	private static final String getLocalizedMessage(String key, java.util.Properties messages)
	{
		return messages.getProperty(key, "Warning: Missing message for " + key + " in: " + ConnectionRVC_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
