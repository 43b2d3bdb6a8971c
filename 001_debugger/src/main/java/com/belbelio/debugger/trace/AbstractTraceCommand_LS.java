/*
 * Loads localized message strings once, during class initialization, from properties resources
 * named after this class, and exposes them as constants. Locale-specific files are layered over
 * the base file, so each key comes from the most specific file that defines it.
 */
package com.belbelio.debugger.trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class AbstractTraceCommand_LS {
    static final String CANNOT_ACCESS_TARGET_MEMORY;
    static final String NO_AARCH64;

	static {
	    String nl = Locale.getDefault().toString();
	    ArrayList<String> filenames = new ArrayList<String>(4);
	    
	    // Builds the file suffixes from general to specific. For locale en_US the steps add
	    // "_en_US.properties", then "_en.properties" in front of it, then ".properties" at the
	    // front.
	    while ( true ) {
	        String ext = "_" + nl + ".properties";
	        filenames.add(0, ext);
	        
	        int index = nl.lastIndexOf('_');
	        
	        if ( index == -1 )
	        {
	            filenames.add(0, ".properties");
	            break;
	        }
	        nl = nl.substring(0,index);
	    }
	    
	    Properties localizationTable = null;
        String suffix = AbstractTraceCommand_LS.class.getName();
        // The resource path comes from the class name, for example
        // com/belbelio/debugger/trace/AbstractTraceCommand_LS_en.properties.
        String slashd = suffix.replace('.', '/');
        
        ClassLoader cl = AbstractTraceCommand_LS.class.getClassLoader();
        
        for (String filename : filenames) {
            
            String name = slashd + filename;
            
            InputStream stream = null;
            if ( cl != null )
                stream = cl.getResourceAsStream(name);
            else
                stream = ClassLoader.getSystemResourceAsStream(name);
            
            if ( stream != null ) {
                try {
                    Properties oldTable = localizationTable;
                    // Each file loaded becomes a new table whose defaults are the previous one, so
                    // a more specific file's entries override the general ones, and keys it lacks
                    // fall through.
                    localizationTable = new Properties(oldTable);
                    localizationTable.load(stream);
                }
                catch (IOException ex) {
                    System.err.println("Error: Unable to load resource bundle: " + name);
                }
                finally {
                    try {
                        stream.close();
                    }
                    catch (IOException e) {
                    }
                }
            }
        }
        
        // If no file was found, an empty table makes every lookup fall back to the warning text.
        if ( localizationTable == null )
        {
            localizationTable = new Properties();
        }

        CANNOT_ACCESS_TARGET_MEMORY = getLocalizedMessage("CANNOT_ACCESS_TARGET_MEMORY", localizationTable);
        NO_AARCH64 = getLocalizedMessage("NO_AARCH64", localizationTable);
	}

    private static final String getLocalizedMessage(String key, Properties localizationTable) { 
        String msg = localizationTable.getProperty(key);
        // A missing key yields a warning naming the key and this class rather than null.
        if ( msg == null ) {
            String root = "Warning: Missing message for " + key + " in: ";
            String suffix = AbstractTraceCommand_LS.class.getName();
            msg = root + suffix;
        }
        return msg;
    } 
}
