package com.belbelio.debugger.launcher2;

import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.core.LaunchConfiguration;

/**
 * This is a helper class used for the manipulation of launch configurations.
 * 
 * If you have a launch configuration you wish to manipulate -- including performing, an upgrade:
 * 		This class provides a mean to backup the launch configurations.
 * @see backupLaunchConfiguration()
 * 
 * The method migrate() of the launch configuration is used to perform an upgrade.
 * 
 * If you are not sure about the relevance or your actions, you should call tryLaunchConfigurationUpgrade() first.
 * This function will not do anything (but will throw) if the launch configuration cannot be properly checked.
 */
class LaunchConfigurationManipulator {
	private static final String			BACKUP_DIR_NAME = "launchConfigBackups";;
	/**
	 * Backups are stored under this bundle's state location, so the bundle must be installed.
	 */
	private static final String			ROOT_ECLIPSE_BUNDLE_NAME = "com.belbelio.ds";
	/**
	 * %1s has a minimum width of 1, so a non-empty name prints unchanged. The result reads "name
	 * (backup timestamp)".
	 */
	private static final String			BACKUP_FILE_NAME_FORMAT_STRING = "%1s (backup %2s)";
	private static final String 		LAUNCH_CONFIG_EXTENSION = ".launch";
		
	private ILaunchConfiguration configuration;
	private ILaunchManager 		 lm;
	private String 				 backupName;
	
	/**
	 * Constructor.
	 * This constructor does not perform any action on the launch configuration.
	 * @param configToBackup
	 */
	LaunchConfigurationManipulator(ILaunchConfiguration configToBackup) {
		// The launch manager is fetched once and later used to generate the backup name.
		this.lm 		 = DebugPlugin.getDefault().getLaunchManager();
		this.configuration = configToBackup;
		this.backupName = null;
	}

	/**
	 * Backup the launch configuration this instance is tied to. It will append the time-stamp
	 * to the backup file name.
	 * @throws CoreException
	 */
	void	backupLaunchConfiguration() throws CoreException {
		try {
			// Only LaunchConfiguration exposes getFileStore, so any other ILaunchConfiguration is
			// rejected with a CoreException.
			if (false == configuration instanceof LaunchConfiguration) {
				throw new CoreException(new Status(IStatus.ERROR, "com.belbelio.debugger.launcher2",
						MessageFormat.format(LauncherPlugin.M_ERR_NO_CONFIG_FILE, configuration.getName())));
			}
			IFileStore inputFile  = ((LaunchConfiguration)configuration).getFileStore();
			IFileStore outputFile = createLaunchConfigBackupFile();

			{			
				// EFS.NONE does not include OVERWRITE, so the copy fails if the target exists. The
				// name is cached per instance, which means every call on this instance targets the
				// same file.
				inputFile.copy(outputFile, EFS.NONE, null);
				IFileInfo info = EFS.createFileInfo();
				// The backup is marked read-only after the copy, so later edits do not alter it.
				info.setAttribute(EFS.ATTRIBUTE_READ_ONLY, true);
				outputFile.putInfo(info, EFS.SET_ATTRIBUTES, null);
			}
		} finally {
			lm.getMovedTo(configuration);
		}
	}
	
	/**
	 * Returns a file store pointing to the location of the backup file.
	 * @return IFileStore backup file location.
	 * @throws CoreException If the backup directory cannot be created.
	 */
	IFileStore getBackupFile() throws CoreException {
		// Returns the same cached path that backupLaunchConfiguration writes to. As a side effect,
		// it creates the backup directory if that directory is missing.
		return createLaunchConfigBackupFile();
	}
	
	/**
	 * Generates the next launch configuration name, based on the current backup name
	 * @return a name in the form XYX (backup TIMESTAMP)
	 */
	private	String	getBackupName() {
		// The name is built once, on first use, and reused for this instance's lifetime. This
		// keeps getBackupFile and backupLaunchConfiguration pointing at the same file.
		if (null == backupName) {
			DateFormat dateFormat = DateFormat.getDateTimeInstance();
			Date date = new Date();
			String newConfigName = String.format(BACKUP_FILE_NAME_FORMAT_STRING, configuration.getName(), dateFormat.format(date));

			/** We use Eclipse to sanitize the backup file */
			backupName = lm.generateLaunchConfigurationName(newConfigName);
			// The extension is appended after name generation, so it is never altered by the
			// launch manager.
			backupName = backupName + LAUNCH_CONFIG_EXTENSION;
		}
	
		return backupName;
	}
	
	/**
	 * Checks whether the launch configuration is a migration candidate.
	 * This method will throw if the check cannot be performed.
	 */
	void tryLaunchConfigurationUpgrade() throws CoreException {
		// The result is ignored. The call only lets a CoreException surface when the configuration
		// cannot be checked.
		configuration.isMigrationCandidate();
	}

    /**
     * Gives the next free file name, the directory will be created it doesn't exist.
     * @return file store of the backup file
     * @throws CoreException if the directory cannot be created
     */
    private IFileStore createLaunchConfigBackupFile() throws CoreException {
    	// The resulting path is <state location>/launchConfigBackups/<backup name>.launch.
    	File backupFile = Platform.getStateLocation(Platform.getBundle(ROOT_ECLIPSE_BUNDLE_NAME)).toFile();
    	backupFile = new File(backupFile, BACKUP_DIR_NAME);

        if (!backupFile.exists()) {
            // mkdirs also creates missing parent directories. On failure the absolute path is
            // reported in the CoreException.
            if (!backupFile.mkdirs()) {
                throw new CoreException(new Status(IStatus.ERROR, "com.belbelio.debugger.launcher2",
                		MessageFormat.format(LauncherPlugin.M_ERR_BACKUP_DIR, backupFile.getAbsolutePath())));
            }
        }

    	backupFile = new File(backupFile, getBackupName());
        return EFS.getStore(backupFile.toURI());
    }
   
	/**
	 * Actually performs the upgrade *unconditionally*.
	 * It is recommended to check the launch configuration status before performing any action.
	 */
    void	performUpgrade() throws CoreException {
    	// Migrates even if isMigrationCandidate would say no. Take a backup first, because the
    	// configuration is changed in place.
    	configuration.migrate();
    }
	
}
