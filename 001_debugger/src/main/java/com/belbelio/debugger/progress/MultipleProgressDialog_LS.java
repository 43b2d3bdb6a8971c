package com.belbelio.debugger.progress;

/**
 * Loads four strings from properties files beside this class, with locale fallback. Missing keys
 * resolve to a warning text.
 */
class MultipleProgressDialog_LS
{
	static final String BACKGROUND_CHECKBOX;
	static final String CANCELLED;
	static final String PROGRESS_TITLE;
	static final String RUN_IN_BACKGROUND;

	// Load the message bundle and get the strings by key
	static
	{

		String nl = java.util.Locale.getDefault().toString();
		java.util.ArrayList candidates = new java.util.ArrayList(4);

		// Decompose this locale into the resource bundles to search
		while (true)
		{
			// For locale "en_GB" the list becomes ".properties", "_en.properties",
			// "_en_GB.properties", from most general to most specific.
			candidates.add(0, "_" + nl + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$

			int i = nl.lastIndexOf('_');
			if (i == -1)
				break;
			nl = nl.substring(0, i);
		}
		candidates.add(0, ".properties"); //$NON-NLS-1$

		java.util.Properties current = null;
		String basename = MultipleProgressDialog_LS.class.getName().replace('.', '/');
		ClassLoader loader = MultipleProgressDialog_LS.class.getClassLoader();

		// Load from most general to most specific; each set falls back
		// to the one loaded before it.
		for (java.util.Iterator i = candidates.iterator(); i.hasNext();)
		{
			String name = basename + (String) i.next();
			java.io.InputStream input = null;

			if (loader != null)
				input = loader.getResourceAsStream(name);
			else
				input = ClassLoader.getSystemResourceAsStream(name);

			if (input != null)
			{
				try
				{

					// A Properties object with defaults looks up missing keys in the set loaded
					// before it, so specific files override general ones key by key.
					current = new java.util.Properties(current); // Chain to the set
																		// just loaded
					current.load(input);

				}
				catch (java.io.IOException ioe)
				{
					// The new set stays in the chain even when loading fails, so later files still
					// chain onto it.
					System.err.println("Error: Unable to load resource bundle: " + name); //$NON-NLS-1$
				}
				finally
				{
					try
					{
						input.close();
					}
					catch (java.io.IOException e)
					{
					}
				}
			}
		}

		// With no file found, every key gives the warning text.
		if (current == null)
			current = new java.util.Properties();

		BACKGROUND_CHECKBOX = getLocalizedMessage("BACKGROUND_CHECKBOX", current); //$NON-NLS-1$
		CANCELLED = getLocalizedMessage("CANCELLED", current); //$NON-NLS-1$
		PROGRESS_TITLE = getLocalizedMessage("PROGRESS_TITLE", current); //$NON-NLS-1$
		RUN_IN_BACKGROUND = getLocalizedMessage("RUN_IN_BACKGROUND", current); //$NON-NLS-1$
	}

	// Return a warning text if the key is missing from the properties
	private static final String getLocalizedMessage(String key, java.util.Properties properties)
	{
		// Never returns null, so callers can pass the result straight to setText.
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + MultipleProgressDialog_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
