/*
 * Resolves the label for the semihosting write action once, during class initialization, from
 * locale-specific properties files next to this class. Missing files or keys degrade to a warning
 * string instead of failing.
 */
package com.belbelio.debugger.views.control.actions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class SemihostingWriteViewAction_LS
{
	static final String SEMIHOST_WRITE_FORWARD;

	static
	{
		String baseName = SemihostingWriteViewAction_LS.class.getName();
		Locale locale = Locale.getDefault();
		String variant = locale.toString();

		// For locale fr_CA the list becomes [".properties", "_fr.properties",
		// "_fr_CA.properties"], because each new suffix is inserted at index 0 while the variant
		// is trimmed at its last underscore.
		ArrayList<String> names = new ArrayList<String>(4);
		for (;;)
		{
			names.add(0, "_" + variant + ".properties");
			int pos = variant.lastIndexOf('_');
			if (pos == -1)
			{
				break;
			}
			variant = variant.substring(0, pos);
		}
		names.add(0, ".properties");
		baseName = baseName.replace('.','/');
		ClassLoader cl = SemihostingWriteViewAction_LS.class.getClassLoader();
		Properties properties = null;
		for (String suffix : names)
		{
			String name = baseName + suffix;

			InputStream inStream;
			// The system class loader is used when this class reports a null loader, which happens
			// for classes on the bootstrap path.
			if (cl != null)
			{
				inStream = cl.getResourceAsStream(name);
			}
			else
			{
				inStream = ClassLoader.getSystemResourceAsStream(name);
			}

			if (inStream != null)
			{
				try {
					// Chaining each loaded file over the previous one makes lookups try the most
					// specific locale first. A file that fails to load still leaves the chain
					// built so far in place.
					properties = new Properties(properties);
					properties.load(inStream);
				}
				catch (IOException e)
				{
					System.err.println("Error: Unable to load resource bundle: " + name);
				}
				finally {
					try {
						inStream.close();
					}
					catch (IOException e) {}
				}
			}
		}

		// Just in case there are no resources
		if (properties == null)
		{
			properties = new Properties();
		}

		// With no matching key in any file, the lookup returns a warning naming the key and this
		// class, so the field always holds text.
		SEMIHOST_WRITE_FORWARD = getLocalizedMessage("SEMIHOST_WRITE_FORWARD", properties);
	}

	private static final String getLocalizedMessage(String key, Properties properties)
	{
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + SemihostingWriteViewAction_LS.class.getName());
	}

}
