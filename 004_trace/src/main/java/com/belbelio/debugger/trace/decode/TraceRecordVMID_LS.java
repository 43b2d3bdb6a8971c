/*
 * Builds RECORD_TYPE_TITLE for VMID records during class initialization from properties resources
 * stored beside this class and picked by the default locale. A key absent from every loaded file
 * yields a warning string naming the key and the class.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

/**
 * Localized strings for VMID records.
 */
class TraceRecordVMID_LS {

    // The name of the VMID record type.
    @SuppressWarnings("nls")
	static final String RECORD_TYPE_TITLE;
        
    static {
    	// Use locale to pick set of resources.
    	String locale = Locale.getDefault().toString();
    	// Use a list to hold the properties files.
    	ArrayList<String> list = new ArrayList<String>(4);
    	// Builds the suffix list by stripping trailing "_" parts, so "de_DE" becomes
    	// ".properties", "_de.properties", "_de_DE.properties", in that order.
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
    	String name = TraceRecordVMID_LS.class.getName().replace('.', '/');
    	ClassLoader cl = TraceRecordVMID_LS.class.getClassLoader();
    	for (Iterator<String> it = list.iterator(); it.hasNext(); ) {
    		String variant = name + it.next();
    		// A null class loader means the bootstrap loader, so the lookup falls back to the
    		// system loader.
    		InputStream in = cl != null ? cl.getResourceAsStream(variant) : ClassLoader.getSystemResourceAsStream(variant);
    		if (in != null) {
    			try {
    				// Later, more specific files sit on top, with earlier ones as defaults
    				// consulted for keys they lack.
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
    	
    	if (properties == null) {
    		properties = new Properties();
    	}
    	
    	RECORD_TYPE_TITLE = getLocalizedMessage("RECORD_TYPE_TITLE", properties);
    }

    private static final String getLocalizedMessage(String key, Properties properties) {
		return properties.getProperty(key, "Warning: Missing message for " + key + " in: " + TraceRecordVMID_LS.class.getName());
    }  

}
