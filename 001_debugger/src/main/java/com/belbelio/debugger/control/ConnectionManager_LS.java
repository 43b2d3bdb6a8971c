/*
 * Resolves a fixed set of message strings once, at class initialization, from properties resources
 * stored on the class path beside this class. The static block builds resource names from the
 * default locale and loads every one that exists into a chain of Properties objects. It then reads
 * each constant through getLocalizedMessage, which gives a warning string for any key absent from
 * every loaded file.
 */
package com.belbelio.debugger.control;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class ConnectionManager_LS
{
	public static final String NO_CONNECTION_MESSAGE;
	public static final String NO_CONNECTION_TITLE;
	static final String CONNECTION_FAILED;
	public static final String NO_DEBUGGER_CONNECTED;
	static final String CANCEL_BUTTON;
	static final String CANNOT_REMOVE_OPEN_CONNECTION;
	static final String CONNECTED;
	static final String CONNECT_JOB_TASK;
	static final String CONNECT_JOB_TITLE;
	static final String COPY_BUTTON;
	static final String DUAL_CONNECTION_CONFIRM_MESSAGE;
	static final String DUAL_CONNECTION_CONFIRM_TITLE;
	static final String LAUNCH_CONFIG_UNSUPPORTED;
	static final String LAUNCH_CONFIG_UNSUPPORTED_TITLE;
	static final String NOT_CONNECTED;
	static final String OK_BUTTON;
	static final String REMOVE_CONNECTION;

	// Loads the bundle once, layering locale-specific variants over the base properties file.
	static
	{
		String localeName = Locale.getDefault().toString();
		
		ArrayList<String> localeList = new ArrayList<String>(4);
		
		// Each pass inserts the current name at the front and cuts off one underscore segment, so
		// the list runs from broadest to most specific: en_US gives _en.properties, then
		// _en_US.properties.
		while (true)
		{
			localeList.add(0, "_" + localeName + ".properties");
			int lastIndexUnderscore = localeName.lastIndexOf('_');
			if (lastIndexUnderscore == -1)
				break;
			localeName = localeName.substring(0, lastIndexUnderscore);
		}
		
		// The base file goes first, so it is loaded first and becomes the deepest default layer.
		localeList.add(0, ".properties");
		
		// An example path is com/belbelio/debugger/control/ConnectionManager_LS.properties.
		String baseName = ConnectionManager_LS.class.getName().replace('.', '/');
		
		Properties bundle = null;
		
		ClassLoader classLoader = ConnectionManager_LS.class.getClassLoader();
		
		for (Iterator<String> suffixIterator = localeList.iterator(); suffixIterator.hasNext();)
		{
			String suffixString = suffixIterator.next();
			
			String resource = baseName + suffixString;
			
			InputStream resourceStream = null;
			
			// A class from the bootstrap loader reports a null class loader, so the system loader
			// is used instead.
			if (classLoader != null)
				resourceStream = classLoader.getResourceAsStream(resource);
			else
				resourceStream = ClassLoader.getSystemResourceAsStream(resource);
			
			if (resourceStream != null)
			{
				try
				{
					try
					{
						// Wrapping the previous bundle as defaults lets a later, more specific
						// file override keys while lookups fall back to earlier files; if load
						// fails, the new layer stays empty.
						bundle = new Properties(bundle);
						bundle.load(resourceStream);
					}
					catch (IOException e)
					{
						System.err.println("Error: Unable to load resource bundle: " + resource);
					}
				}
				finally
				{
					// The stream is closed whether or not loading succeeded, and a failure to
					// close is ignored.
					try { resourceStream.close(); } catch (IOException ignore) {}				
				}
			}
		}
		
		// When no resource was found, every constant becomes the warning text.
		if (bundle == null)
			bundle = new Properties();
		
		NO_CONNECTION_MESSAGE = getLocalizedMessage("NO_CONNECTION_MESSAGE", bundle);
		NO_CONNECTION_TITLE = getLocalizedMessage("NO_CONNECTION_TITLE", bundle);
		CONNECTION_FAILED = getLocalizedMessage("CONNECTION_FAILED", bundle);
		NO_DEBUGGER_CONNECTED = getLocalizedMessage("NO_DEBUGGER_CONNECTED", bundle);
		CANCEL_BUTTON = getLocalizedMessage("CANCEL_BUTTON", bundle);
		CANNOT_REMOVE_OPEN_CONNECTION = getLocalizedMessage("CANNOT_REMOVE_OPEN_CONNECTION", bundle);
		CONNECTED = getLocalizedMessage("CONNECTED", bundle);
		CONNECT_JOB_TASK = getLocalizedMessage("CONNECT_JOB_TASK", bundle);
		CONNECT_JOB_TITLE = getLocalizedMessage("CONNECT_JOB_TITLE", bundle);
		COPY_BUTTON = getLocalizedMessage("COPY_BUTTON", bundle);
		DUAL_CONNECTION_CONFIRM_MESSAGE = getLocalizedMessage("DUAL_CONNECTION_CONFIRM_MESSAGE", bundle);
		DUAL_CONNECTION_CONFIRM_TITLE = getLocalizedMessage("DUAL_CONNECTION_CONFIRM_TITLE", bundle);
		LAUNCH_CONFIG_UNSUPPORTED = getLocalizedMessage("LAUNCH_CONFIG_UNSUPPORTED", bundle);
		LAUNCH_CONFIG_UNSUPPORTED_TITLE = getLocalizedMessage("LAUNCH_CONFIG_UNSUPPORTED_TITLE", bundle);
		NOT_CONNECTED = getLocalizedMessage("NOT_CONNECTED", bundle);
		OK_BUTTON = getLocalizedMessage("OK_BUTTON", bundle);
		REMOVE_CONNECTION = getLocalizedMessage("REMOVE_CONNECTION", bundle);
	}
	
	// Helper method to obtain localized version of a message from the loaded bundle.
	private static final String getLocalizedMessage(String key, Properties bundle)
	{
		// A missing key yields a warning naming the key and this class, so the result is never
		// null.
		return bundle.getProperty(key, "Warning: Missing message for " + key + " in: " + ConnectionManager_LS.class.getName());
	}
}
