package com.belbelio.debugger.views.symbols.functions;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class FilterAction_LS
{
	static final String FILTER, FILTER_TOOLTIP;
	
	static 
	{
		String bundleName = Locale.getDefault().toString(); 		
		
		// Default bundle name is just ".properties"
		// Language specific bundle names are: "_<language>.properties" 
		// Country specific bundle names are: "_<language>_<country>.properties"
		// eg "_en.properties", "_en_GB.properties"...
		ArrayList<String> entries = new ArrayList<String>(4);
		// For locale "en_GB" this gives "_en.properties", then "_en_GB.properties". Line 227 then
		// puts ".properties" first.
		while(true) {
			// Add to the beginning of the list to ensure the correct order of loading (least specific -> most specific)
			entries.add(0, "_" + bundleName + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$			
			final int pos = bundleName.lastIndexOf('_');
			if (pos == -1) {
				break;
			}
			else {
				// Remove country
				bundleName = bundleName.substring(0, pos);
			}
		}
		entries.add(0, ".properties"); //$NON-NLS-1$
		
		String resourceName = FilterAction_LS.class.getName().replace('.', '/');
		
		// Try and load each bundle in the order (ie default bundle is first and most specific bundle is last)
		final ClassLoader classLoader = FilterAction_LS.class.getClassLoader();		
		Properties properties = null;
		for(String entry : entries) {
			final String variant = resourceName + entry;			
			// A null class loader means the bootstrap loader, so resources are looked up through
			// the system loader instead.
			final InputStream stream = (classLoader != null) ? classLoader.getResourceAsStream(variant) : ClassLoader.getSystemResourceAsStream(variant);			
			if (stream != null) {
				try {					
					// Each bundle's Properties uses the previous one as defaults, so keys in more
					// specific bundles override those in less specific ones.
					properties = new Properties(properties);
					properties.load(stream);
				}
				catch (IOException e) {					
					// The error is reported and loading continues with the remaining bundles.
					System.err.println("Error: Unable to load resource bundle: " + variant); //$NON-NLS-1$					
				}
				finally {
					try {
						stream.close();
					}
					catch (IOException closeException) {
						// Ignore
					}
				}
			}			
		}
		
		// When no bundle was found, every lookup falls back to the warning text.
		if (properties == null) {
			properties = new Properties();
		}

		FILTER = getLocalizedMessage("FILTER", properties); //$NON-NLS-1$		
		FILTER_TOOLTIP = getLocalizedMessage("FILTER_TOOLTIP", properties); //$NON-NLS-1$		
	}
    
    private static final String getLocalizedMessage(String key, Properties properties)
    {
    	// A missing key yields a visible warning naming the key rather than null.
    	return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + FilterAction_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }    
}
