/*
 * Migrates launch configurations of one debug activity on one platform to new attribute values.
 * Matching and rewriting come from the superclass. isApplicable adds checks against the
 * configuration database: it loads a working copy with the post-upgrade activity name and
 * connection type, confirms that the database lists that activity, and, when DTSL options are
 * required, confirms that the pre-canned options file exists. The migration delegate files each
 * instance under sourceVersion, which is 0.0.0 unless setMinimumVersion changes it.
 */
package com.belbelio.debugger.control.launchconfigurations;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IActivity;
import com.belbelio.debugger.control.target.ConfigDBHelper;
import com.belbelio.debugger.control.target.TargetControllerException;

import java.io.File;
import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.osgi.framework.Version;

public class DebugActivityUpgrader extends LaunchConfigurationAttributesUpgrader {

	private Version fromVersion;
	private String activityToChange;

	/**
	 * The constructor sets this to true, so only setRequiresDtslOptions(false) can turn off the
	 * DTSL options checks.
	 */
	private boolean requiresDtslOptions; 
	
	void setRequiresDtslOptions(boolean requiresDTSLOptions) {
		this.requiresDtslOptions = requiresDTSLOptions;
	}

	/**
	 * The two-argument form only turns off exact matching; DTSL options are still required.
	 */
	DebugActivityUpgrader(String platformName, String activityName) {
		this(platformName, activityName, false);
	}

	DebugActivityUpgrader(String platformName, String activityName,
			boolean enableExactMatchOnly) {
		super(enableExactMatchOnly);
		super.addAttributeToMatchAgainst("config_db_platform_name",
				platformName);
		super.addAttributeToMatchAgainst("config_db_activity_name",
				activityName);

		fromVersion = new Version(0, 0, 0); // applies to all versions.

		activityToChange = activityName;
		setRequiresDtslOptions(true);
	}

	@Override
	public Version sourceVersion() {
		return fromVersion;
	}

	@Override
	public String getDetails() {
		return MessageFormat.format(DebugActivityUpgrader_LS.CHANGING_DEBUG_ACTIVITY, activityToChange);
	}

	@Override
	public boolean isApplicable(ILaunchConfiguration config) {
		if (requiresDtslOptions) {
			// Applicability requires a modifier registered for dtsl_options_file, because
			// isConfigDBApplicable reads that entry to find the pre-canned file.
			boolean containsDTSLOptionsFile = newLaunchAttributes
					.containsKey("dtsl_options_file"); //$NON-NLS-1$
			if (super.isApplicable(config) && containsDTSLOptionsFile
					&& isConfigDBApplicable(config)) {
				return true;
			}
			return false;
		} else {
			if (super.isApplicable(config) && isConfigDBApplicable(config)) {
				return true;
			}
			return false;
		}
	}

	private boolean isConfigDBApplicable(ILaunchConfiguration config) {

		// With database checks disabled, only the superclass attribute match decides.
		if (!getDatabaseChecksEnabled()){
			return true;
		}

		try {
			ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();

			// Each value starts as the stored attribute. When newLaunchAttributes has an entry for
			// the key, that entry's tb replaces it, so the database is checked against the values
			// the upgrade will write.
			String execEnvName = config.getAttribute(
					"config_db_connection_type", (String) null); //$NON-NLS-1$
			if (newLaunchAttributes
					.containsKey("config_db_connection_type")) { //$NON-NLS-1$
				execEnvName = newLaunchAttributes
						.get("config_db_connection_type").tb; //$NON-NLS-1$
			}

			String activityName = config.getAttribute(
					"config_db_activity_name", (String) null); //$NON-NLS-1$
			if (newLaunchAttributes
					.containsKey("config_db_activity_name")) { //$NON-NLS-1$
				activityName = newLaunchAttributes
						.get("config_db_activity_name").tb; //$NON-NLS-1$
			}

			wc.setAttribute("config_db_activity_name", //$NON-NLS-1$
					activityName);
			wc.setAttribute("config_db_connection_type", //$NON-NLS-1$
					execEnvName);
			ConfigDBHelper cdb = new ConfigDBHelper(wc);

			// The activity names are compared exactly. For example, Snowball's "Debug Cortex-A9_0
			// via DSTREAM/RVI" must still be listed under its connection type.
			if (!databaseHasNewActivity(cdb, execEnvName, activityName)) {
				return false;
			}

			if (!requiresDtslOptions) {
				return true;
			}

			// The dtsl_options_file entry names the pre-canned file, and the upgrade applies only
			// if the database helper resolves it to a file that exists.
			File pcopts = cdb.getPreCannedDTSLConfigurationFile(newLaunchAttributes
					.get("dtsl_options_file").tb); //$NON-NLS-1$
			return pcopts.exists();
			
		} catch (TargetControllerException e) {
		} catch (CoreException e) {
		} catch (ConfigDatabaseException e) {
		}
		// Any database, target or launch-configuration error falls through to false, so the
		// configuration is left unmigrated.
		return false;
	}
	
	/**
	 * Scans the platform's activities for the given connection type in order and stops at the
	 * first exact name match. A null activityName matches nothing.
	 */
	boolean databaseHasNewActivity(ConfigDBHelper cdb, String execEnvName, String activityName) throws ConfigDatabaseException{
	
		
		Iterable<IActivity> activities = cdb.getPlatform()
				.getExecutionEnvironment(execEnvName).getActivities();
		Iterator<IActivity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			IActivity a = iterator.next();
			if (a.getName().equals(activityName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Changes the key that the delegate reads when it registers this upgrader, so call it before
	 * registration.
	 */
	void setMinimumVersion(Version version) {
		this.fromVersion = version;
	}
}
