/*
 * Resolves the trigger record strings once, at class initialization. The default locale becomes a
 * list of properties file suffixes, and each matching resource beside this class is layered into a
 * Properties chain. Each key is then read from that chain, with a warning text as the fallback.
 * Changing the default locale later does not alter the strings.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Localized strings for Trigger Message records.
 */
class TraceRecordTrigger_LS {

    // The name of the trigger record type.
    @SuppressWarnings("nls")
	static final String RECORD_TYPE_TITLE;
    
    // The trigger title.
    @SuppressWarnings("nls")
    static final String TRIGGER;
    
    // The Trigger tooltip.
    @SuppressWarnings("nls")
	static final String TRIGGER_TOOLTIP;
    
    static {
    	// Use locale to pick set of resources.
    	String locale = Locale.getDefault().toString();
    	// Use a list to hold the properties files.
    	ArrayList<String> list = new ArrayList<String>(4);
    	// Each pass puts the current locale at the front and drops its last "_" part, so "en_US"
    	// gives ".properties", "_en.properties", "_en_US.properties", most general first.
    	while (true) {
    		list.add(0, "_" + locale + ".properties");
    		int pos = locale.lastIndexOf('_');
    		if (pos == -1)  {
    			list.add(0, ".properties");
    			break;
    		}
    		locale = locale.substring(0, pos);
    	}
    	
    	Properties properties = null;
    	String name = TraceRecordTrigger_LS.class.getName().replace('.', '/');
    	ClassLoader cl = TraceRecordTrigger_LS.class.getClassLoader();
    	for (Iterator<String> it = list.iterator(); it.hasNext(); ) {
    		String variant = name + it.next();
    		InputStream in = cl != null ? cl.getResourceAsStream(variant) : ClassLoader.getSystemResourceAsStream(variant);
    		if (in != null) {
    			try {
    				// Wrapping the previous layer as defaults lets a more specific file override
    				// only the keys it defines.
    				properties = new Properties(properties);
    				properties.load(in);
    			} catch (IOException e) {
    				System.err.println("Error: Unable to load resource bundle: " + variant);
    			} finally {
    				try {
    					in.close();
    				} catch (IOException e) {
    					// Ignore.
    				}
    			}
    		}
    	}
    	
    	// When no file is found, an empty set makes each key fall back to its warning text.
    	if (properties == null) {
    		properties = new Properties();
    	}
    	
    	RECORD_TYPE_TITLE = getLocalizedMessage("RECORD_TYPE_TITLE", properties);
    	TRIGGER = getLocalizedMessage("TRIGGER", properties);
		TRIGGER_TOOLTIP = getLocalizedMessage("TRIGGER_TOOLTIP", properties);
    }

    private static final String getLocalizedMessage(String key, Properties properties) {
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceRecordTrigger_LS.class.getName());
    }  

}
