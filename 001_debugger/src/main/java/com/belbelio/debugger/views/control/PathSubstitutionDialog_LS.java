/*
 * Loads the display strings for the path substitution dialog once, when the class is first
 * initialized, and exposes them as static final String fields. The static block builds a list of
 * properties resource names ordered from least to most specific locale. It loads each name that
 * exists on the class path as a chained Properties layer, then copies every key into its field.
 * After class initialization, reading a field never touches a resource again.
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

class PathSubstitutionDialog_LS
{
	/**
	 * Looks the key up through the whole chain of default layers. If no layer holds it, returns a
	 * warning text that names the key and this class instead of null, so a missing entry shows up
	 * in the UI rather than failing.
	 */
	private static final String getLocalizedMessage(String key, Properties properties)
	{
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: "+PathSubstitutionDialog_LS.class.getName());
	}

	static
	{
		// Collect locales

		{
			String locale = Locale.getDefault().toString();
			ArrayList<String> resource_names = new ArrayList<String>(4);
			while (true)
			{
				// Inserting at index 0 puts shorter locale names ahead of longer ones. For a
				// default locale of de_DE the loop adds _de_DE.properties, cuts the locale to de,
				// adds _de.properties in front of it, then stops because no underscore remains.
				resource_names.add(0, "_" + locale + ".properties");

				int index = locale.lastIndexOf('_');
				if (index == -1)
					break;
				locale = locale.substring(0, index);
			}
			// The base file goes first, so for de_DE the final order is .properties,
			// _de.properties, _de_DE.properties.
			resource_names.add(0, ".properties");

			// Load properties, using ClassLoader.getResourceAsStream

			String baseName = PathSubstitutionDialog_LS.class.getName().replace('.', '/');
			// getClassLoader returns null for classes loaded by the bootstrap loader, which is why
			// the lookup below falls back to the system class loader.
			ClassLoader loader = PathSubstitutionDialog_LS.class.getClassLoader();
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
						// Each file found becomes a new layer whose defaults are all earlier
						// layers. A more specific locale file therefore overrides only the keys it
						// defines and inherits the rest. Names with no resource add no layer.
						properties = new Properties(properties);
						properties.load(is);
					}
					catch (IOException e)
					{
						// The file that failed is reported, and the loop goes on with the
						// remaining names.
						System.err.println("Error: Unable to load resource bundle: " + name);
					}
					finally
					{
						try
						{
							// Errors on close are swallowed, because the contents have already
							// been read or already reported.
							is.close();
						}
						catch (IOException e)
						{

						}
					}
				}
			}
			// When no resource was found at all, an empty set makes every field below take the
			// warning text.
			if (properties == null)
				properties = new Properties();

			// Load properties into static fields

			DUPLICATE = getLocalizedMessage("DUPLICATE",  properties);
			// Each key matches its field name. A new string therefore needs a field, an assignment
			// here and an entry in the properties files, or it will show the warning text.
			EXCEPTION_MESSAGE = getLocalizedMessage("EXCEPTION_MESSAGE",  properties);
			EXCEPTION_TITLE = getLocalizedMessage("EXCEPTION_TITLE",  properties);
			HOST_PATH_MISSING = getLocalizedMessage("HOST_PATH_MISSING",  properties);
			HOST_PATH_NOT_FOUND = getLocalizedMessage("HOST_PATH_NOT_FOUND",  properties);
			IMAGE_PATH_MISSING = getLocalizedMessage("IMAGE_PATH_MISSING",  properties);
			IMAGE_PATH_NOT_FOUND = getLocalizedMessage("IMAGE_PATH_NOT_FOUND",  properties);
			NO_CONNECTION_MESSAGE = getLocalizedMessage("NO_CONNECTION_MESSAGE",  properties);
			NO_CONNECTION_TITLE = getLocalizedMessage("NO_CONNECTION_TITLE",  properties);
			PATH_SUBSTITUTION_BUTTON_ADD_TOOLTIP = getLocalizedMessage("PATH_SUBSTITUTION_BUTTON_ADD_TOOLTIP",  properties);
			PATH_SUBSTITUTION_BUTTON_DOWN_TOOLTIP = getLocalizedMessage("PATH_SUBSTITUTION_BUTTON_DOWN_TOOLTIP",  properties);
			PATH_SUBSTITUTION_BUTTON_DUPLICATE_TOOLTIP = getLocalizedMessage("PATH_SUBSTITUTION_BUTTON_DUPLICATE_TOOLTIP",  properties);
			PATH_SUBSTITUTION_BUTTON_EDIT = getLocalizedMessage("PATH_SUBSTITUTION_BUTTON_EDIT",  properties);
			PATH_SUBSTITUTION_BUTTON_EDIT_TOOLTIP = getLocalizedMessage("PATH_SUBSTITUTION_BUTTON_EDIT_TOOLTIP",  properties);
			PATH_SUBSTITUTION_BUTTON_REMOVE_TOOLTIP = getLocalizedMessage("PATH_SUBSTITUTION_BUTTON_REMOVE_TOOLTIP",  properties);
			PATH_SUBSTITUTION_BUTTON_UP_TOOLTIP = getLocalizedMessage("PATH_SUBSTITUTION_BUTTON_UP_TOOLTIP",  properties);
			PATH_SUBSTITUTION_DESCRIPTION = getLocalizedMessage("PATH_SUBSTITUTION_DESCRIPTION",  properties);
			PATH_SUBSTITUTION_HEADER = getLocalizedMessage("PATH_SUBSTITUTION_HEADER",  properties);
			PATH_SUBSTITUTION_LEFT_COLUMN = getLocalizedMessage("PATH_SUBSTITUTION_LEFT_COLUMN",  properties);
			PATH_SUBSTITUTION_LEFT_COLUMN_TOOLTIP = getLocalizedMessage("PATH_SUBSTITUTION_LEFT_COLUMN_TOOLTIP",  properties);
			PATH_SUBSTITUTION_RIGHT_COLUMN = getLocalizedMessage("PATH_SUBSTITUTION_RIGHT_COLUMN",  properties);
			PATH_SUBSTITUTION_RIGHT_COLUMN_TOOLTIP = getLocalizedMessage("PATH_SUBSTITUTION_RIGHT_COLUMN_TOOLTIP",  properties);
			PATH_SUBSTITUTION_TITLE = getLocalizedMessage("PATH_SUBSTITUTION_TITLE",  properties);
		}
	}

	// Localized strings accessible as static fields

	static final String DUPLICATE;
	/**
	 * Each of these blank finals is assigned exactly once in the static block above. Java accepts
	 * that block appearing before the declarations because it assigns the fields by simple name.
	 */
	static final String EXCEPTION_MESSAGE;
	static final String EXCEPTION_TITLE;
	static final String HOST_PATH_MISSING;
	static final String HOST_PATH_NOT_FOUND;
	static final String IMAGE_PATH_MISSING;
	static final String IMAGE_PATH_NOT_FOUND;
	static final String NO_CONNECTION_MESSAGE;
	static final String NO_CONNECTION_TITLE;
	static final String PATH_SUBSTITUTION_BUTTON_ADD_TOOLTIP;
	static final String PATH_SUBSTITUTION_BUTTON_DOWN_TOOLTIP;
	static final String PATH_SUBSTITUTION_BUTTON_DUPLICATE_TOOLTIP;
	static final String PATH_SUBSTITUTION_BUTTON_EDIT;
	static final String PATH_SUBSTITUTION_BUTTON_EDIT_TOOLTIP;
	static final String PATH_SUBSTITUTION_BUTTON_REMOVE_TOOLTIP;
	static final String PATH_SUBSTITUTION_BUTTON_UP_TOOLTIP;
	static final String PATH_SUBSTITUTION_DESCRIPTION;
	static final String PATH_SUBSTITUTION_HEADER;
	static final String PATH_SUBSTITUTION_LEFT_COLUMN;
	static final String PATH_SUBSTITUTION_LEFT_COLUMN_TOOLTIP;
	static final String PATH_SUBSTITUTION_RIGHT_COLUMN;
	static final String PATH_SUBSTITUTION_RIGHT_COLUMN_TOOLTIP;
	static final String PATH_SUBSTITUTION_TITLE;
}
