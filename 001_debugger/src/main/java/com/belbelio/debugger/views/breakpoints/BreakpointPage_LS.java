package com.belbelio.debugger.views.breakpoints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

@SuppressWarnings("all")
class BreakpointPage_LS
{
	static final String SELECT_SOURCE_FILE;
	static final String SOURCE_FILE;

	/**
	 * Static initializer for the strings in this file.
	 */
	static
	{
		// File suffixes are collected from the most specific locale down, each inserted at the
		// front of the list. For example, en_GB gives ".properties", "_en.properties",
		// "_en_GB.properties".
		StringBuffer stringBuffer = new StringBuffer();
		String name = Locale.getDefault().toString();

		// read all nationalization files
		// the loop goes over parts of Locale
		ArrayList<String> filenames = new ArrayList<String>(4); // rarely more than four entries
		for(;;)
		{
			stringBuffer.append("_").append(name).append(".properties"); // $NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
			filenames.add(0, stringBuffer.toString());
			stringBuffer.setLength(0);
			int idx = name.lastIndexOf('_');
			if(idx == -1)
			{
				break;
			}
			name = name.substring(0, idx);
		}
		// always add default - file with no locale suffix
		filenames.add(0, ".properties"); // $NON-NLS-1$ $NON-NLS-2$
		
		// that is the name of the properties file
		name = BreakpointPage_LS.class.getName().replace('.', '/');
		ClassLoader classLoader = BreakpointPage_LS.class.getClassLoader();
		Properties properties = null;
		for(Iterator it = filenames.iterator(); it.hasNext(); )
		{
			// the iterator goes over parts of Locale expanded with default - the one with no locale suffix
			// so filename is one of the strings: "_lang_country_variant.properties" or "_lang_country.properties" or "_lang.properties" or ".properties"
			stringBuffer.append(name).append((String) it.next());
			String filename = stringBuffer.toString(); // the path to the properties file
			stringBuffer.setLength(0);
			
			// try to open file
			InputStream input = classLoader != null ? classLoader.getResourceAsStream(filename) :
			                                          ClassLoader.getSystemResourceAsStream(filename);
			if(input != null)
			{
				try
				{
					// Files load from least to most specific, so keys in a more specific locale
					// file override the general ones. If a load fails, the properties loaded
					// earlier still serve as defaults.
					properties = new Properties(properties); // each newly loaded file chains to the previously loaded properties as defaults
					properties.load(input);
				}
				catch(IOException e)
				{
					System.err.println("Error: Unable to load resource bundle: " + filename); // $NON-NLS-1$
				}
				finally
				{
					try
					{
						input.close();
					}
					catch(IOException ignored)
					{
						/* no remedy */
					}
				}
			}
		}

		// create empty one if it happen that no files were read at all
		if(properties == null)
		{
			properties = new Properties();
		}
		
		// get translated message for each key
		SELECT_SOURCE_FILE = getLocalizedMessage("SELECT_SOURCE_FILE", properties); // $NON-NLS-1$
		SOURCE_FILE = getLocalizedMessage("SOURCE_FILE", properties); // $NON-NLS-1$
	}

	/*
	 * get the message from properties and add warning if needed.
	 */
	private static final String getLocalizedMessage(String key, Properties properties)
	{
		// A missing key gives a warning text instead of null.
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + BreakpointPage_LS.class.getName());
	}
}
