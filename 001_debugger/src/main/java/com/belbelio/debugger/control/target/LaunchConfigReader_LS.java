/*
 * Reads the localized text for MISSING_LAUNCH_CONFIG_KEY once, during class initialization, from
 * properties resources named after this class and the default locale, layering them so the most
 * specific locale wins.
 */
package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Localized information accessor
 */
/*package*/ class LaunchConfigReader_LS {
	
	
	///// Fields /////////////////////////////////////////////////////////
	
	static final String MISSING_LAUNCH_CONFIG_KEY;
	
	
	///// Initialization /////////////////////////////////////////////////
	
	static {
		String nl = Locale.getDefault().toString();
		ArrayList<String> srcSuffixes = new ArrayList<String>(4);
		do {
			// Inserting at index 0 orders suffixes from general to specific; for locale en_US the
			// loop adds _en_US then _en, and the plain .properties suffix is then put first.
			srcSuffixes.add(0, "_"+nl+".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			final int sep = nl.lastIndexOf('_');
			if (sep == -1) {
				break;
			}
			nl = nl.substring(0, sep);
		} while (true);
		srcSuffixes.add(0, ".properties"); //$NON-NLS-1$
		
		///////////////////////////////////////////////////////////////////
		
		final String srcBase = LaunchConfigReader_LS.class.getName().replace('.', '/');
		final ClassLoader cl = LaunchConfigReader_LS.class.getClassLoader();
		
		Properties props = null;
		for (final String srcSuffix : srcSuffixes) {
			final String src = srcBase + srcSuffix;
			final InputStream is = (cl != null) ?
					cl.getResourceAsStream(src):
					ClassLoader.getSystemResourceAsStream(src);
			if (is != null) {
				try {
					// Each later, more specific file is chained over the previous set as its
					// defaults, so its keys override and missing keys fall back.
					props = new Properties(props);
					props.load(is);
				} catch (IOException exc) {
					System.err.println("Error: Unable to load resource bundle: "+src); //$NON-NLS-1$
				} finally {
					try {
						is.close();
					} catch (IOException exc) {
						// ignore
					}
				}
			}
		}
		
		///////////////////////////////////////////////////////////////////
		
		if (props == null) {
			// If no resource loaded, an empty set makes the field take the warning text from
			// getLocalizedMessage.
			props = new Properties();
		}
		MISSING_LAUNCH_CONFIG_KEY = getLocalizedMessage("MISSING_LAUNCH_CONFIG_KEY", props); //$NON-NLS-1$
	}
	
	
	///// Methods ////////////////////////////////////////////////////////
	
	private static final String getLocalizedMessage(String id, Properties props) {
		return props.getProperty(id,
				"Warning: Missing message for "+id+" in: "+LaunchConfigReader_LS.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
