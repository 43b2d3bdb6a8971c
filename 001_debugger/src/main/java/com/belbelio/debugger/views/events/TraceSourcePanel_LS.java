/*
 * Loads the localized strings for the trace source panel once, when the class is initialized.
 * Property files next to the class are read from the most general name to the most locale-specific
 * one, each layered over the previous. Every constant is then looked up, with a warning text as
 * fallback.
 */
package com.belbelio.debugger.views.events;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class TraceSourcePanel_LS
{

	/* properties */

	static final String CHAR_WIDTH;
	static final String CHAR_WIDTH_ERROR;
	static final String CHAR_WIDTH_MAXIMUM_EXCEEDED;
	static final String CHAR_WIDTH_MINIMUM_EXCEEDED;
	static final String CHAR_WIDTH_TOOLTIP;
	static final String FILE_EMPTY;
	static final String FILE_NOT_FOUND;
	static final String IMPORT_FROM_FILE;
	static final String NO_TRACE_SOURCES;
	static final String PAGE_SIZE;
	static final String PAGE_SIZE_ERROR;
	static final String PAGE_SIZE_MAXIMUM_EXCEEDED;
	static final String PAGE_SIZE_MINIMUM_EXCEEDED;
	static final String PAGE_SIZE_TOOLTIP;
	static final String TRACE_SOURCE_TEXT;
	static final String TRACE_SOURCE_TOOLTIP;

	static
	{
		// Builds resource suffixes by trimming the locale name at each underscore; for de_CH the
		// list ends as .properties, _de.properties, _de_CH.properties.
		String nl = Locale.getDefault().toString();

		ArrayList<String> variants = new ArrayList<>(4);
		while (true)
		{
			variants.add(0, "_" + nl + ".properties");
			int index = nl.lastIndexOf('_');
			if (index == -1) break;
			nl = nl.substring(0, index);
		}
		variants.add(0, ".properties");

		// Resource path of this class, e.g.
		// com/belbelio/debugger/views/events/TraceSourcePanel_LS; a null class loader means the
		// system loader is asked instead.
		String name = TraceSourcePanel_LS.class.getName().replace('.', '/');
		ClassLoader classLoader = TraceSourcePanel_LS.class.getClassLoader();
		Properties bundle = null;
		for (String nlchar : variants)
		{
			String variant = name + nlchar;
			InputStream stream = classLoader != null ? classLoader.getResourceAsStream(variant) :
				ClassLoader.getSystemResourceAsStream(variant);
			// Variants with no matching file are skipped silently.
			if (stream == null) continue;
			try
			{
				// The previous bundle becomes the defaults of the new one, so keys in a more
				// specific file override the general ones and absent keys fall through.
				bundle = new Properties(bundle);
				bundle.load(stream);
			}
			catch (IOException ex)
			{
				// A failed read is reported, and loading goes on with the next variant.
				System.err.println("Error: Unable to load resource bundle: " + variant);
			}
			finally
			{
				try { stream.close(); } catch (IOException ex) {}
			}
		}

		// With no file found at all, every constant gets its warning text.
		if (bundle == null) bundle = new Properties();

		CHAR_WIDTH = getLocalizedMessage("CHAR_WIDTH", bundle);
		CHAR_WIDTH_ERROR = getLocalizedMessage("CHAR_WIDTH_ERROR", bundle);
		CHAR_WIDTH_MAXIMUM_EXCEEDED = getLocalizedMessage("CHAR_WIDTH_MAXIMUM_EXCEEDED", bundle);
		CHAR_WIDTH_MINIMUM_EXCEEDED = getLocalizedMessage("CHAR_WIDTH_MINIMUM_EXCEEDED", bundle);
		CHAR_WIDTH_TOOLTIP = getLocalizedMessage("CHAR_WIDTH_TOOLTIP", bundle);
		FILE_EMPTY = getLocalizedMessage("FILE_EMPTY", bundle);
		FILE_NOT_FOUND = getLocalizedMessage("FILE_NOT_FOUND", bundle);
		IMPORT_FROM_FILE = getLocalizedMessage("IMPORT_FROM_FILE", bundle);
		NO_TRACE_SOURCES = getLocalizedMessage("NO_TRACE_SOURCES", bundle);
		PAGE_SIZE = getLocalizedMessage("PAGE_SIZE", bundle);
		PAGE_SIZE_ERROR = getLocalizedMessage("PAGE_SIZE_ERROR", bundle);
		PAGE_SIZE_MAXIMUM_EXCEEDED = getLocalizedMessage("PAGE_SIZE_MAXIMUM_EXCEEDED", bundle);
		PAGE_SIZE_MINIMUM_EXCEEDED = getLocalizedMessage("PAGE_SIZE_MINIMUM_EXCEEDED", bundle);
		PAGE_SIZE_TOOLTIP = getLocalizedMessage("PAGE_SIZE_TOOLTIP", bundle);
		TRACE_SOURCE_TEXT = getLocalizedMessage("TRACE_SOURCE_TEXT", bundle);
		TRACE_SOURCE_TOOLTIP = getLocalizedMessage("TRACE_SOURCE_TOOLTIP", bundle);
	}

	/**
	 * Looks the id up in the layered bundle; a missing key yields a warning naming the key and
	 * this class instead of null.
	 */
	private static final String getLocalizedMessage(String id, Properties bundle)
	{
		return bundle.getProperty(id, "Warning: Missing message for " + id +
			" in: " + TraceSourcePanel_LS.class.getName());
	}

}
