/*
 * Loads the header canvas's column titles once, at class initialization, from properties files
 * next to the class. The base file is read first, then locale files from least to most specific,
 * each chained onto the last as its defaults, so more specific files override per key. Keys that
 * are still missing get a warning string, so the headers always have text to draw.
 */
package com.belbelio.debugger.views.disassembly;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

class DisassemblyHeaderCanvas_LS
{
    private static final String BUNDLE_NAME = DisassemblyHeaderCanvas_LS.class.getName().replace('.', '/');
    
    static final String ADDRESS;
	static final String DISASSEMBLY;
	static final String INFO;
	static final String OPCODE;

    static
    {
    	// load message values from bundle file
    	
    	Properties properties = null;
    	    	    
    	String language = Locale.getDefault().toString();
    	
    	List<String> bundleList = new ArrayList<String>(4);
    	// Each pass adds the current locale string at the front and trims its last "_" part; for
    	// fr_CA the final order is .properties, _fr.properties, _fr_CA.properties.
    	while (true)
    	{
    		bundleList.add(0, "_" + language + ".properties"); 
    		int lastSeparator =language.lastIndexOf('_');
    		if (lastSeparator == -1)
    		{
    			break;
    		}
    		else
    		{
    			language = language.substring(0, lastSeparator);
    		}
    	}
    	bundleList.add(0, ".properties");  //$NON-NLS-1$
    	
    	ClassLoader loader = DisassemblyHeaderCanvas_LS.class.getClassLoader(); 

    	for (Iterator<String> i = bundleList.iterator(); i.hasNext(); )
    	{
    		String bundleName = BUNDLE_NAME + i.next();
    		// Without a class loader, as for bootstrap-loaded classes, the system loader is asked
    		// instead.
    		InputStream bundleStream = loader != null ? 
    				loader.getResourceAsStream(bundleName) : ClassLoader.getSystemResourceAsStream(bundleName);
    		if (bundleStream != null)
    		{
    			try
    			{
    				// The new Properties is installed before loading, so a failed load still keeps
    				// the earlier files as defaults.
    				properties = new Properties(properties);
    				properties.load(bundleStream);
    			} 
    			catch (IOException ioe)
    			{
    				System.err.println("Error: Unable to load resource bundle: " + bundleName); //$NON-NLS-1$
    			}
    			finally
    			{
    	            try
    	            {
    	                bundleStream.close();
    	            }
    	            catch (IOException ignored)
    	            {
    	                // ignore
    	            }
    			}
    		}
    	}    	
    	
    	// If no file was found, empty properties are used, so every title becomes the warning
    	// text.
    	if (properties == null)
    	{
    		properties = new Properties();
    	}
    	
    	// initialize the values from the properties object
    	
		ADDRESS = getLocalizedMessage("ADDRESS", properties);
		DISASSEMBLY = getLocalizedMessage("DISASSEMBLY", properties);
		INFO = getLocalizedMessage("INFO", properties);
		OPCODE = getLocalizedMessage("OPCODE", properties);
    }
    
    private static final String getLocalizedMessage(String key, Properties properties)
    {
    	return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + DisassemblyHeaderCanvas_LS.class.getName());
    }
}
