/*
 * Loads the channel panel's display strings once, when the class is initialised, from .properties
 * resources named after this class. The base file is layered under the language and
 * language-country files of the default locale. Each constant is then read from the merged
 * properties. If a key is missing, the constant holds a warning text naming the key and the class,
 * so no constant is ever null.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class ChannelsPanel_LS
{
	static final String NONE_CHANNELS;
	static final String ITM_CHANNELS;
	static final String STM_CHANNELS;
	
	static final String ITM_CHANNEL_ERROR;
	static final String STM_CHANNEL_ERROR;
	static final String NONE_CHANNEL_ERROR;
	
	static final String NONE_INSTRUCTIONS;
	static final String ITM_INSTRUCTIONS;
	static final String STM_INSTRUCTIONS;	
	
	static final String RESET;
	static final String RESET_TOOLTIP;
	
	static final String CLEAR;
    static final String CLEAR_TOOLTIP;
	
	static 
	{
		// build the property file suffixes from the most general to the most specific locale
		String nl = Locale.getDefault().toString();
		// Example: for the default locale en_US the loop inserts "_en_US.properties" and then
		// "_en.properties" at the front, and the line after the loop puts ".properties" first. The
		// order is therefore base, en, en_US.
		ArrayList<String> variants = new ArrayList<>(4);
		while (true)
		{
			variants.add(0, "_" + nl + ".properties");
			int lastSeparator = nl.lastIndexOf('_');
			if (lastSeparator == -1)
				break;
			nl = nl.substring(0, lastSeparator);
		}
		variants.add(0, ".properties");

		// The resource name is the class path with slashes plus a suffix, such as
		// com/belbelio/debugger/views/events/ChannelsPanel_LS_en.properties.
		String root = ChannelsPanel_LS.class.getName().replace('.', '/');
		ClassLoader loader = ChannelsPanel_LS.class.getClassLoader();
		Properties props = null;

		// each more specific file overrides the ones loaded before it
		for (String extension : variants)
		{
			String variant = root + extension;
			// A null class loader means the class came from the bootstrap loader, so the system
			// loader is used instead.
			InputStream input = loader != null ? loader.getResourceAsStream(variant)
					: ClassLoader.getSystemResourceAsStream(variant);
			// A missing variant file is skipped, so any subset of the files may exist.
			if (input == null)
				continue;
			try
			{
				// Each file becomes a new layer with the previous layers as defaults. If load
				// fails, the earlier files' values are still reachable through this layer.
				props = new Properties(props);
				props.load(input);
			}
			catch (IOException e)
			{
				System.err.println("Error: Unable to load resource bundle: " + variant);
			}
			finally
			{
				try
				{
					input.close();
				}
				catch (IOException e) {}
			}
		}

		// This point is reached with null only when no file was found; all constants then get
		// their warning text.
		if (props == null)
			props = new Properties();

		CLEAR = getLocalizedMessage("CLEAR", props);
		CLEAR_TOOLTIP = getLocalizedMessage("CLEAR_TOOLTIP", props);
		ITM_CHANNELS = getLocalizedMessage("ITM_CHANNELS", props);
		ITM_CHANNEL_ERROR = getLocalizedMessage("ITM_CHANNEL_ERROR", props);
		ITM_INSTRUCTIONS = getLocalizedMessage("ITM_INSTRUCTIONS", props);
		NONE_CHANNELS = getLocalizedMessage("NONE_CHANNELS", props);
		NONE_CHANNEL_ERROR = getLocalizedMessage("NONE_CHANNEL_ERROR", props);
		NONE_INSTRUCTIONS = getLocalizedMessage("NONE_INSTRUCTIONS", props);
		RESET = getLocalizedMessage("RESET", props);
		RESET_TOOLTIP = getLocalizedMessage("RESET_TOOLTIP", props);
		STM_CHANNELS = getLocalizedMessage("STM_CHANNELS", props);
		STM_CHANNEL_ERROR = getLocalizedMessage("STM_CHANNEL_ERROR", props);
		STM_INSTRUCTIONS = getLocalizedMessage("STM_INSTRUCTIONS", props);
	}

	private static final String getLocalizedMessage(String key, Properties properties)
	{
		// getProperty searches the chained default layers before it returns the warning text.
		return properties.getProperty(key,
				"Warning: Missing message for " + key + " in: " + ChannelsPanel_LS.class.getName());
	}
}
