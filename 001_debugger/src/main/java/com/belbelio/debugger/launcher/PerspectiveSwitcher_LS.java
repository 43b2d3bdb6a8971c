/*
 * Provides localized texts for the breakpoint type, the launch type and the perspective-switch
 * prompt's title and message. They are read once, when the class is initialized, from property
 * files stored beside this class and found through its class loader. A locale-specific file
 * overrides the language file, which overrides the base file.
 */
package com.belbelio.debugger.launcher;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

class PerspectiveSwitcher_LS
{

	static final String BREAKPOINT_TYPE;

	static final String LAUNCH_TYPE;

	static final String SWITCH_MESSAGE;

	static final String SWITCH_TITLE;

	static
	{
		// initialize resource bundle
		String localeName = Locale.getDefault().toString();

		final java.util.ArrayList<String> wantedClasses = new java.util.ArrayList<String>(4);
		while (true)
		{
			// For locale fr_CA the loop yields _fr_CA.properties, then _fr.properties, each
			// inserted at the front; the base file is added before both.
			wantedClasses.add(0, "_" + localeName + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			int index = localeName.lastIndexOf('_');
			if(index == -1)
			{
				break;
			}
			localeName = localeName.substring(0, index);
		}
		wantedClasses.add(0, ".properties"); //$NON-NLS-1$
		String resource = PerspectiveSwitcher_LS.class.getName();
		resource = resource.replace('.', '/');
		ClassLoader loader = PerspectiveSwitcher_LS.class.getClassLoader();
		java.util.Properties messages = null;
		for(Iterator<String> i = wantedClasses.iterator(); i.hasNext();)
		{
			String bundleName = resource + i.next();
			// A null class loader means bootstrap loading, so the system loader looks up the
			// resource instead.
			java.io.InputStream is = loader != null ? loader.getResourceAsStream(bundleName) :
					ClassLoader.getSystemResourceAsStream(bundleName);
			if(is != null)
			{
				try
				{
					// Wrapping the previous Properties as defaults means a key missing from a more
					// specific file is looked up in the broader ones.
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
		// Without any file, every constant below becomes a warning naming its key.
		if(messages == null)
		{
			messages = new java.util.Properties();
		}

		BREAKPOINT_TYPE=getLocalizedMessage("BREAKPOINT_TYPE", messages); //$NON-NLS-1$
		LAUNCH_TYPE=getLocalizedMessage("LAUNCH_TYPE", messages); //$NON-NLS-1$
		SWITCH_MESSAGE=getLocalizedMessage("SWITCH_MESSAGE", messages); //$NON-NLS-1$
		SWITCH_TITLE=getLocalizedMessage("SWITCH_TITLE", messages); //$NON-NLS-1$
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
		return messages.getProperty(key, "Warning: Missing message for " + key + " in: " + PerspectiveSwitcher_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
