/*
 * Resolves a fixed set of localized display strings for trace instruction records once, when the
 * class is initialized. The static block builds a list of properties resource names from the
 * default locale, loads whichever exist through the class loader into a chain of Properties
 * objects, and then fills each constant by key lookup. Each newly loaded file takes the previous
 * Properties as its defaults, so a more specific locale overrides a more general one, which in
 * turn overrides the base file.
 */
package com.belbelio.debugger.trace.decode;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Every constant is final and set only in the static block below, so the values cannot change
 * after class initialization.
 */
class TraceInstructionRecord_LS {

	static final String BRANCH_TO_FUNCTION_TITLE;
	static final String BUFFER_OVERFLOW;
	static final String CANCELED;
	static final String CORRUPTION;
	static final String DEBUG;
	static final String EXCEPTION;
	static final String FIFO_OVERRUN;
	static final String INLINED;
	static final String INTERNAL_BRANCH_BACKWARD_TITLE;
	static final String INTERNAL_BRANCH_FORWARD_TITLE;
	static final String MISPREDICTED;
	static final String NOT_TAKEN;
	static final String RECORD_TYPE_TITLE;
	static final String RECORD_TYPE_TITLE2;
	static final String SECURE_STATE;
	static final String SEMIHOST;
	static final String TRACE_OVERRUN;
	static final String TRACING_ENABLED;

	/*
	 * Load all of the resource bundles for the current locale and its
	 * parents, in this order: default, then from the most general to the
	 * most specific locale.
	 * Load in the appropriate message strings.
	 */
	static {
		
		String lCharSet;
		int index;
		String lName;
		InputStream lPropertiesStream;
		String lResourceBundleName;
		ClassLoader lClassLoader;
		Properties lProperties;
		ArrayList<String> lResourceFiles;
			
		// The locale's string form, for example "en_US", is shortened at each underscore to
		// produce the chain of suffixes.
		lCharSet = Locale.getDefault().toString();
			
		lResourceFiles = new ArrayList<String>(4);
			
		for (;;) {
			lName = "_" + lCharSet + ".properties";
			// Inserting at index 0 reverses the order, so the general suffix ends up first:
			// "en_US" gives "_en_US.properties", then "_en.properties" in front of it.
			lResourceFiles.add(0, lName);
			index = lCharSet.lastIndexOf('_');
			if (index == -1)
				break;
			lCharSet = lCharSet.substring(0, index);
		}
		// The suffix with no locale goes at the very front, giving for "en_US" the load order
		// ".properties", "_en.properties", "_en_US.properties".
		lResourceFiles.add(0, ".properties");

		// Turns the class name into a resource path, so the files are looked up beside this class,
		// for example ".../decode/TraceInstructionRecord_LS_en.properties".
		lResourceBundleName = TraceInstructionRecord_LS.class.getName().replace('.', '/');
		lClassLoader = TraceInstructionRecord_LS.class.getClassLoader();
	
		lProperties = null;
		
		for (String resourceFile : lResourceFiles) {
			String lResourceFileName = lResourceBundleName + resourceFile;
			
			// A null class loader means the class came from the bootstrap loader, so the system
			// loader is used instead.
			if (lClassLoader != null) {
				lPropertiesStream = lClassLoader.getResourceAsStream(lResourceFileName);
			} else {
				lPropertiesStream = ClassLoader.getSystemResourceAsStream(lResourceFileName);
			}			 
			if (lPropertiesStream != null) {
				try {
					// The previous Properties becomes the defaults of the new one, so lookups fall
					// through from specific to general; a file that is missing adds no layer.
					lProperties = new Properties(lProperties);

					lProperties.load(lPropertiesStream);
				}
				catch (IOException e) {
					// lProperties has already been replaced by the new layer, so a failed load
					// leaves a partly filled layer that still defaults to the earlier ones.
					System.err.println("Error: Unable to load resource bundle: " + lResourceFileName);
				}
				finally {
					try {
						lPropertiesStream.close();
					} catch (IOException e) {
						// Nothing to do
					}
				}
			}
		}
		
		// Stays null only when no resource file was found, and every lookup then returns its
		// warning text.
		if (lProperties == null) {
			lProperties = new Properties();
		}
		
		BRANCH_TO_FUNCTION_TITLE = getLocalizedMessage("BRANCH_TO_FUNCTION_TITLE", lProperties);
		BUFFER_OVERFLOW = getLocalizedMessage("BUFFER_OVERFLOW", lProperties);
		CANCELED = getLocalizedMessage("CANCELED", lProperties);
		CORRUPTION = getLocalizedMessage("CORRUPTION", lProperties);
		DEBUG = getLocalizedMessage("DEBUG", lProperties);
		EXCEPTION = getLocalizedMessage("EXCEPTION", lProperties);
		FIFO_OVERRUN = getLocalizedMessage("FIFO_OVERRUN", lProperties);
		INLINED = getLocalizedMessage("INLINED", lProperties);
		INTERNAL_BRANCH_BACKWARD_TITLE = getLocalizedMessage("INTERNAL_BRANCH_BACKWARD_TITLE", lProperties);
		INTERNAL_BRANCH_FORWARD_TITLE = getLocalizedMessage("INTERNAL_BRANCH_FORWARD_TITLE", lProperties);
		MISPREDICTED = getLocalizedMessage("MISPREDICTED", lProperties);
		NOT_TAKEN = getLocalizedMessage("NOT_TAKEN", lProperties);
		RECORD_TYPE_TITLE = getLocalizedMessage("RECORD_TYPE_TITLE", lProperties);
		RECORD_TYPE_TITLE2 = getLocalizedMessage("RECORD_TYPE_TITLE2", lProperties);
		SECURE_STATE = getLocalizedMessage("SECURE_STATE", lProperties);
		SEMIHOST = getLocalizedMessage("SEMIHOST", lProperties);
		TRACE_OVERRUN = getLocalizedMessage("TRACE_OVERRUN", lProperties);
		TRACING_ENABLED = getLocalizedMessage("TRACING_ENABLED", lProperties);		
	}	 
	 
	/**
	 * Never returns null; a missing key yields a warning string that names the key and this class,
	 * so the gap shows up in the user interface.
	 */
	private static final String getLocalizedMessage(String aMessageName, Properties aProperties) {
		return aProperties.getProperty(aMessageName, "Warning: Missing message for " + aMessageName + " in: " + TraceInstructionRecord_LS.class.getName());
	}
	
}
