/*
 * Loads the localized message strings once, during class initialization, and stores them in static
 * final fields. The static block builds a list of properties resource names from the default
 * locale, ordered from least to most specific. It loads each resource it finds into a Properties
 * object that uses the previously loaded one as its defaults, so more specific files override
 * general ones. Each field is then looked up by its own name as the key.
 */
package com.belbelio.debugger.control.target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Stores NLS strings as static field, of the format MSG_KEY_NAME.
 *
 */
class RTSMGDBTargetController_LS {
	static
	{
		String language = Locale.getDefault().toString();
		List<String> bundles = new ArrayList<String>(4);
		String extension = ".properties"; //$NON-NLS-1$
		// Resource base path, e.g.
		// "com/belbelio/debugger/control/target/RTSMGDBTargetController_LS", to which each suffix
		// is appended.
		String bundle = RTSMGDBTargetController_LS.class.getName().replace('.','/');
		do
		{
			bundles.add(0, new StringBuilder("_").append(language).append(extension).toString()); //$NON-NLS-1$
			int ix = language.lastIndexOf('_');
			if (ix == -1) break;
			language = language.substring(0, ix);
		}
		while(true);
		bundles.add(0, extension);
				
		ClassLoader loader = RTSMGDBTargetController_LS.class.getClassLoader();
		Properties p = null;
		for (String xbundle : bundles)
		{
			String absoluteBundle = new StringBuilder(bundle).append(xbundle).toString();
			// A null class loader means the bootstrap loader, so the system class loader is asked
			// instead.
			InputStream is = (loader != null) ? loader.getResourceAsStream(absoluteBundle) : ClassLoader.getSystemResourceAsStream(absoluteBundle);
			if (is != null)
			{
				try
				{		
					// Chaining keeps earlier bundles as defaults; a bundle that is absent is
					// simply skipped and breaks no link.
					p = new Properties(p);
					p.load(is);
				}
				catch (IOException e)
				{
					System.err.println(new StringBuilder("Error: Unable to load resource bundle: ").append(absoluteBundle).toString()); //$NON-NLS-1$
				}
				finally
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		
		// No resource was found, so every field below gets the warning text from
		// getLocalizedMessage.
		if (p == null)
		{
			p = new Properties();
		}
		
		FAILED_TO_EXECUTE_VFS = getLocalizedMessage("FAILED_TO_EXECUTE_VFS", p); //$NON-NLS-1$
		MODEL_LAUNCHER_APP_FAILURE = getLocalizedMessage("MODEL_LAUNCHER_APP_FAILURE", p); //$NON-NLS-1$
		MODEL_LAUNCHER_FAILURE = getLocalizedMessage("MODEL_LAUNCHER_FAILURE", p); //$NON-NLS-1$
		MODEL_LAUNCH_JOB_TITLE = getLocalizedMessage("MODEL_LAUNCH_JOB_TITLE", p); //$NON-NLS-1$
		MODEL_NOT_LAUNCHED = getLocalizedMessage("MODEL_NOT_LAUNCHED", p); //$NON-NLS-1$
		MODEL_VFS_CHANGE = getLocalizedMessage("MODEL_VFS_CHANGE", p); //$NON-NLS-1$
		SETUP_SCRIPT_MISSING = getLocalizedMessage("SETUP_SCRIPT_MISSING", p); //$NON-NLS-1$
		UNABLE_TO_SETUP_ENV = getLocalizedMessage("UNABLE_TO_SETUP_ENV", p); //$NON-NLS-1$
	}
	
	private static final String getLocalizedMessage(String key, Properties p)
	{
		// The fallback text names the key and the class, so a missing entry is visible in the UI
		// rather than null.
		return p.getProperty(key, new StringBuilder("Warning: Missing message for ").append(key).append(" in: ").append(RTSMGDBTargetController_LS.class.getName()).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	static final String FAILED_TO_EXECUTE_VFS;
	
	static final String MODEL_LAUNCHER_APP_FAILURE;
	
	static final String MODEL_LAUNCHER_FAILURE;
	
	static final String MODEL_LAUNCH_JOB_TITLE;
	
	static final String MODEL_NOT_LAUNCHED;
	
	static final String MODEL_VFS_CHANGE;
	
	static final String SETUP_SCRIPT_MISSING;
	
	static final String UNABLE_TO_SETUP_ENV;
}
