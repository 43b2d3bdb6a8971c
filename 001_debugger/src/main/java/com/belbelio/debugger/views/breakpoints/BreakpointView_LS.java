/*
 * Loads DEFAULT_MSG and NAME once, at class initialisation, from properties files beside this
 * class, layered from the base file to the most locale-specific one. A key missing from every file
 * yields a warning string naming the key instead of null.
 */
package com.belbelio.debugger.views.breakpoints;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

class BreakpointView_LS {
	static final String DEFAULT_MSG;
	static final String NAME;

	static{
		String v = Locale.getDefault().toString();

		ArrayList<String> ls = new ArrayList<String>(4);

		// Builds the suffixes from most specific to base, inserting each at the front. For
		// example, en_GB gives .properties, then _en.properties, then _en_GB.properties.
		do{
			ls.add(0,"_"+v+".properties"); //$NON-NLS-1$ //$NON-NLS-2$
			int p = v.lastIndexOf('_');
			if(p==-1){
				ls.add(0, ".properties"); //$NON-NLS-1$
				break;
			}
			v = v.substring(0,p);
		} while(true);

		String n = BreakpointView_LS.class.getName().replace('.', '/');
		Properties pp = null;
		ClassLoader cl = BreakpointView_LS.class.getClassLoader();
		for(String z : ls){
			String f = n+z;
			InputStream is =
				(cl!=null?
						cl.getResourceAsStream(f):
							ClassLoader.getSystemResourceAsStream(f));
			if(is!=null){
				try{
					// Each file found becomes a new Properties whose defaults are the ones loaded
					// before, so a more specific file overrides keys from the less specific ones.
					pp = new Properties(pp);
					pp.load(is);
				}
				catch (IOException e) {
					System.err.println("Error: Unable to load resource bundle: "+f); //$NON-NLS-1$
				}
				finally{
					try{
						is.close();
					}
					catch (IOException e) {
						// ignore
					}
				}
			}
		}
		// When no file is found, an empty set is used so both messages fall back to the warning
		// text.
		if (pp == null) pp = new Properties();

		DEFAULT_MSG = getLocalizedMessage("DEFAULT_MSG", pp);
		NAME = getLocalizedMessage("NAME", pp);
	}

	private static final String getLocalizedMessage(String name, Properties messages){
		return messages.getProperty(name, 
									"Warning: Missing message for "+
									name+
									" in: "+
									BreakpointView_LS.class.getName());
	}
}
