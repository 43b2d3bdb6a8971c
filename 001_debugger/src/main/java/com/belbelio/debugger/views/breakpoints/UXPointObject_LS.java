package com.belbelio.debugger.views.breakpoints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Loads the trace point titles once, when the class is initialised, from properties files beside
 * this class.
 */
class UXPointObject_LS
{
	static final String TRACE_START_POINT_TITLE;
	static final String TRACE_STOP_POINT_TITLE;
	static final String TRACE_TRIGGER_POINT_TITLE;

    static
    {
    	InputStream input;
    	Properties properties;

    	/*
    	 * Note: All resource bundles are located in the same package as this class.
    	 */

		Locale locale = Locale.getDefault();
		properties = null;

		/*
		 * Fetch the list of locales that apply
		 */
		String localeID = locale.toString();
		ArrayList <String> list = new ArrayList <String> (4);
		String extension;
		// Each extension is inserted at the front, so the list runs from least to most specific.
		// Locale en_US gives ".properties", "_en.properties", "_en_US.properties".
		do
		{
			/* for each successively less-specific extension */
			extension = "_" + localeID + ".properties";
			list.add (0, extension);

			int index = localeID.lastIndexOf ('_');
			if (index == -1)
			{
				extension = ".properties";
				list.add (0, extension);
				break;
			}
			localeID = localeID.substring (0, index);

		}
		while (true);

		/*
		 * Load every resource file that applies, more specific ones last
		 */
		String resourceBundle = UXPointObject_LS.class.getName ().replace ('.', '/');
		ClassLoader classLoader = UXPointObject_LS.class.getClassLoader ();

		for (Iterator <String> i = list.iterator (); i.hasNext ();)
		{
			extension = resourceBundle + i.next ();

			// A null class loader means the bootstrap loader, so the system loader is used
			// instead.
			input = (classLoader != null) ?
				classLoader.getResourceAsStream (extension) : ClassLoader.getSystemResourceAsStream (extension);

			if (input != null)
			{
				try
				{
					// Each file wraps the previous set as its defaults, so keys from more specific
					// files override general ones.
					properties = new Properties (properties);
					properties.load (input);
				}
				catch (IOException e)
				{
					// A file that fails to load is reported, and the remaining files are still
					// tried.
					System.err.println ("Error: Unable to load resource bundle: " + extension);
				}
				finally
				{
					try { input.close (); } catch (IOException e) { }
				}
			}
		}

		/*
		 * Allocate properties if only default resource exists
		 */
		if (properties == null)
		{
			// With no file found, every lookup falls through to the warning text.
			properties = new Properties ();
		}

		/*
		 * Ensure property are present or provide warning
		 */
		TRACE_START_POINT_TITLE = getLocalizedMessage ("TRACE_START_POINT_TITLE", properties);
		TRACE_STOP_POINT_TITLE = getLocalizedMessage ("TRACE_STOP_POINT_TITLE", properties);
		TRACE_TRIGGER_POINT_TITLE = getLocalizedMessage ("TRACE_TRIGGER_POINT_TITLE", properties);
    }

	private static final String getLocalizedMessage (String key, Properties properties)
    {
        // A missing key returns a warning string rather than null, so the titles are never null.
        return properties.getProperty (key, "Warning: Missing message for " + key + " in: " + UXPointObject_LS.class.getName ());
    }
}
