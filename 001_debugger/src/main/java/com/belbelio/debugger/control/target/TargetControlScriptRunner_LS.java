/*
 * Loads this class's localized message strings once, when the class is initialized, into the
 * constants below. The static block builds a list of property file names, from the base file to
 * the full locale name, and loads each one found beside this class. It chains them so a more
 * specific file overrides a more general one. Each constant is then read through
 * getLocalizedMessage, which returns a warning text instead of null when a key is absent.
 */
package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

class TargetControlScriptRunner_LS
{

	static final String JYTHON_ERROR;

	static final String NOT_READABLE_FILE;

	static final String NOT_VALID_FILE;

	static final String SCRIPT_FAILED;

	static final String SCRIPT_FAILED_ERR;

	static final String SHUTDOWN_FAILED;

	static final String SYNTAX_ERROR;

	static
	{
		// initialize resource bundle
		String localeName = Locale.getDefault().toString();

		// Each name is inserted at index 0, so broader names end up first; for default locale
		// en_US the loop adds _en_US.properties, then _en.properties, and the base .properties is
		// put in front, giving .properties, _en.properties, _en_US.properties.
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
		String resource = TargetControlScriptRunner_LS.class.getName();
		resource = resource.replace('.', '/');
		ClassLoader loader = TargetControlScriptRunner_LS.class.getClassLoader();
		java.util.Properties messages = null;
		for(Iterator<String> i = wantedClasses.iterator(); i.hasNext();)
		{
			String bundleName = resource + i.next();
			// A class loaded by the bootstrap loader has a null class loader, so the system loader
			// is asked instead.
			java.io.InputStream is = loader != null ? loader.getResourceAsStream(bundleName) :
					ClassLoader.getSystemResourceAsStream(bundleName);
			if(is != null)
			{
				try
				{
					// Each file's Properties takes the previous one as its defaults, so lookups
					// try the most specific file first; if load fails, this level stays empty and
					// lookups still reach the earlier ones.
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
		// No file was found, so every constant becomes the missing-message warning.
		if(messages == null)
		{
			messages = new java.util.Properties();
		}

		JYTHON_ERROR=getLocalizedMessage("JYTHON_ERROR", messages); //$NON-NLS-1$
		NOT_READABLE_FILE=getLocalizedMessage("NOT_READABLE_FILE", messages); //$NON-NLS-1$
		NOT_VALID_FILE=getLocalizedMessage("NOT_VALID_FILE", messages); //$NON-NLS-1$
		SCRIPT_FAILED=getLocalizedMessage("SCRIPT_FAILED", messages); //$NON-NLS-1$
		SCRIPT_FAILED_ERR=getLocalizedMessage("SCRIPT_FAILED_ERR", messages); //$NON-NLS-1$
		SHUTDOWN_FAILED=getLocalizedMessage("SHUTDOWN_FAILED", messages); //$NON-NLS-1$
		SYNTAX_ERROR=getLocalizedMessage("SYNTAX_ERROR", messages); //$NON-NLS-1$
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
		return messages.getProperty(key, "Warning: Missing message for " + key + " in: " + TargetControlScriptRunner_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
