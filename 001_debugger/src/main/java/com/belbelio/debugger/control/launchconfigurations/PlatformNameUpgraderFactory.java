/*
 * Creates upgraders that rename the platform stored in a launch configuration. Each one applies
 * only where the platform name literally equals the old name. It writes the new name and removes
 * "config_db_taxonomy_id". When database checks are on, it also requires the new name to be listed
 * in the configuration database. When applied, it first copies a DTSL options file from the old
 * platform's workspace directory, and falls back to the base class's database copy if there is
 * none.
 */
package com.belbelio.debugger.control.launchconfigurations;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.tabs.connection.ConfigDBSetupException;
import com.belbelio.util.Tuple;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.Version;

/**
 *  This provides some backwards compatability for configurations when the 
 *  platform names change
 */
public class PlatformNameUpgraderFactory
{
	private static class
    PlatformNameUpgrader
        extends LaunchConfigurationAttributesUpgrader
    {
		private Version fromVersion;
		private final String fromPlatform;
        private final String toPlatform;

        PlatformNameUpgrader(Version fromVersion, String oldPlatform, String newPlatform)
        {
        	fromPlatform = oldPlatform;
        	toPlatform = newPlatform;
        	// A literal match on the old name, added whatever the strict flag; the implicit
        	// super() call leaves strict matching off.
        	addAttributeToMatchAgainst("config_db_platform_name", oldPlatform);
            newLaunchAttributes.put("config_db_platform_name", Tuple.<String,String>getInstance(fromPlatform,toPlatform));
            String null_id = null;
            // Both elements are null, so apply removes the taxonomy id whenever present.
            newLaunchAttributes.put("config_db_taxonomy_id", Tuple.<String,String>getInstance(null_id, null_id));
            this.fromVersion  = fromVersion;
        }

        public Version sourceVersion()
        {
        	return fromVersion;
        }
        
        public String getDetails()
        {
             return MessageFormat.format(PlatformNameUpgraderFactory_LS.CHANGING_PLATFORM_NAME,
                                         fromPlatform,
                                         toPlatform);
        }

        /**
         * In addition to the usual checks we validate that it is safe to upgrade the platform
         * name labels on this database
         */
        public boolean isApplicable(ILaunchConfiguration config)
        {
        	// Combines the base version and platform-name checks with the database check.
        	if(super.isApplicable(config) && isConfigDBApplicable(config))
        	{
        		return true;
        	}
        	return false;
        }
        
        /**
         * 	Returns true when the new platform name is found in the configuration database
         *  and the configuration still names the old platform. Database errors give false.
         */
        private boolean isConfigDBApplicable(ILaunchConfiguration config)
        {
        	// With database checks off, the database is not consulted at all.
        	if (!getDatabaseChecksEnabled())
        	{
        		return true;
        	}
        	try
        	{
        		ConfigurationDatabaseWrapper cdb = ConfigurationDatabaseWrapper.getInstance();
        		Iterable<String> platformNames = cdb.getPlatformNames();
        		// A null name list counts as not applicable.
        		if (platformNames == null)
        		{
        			return false;
        		}
        		//Check that the new platform name is found in the database
        		for (String name : platformNames)
        		{
        			if (toPlatform.equals(name))
        			{
        				//and that the configuration still uses the old one
        				if(fromPlatform.equals(config.getAttribute("config_db_platform_name",(String)null)))
        				{
        					return true;
        				}
        			}
        		}
        		return false;
        	}
        	catch(ConfigDatabaseException e)
        	{
        		return false;
        	} 
        	catch (ConfigDBSetupException e)
        	{
                return false;
			}
        	catch (CoreException e)
			{
				return false;
			}
        }
        
        @Override
        public void checkForNewDTSLOptionsFile(ILaunchConfiguration candidate)
        {
        	File dtsl_file = null;
        	try
        	{
        		// Looks for the options file under the old platform's directory, using the script,
        		// config and file names from the candidate.
        		dtsl_file = getDTSLScriptInPlatformWorkspace(fromPlatform, candidate);
        	} 
        	catch (CoreException e) 
        	{
				// The error is printed to standard output and dtsl_file stays null, so the
				// fallback below runs.
				System.out.printf("Couldn't find DTSL script in previous workspace [%s]",
								  e.toString());
			}
        	if(dtsl_file != null && dtsl_file.exists())
        	{
        		// The copy helper skips the copy if the new platform's workspace already has the
        		// file.
        		copyDTSLScriptToNewWorkspace(dtsl_file, candidate);
        	}
        	else
        	{
        		// No file under the old platform, so try the config database instead.
        		super.checkForNewDTSLOptionsFile(candidate);
        	}
        }
    }
	
	public static ILaunchConfigurationUpgrader create(Version fromVersion, String oldPlatform, String newPlatform)
	{
		return new PlatformNameUpgrader(fromVersion, oldPlatform, newPlatform);
	}
	
	public static ILaunchConfigurationUpgrader create(String oldPlatform, String newPlatform)
	{
		// Version 0.0.0 is the lowest possible, so the version check passes for every readable
		// configuration.
		return new PlatformNameUpgrader(new Version(0, 0, 0), oldPlatform, newPlatform);
	}
}
