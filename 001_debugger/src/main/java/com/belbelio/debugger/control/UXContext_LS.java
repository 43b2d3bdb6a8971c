/*
 * Loads localized message strings once, at class initialization, from properties files beside this
 * class for the default locale. Each file found is layered over the ones loaded before it, so
 * every constant holds the most specific text available, or a warning text when the key is missing
 * from all files.
 */
package com.belbelio.debugger.control;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class UXContext_LS
{
	static final String DESCRIPTION_NO_CONTEXT;
	static final String LINKED;
	static final String NAME_NO_CONTEXT;
	
	static
	{
		// load translation
		String name = Locale.getDefault().toString();
		
		// create list of file names that may contain messages in current locale
		final List<String> messageFileNames = new ArrayList<String>(4);
		
		// For locale "en_US" this yields, in order, ".properties", "_en.properties",
		// "_en_US.properties", because each name is inserted at the front of the list.
		while (true)
		{
			messageFileNames.add(0, "_" + name + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			
			int index = name.lastIndexOf('_');
			
			if (index == -1)
			{
				messageFileNames.add(0, ".properties"); //$NON-NLS-1$
				
				break;
			}
			
			name = name.substring(0, index);
		}
		
		// try to load these files
		String classname = UXContext_LS.class.getName();
		
		// Turns the class name into a resource path prefix, so a file name gives e.g.
		// "com/belbelio/debugger/control/UXContext_LS_en.properties".
		classname = classname.replace('.', '/');
		
		ClassLoader clsloader = UXContext_LS.class.getClassLoader();
		Properties message_map = null;
		
		for (String fileName : messageFileNames)
		{
			String resourcePath = classname + fileName;
			
			InputStream stream;
			
			if (clsloader != null)
			{
				stream = clsloader.getResourceAsStream(resourcePath);
			}
			else
			{
				stream = ClassLoader.getSystemResourceAsStream(resourcePath);
			}
			
			if (stream != null)
			{
				try
				{
					// The previous map becomes the defaults of the new one, so keys in a later,
					// more specific file win and absent keys fall back to earlier files.
					message_map = new Properties(message_map);
					message_map.load(stream);
				}
				catch (IOException cause)
				{
					System.err.println("Error: Unable to load resource bundle: " + resourcePath); //$NON-NLS-1$
				}
				finally
				{
					try
					{
						stream.close();
					}
					catch (IOException ignore)
					{
					}
				}
			}
		}
		
		// populate messages
		if (message_map == null)
		{
			// With no file found, every lookup below returns the warning text.
			message_map = new Properties();
		}
		
DESCRIPTION_NO_CONTEXT = getLocalizedMessage("DESCRIPTION_NO_CONTEXT", message_map); //$NON-NLS-1$
LINKED = getLocalizedMessage("LINKED", message_map); //$NON-NLS-1$
NAME_NO_CONTEXT = getLocalizedMessage("NAME_NO_CONTEXT", message_map); //$NON-NLS-1$
	}
	
	private static final String getLocalizedMessage(String msgKey, Properties msgMap)
	{
		return msgMap.getProperty(msgKey, "Warning: Missing message for " + msgKey + " in: " + UXContext_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
