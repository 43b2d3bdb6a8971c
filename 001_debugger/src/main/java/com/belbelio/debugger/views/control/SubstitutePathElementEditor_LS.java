/*
 * Supplies the localized texts for the substitute path element editor, reading them on first use
 * of the class. A base properties file is loaded first, then progressively more specific files for
 * the default locale are layered over it. Each key is then copied into a static final field. Keys
 * absent from every layer resolve to a visible warning string rather than null.
 */
package com.belbelio.debugger.views.control;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

// **********************************************************************************
// Localized Strings
// **********************************************************************************

class SubstitutePathElementEditor_LS
{
	private static final String getLocalizedMessage(String key, Properties properties)
	{
		// Missing keys yield a warning that names the key and this class, so gaps in a translation
		// are visible on screen.
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: "+SubstitutePathElementEditor_LS.class.getName());
	}

	static
	{
		// Collect locales

		{
			String locale = Locale.getDefault().toString();
			ArrayList<String> resource_names = new ArrayList<String>(4);
			while (true)
			{
				// For fr_CA this produces _fr.properties followed by _fr_CA.properties. The base
				// name is then prepended after the loop.
				resource_names.add(0, "_" + locale + ".properties");

				int index = locale.lastIndexOf('_');
				if (index == -1)
					break;
				locale = locale.substring(0, index);
			}
			resource_names.add(0, ".properties");

			// Load properties, using ClassLoader.getResourceAsStream

			String baseName = SubstitutePathElementEditor_LS.class.getName().replace('.', '/');
			// A null loader means the bootstrap loader, so the system class loader is used for the
			// lookup instead.
			ClassLoader loader = SubstitutePathElementEditor_LS.class.getClassLoader();
			Properties properties = null;
			for (String resource_name : resource_names)
			{
				String name = baseName + resource_name;
				InputStream is;
				if (loader != null)
				    is = loader.getResourceAsStream(name);
				else
				    is = ClassLoader.getSystemResourceAsStream(name);

				if (is != null)
				{
					try
					{
						// The previous layer becomes the defaults of the new one, letting the more
						// specific file win only for the keys it contains.
						properties = new Properties(properties);
						properties.load(is);
					}
					catch (IOException e)
					{
						// A read failure is only reported, and the remaining resource names are
						// still tried.
						System.err.println("Error: Unable to load resource bundle: " + name);
					}
					finally
					{
						try
						{
							// A failure while closing is ignored, since the load has already
							// finished or been reported.
							is.close();
						}
						catch (IOException e)
						{

						}
					}
				}
			}
			// Without any resource every lookup misses, so each field gets the warning text.
			if (properties == null)
				properties = new Properties();

			// Load properties into static fields

			BROWSE_FILESYSTEM_MESSAGE = getLocalizedMessage("BROWSE_FILESYSTEM_MESSAGE",  properties);
			// Field names equal their keys. Adding a string needs a field, a line here and an
			// entry in the properties files.
			BROWSE_FILESYSTEM_TITLE = getLocalizedMessage("BROWSE_FILESYSTEM_TITLE",  properties);
			BROWSE_WORKSPACE_MESSAGE = getLocalizedMessage("BROWSE_WORKSPACE_MESSAGE",  properties);
			BROWSE_WORKSPACE_TITLE = getLocalizedMessage("BROWSE_WORKSPACE_TITLE",  properties);
			DESCRIPTION = getLocalizedMessage("DESCRIPTION",  properties);
			FILESYSTEM = getLocalizedMessage("FILESYSTEM",  properties);
			FILESYSTEM_TOOLTIP = getLocalizedMessage("FILESYSTEM_TOOLTIP",  properties);
			HEADER = getLocalizedMessage("HEADER",  properties);
			HOST_PATH = getLocalizedMessage("HOST_PATH",  properties);
			HOST_PATH_NOT_FOUND = getLocalizedMessage("HOST_PATH_NOT_FOUND",  properties);
			IMAGE_PATH = getLocalizedMessage("IMAGE_PATH",  properties);
			IMAGE_PATH_NOT_FOUND = getLocalizedMessage("IMAGE_PATH_NOT_FOUND",  properties);
			NO_FILES = getLocalizedMessage("NO_FILES",  properties);
			SELECT = getLocalizedMessage("SELECT",  properties);
			SELECT_IMAGE_PATH_MESSAGE = getLocalizedMessage("SELECT_IMAGE_PATH_MESSAGE",  properties);
			SELECT_IMAGE_PATH_TITLE = getLocalizedMessage("SELECT_IMAGE_PATH_TITLE",  properties);
			SELECT_TOOLTIP = getLocalizedMessage("SELECT_TOOLTIP",  properties);
			TITLE = getLocalizedMessage("TITLE",  properties);
			WORKSPACE = getLocalizedMessage("WORKSPACE",  properties);
			WORKSPACE_TOOLTIP = getLocalizedMessage("WORKSPACE_TOOLTIP",  properties);
		}
	}

	// Localized strings accessible as static fields

	static final String BROWSE_FILESYSTEM_MESSAGE;
	/**
	 * All of these fields are set once by the static block above, before any other code can read
	 * them.
	 */
	static final String BROWSE_FILESYSTEM_TITLE;
	static final String BROWSE_WORKSPACE_MESSAGE;
	static final String BROWSE_WORKSPACE_TITLE;
	static final String DESCRIPTION;
	static final String FILESYSTEM;
	static final String FILESYSTEM_TOOLTIP;
	static final String HEADER;
	static final String HOST_PATH;
	static final String HOST_PATH_NOT_FOUND;
	static final String IMAGE_PATH;
	static final String IMAGE_PATH_NOT_FOUND;
	static final String NO_FILES;
	static final String SELECT;
	static final String SELECT_IMAGE_PATH_MESSAGE;
	static final String SELECT_IMAGE_PATH_TITLE;
	static final String SELECT_TOOLTIP;
	static final String TITLE;
	static final String WORKSPACE;
	static final String WORKSPACE_TOOLTIP;
}
