package com.belbelio.debugger.control.target;

import com.belbelio.debug.configdatabase.interfaces.IActivity;
import com.belbelio.debug.configdatabase.interfaces.IProjectType;
import com.belbelio.debugger.control.ConnectionController_LS;
import com.belbelio.debugger.control.LaunchException;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Target Control extracts its configuration information from the launch configuration.
 * Below is a set of utilities for reading it.
 */
public final class LaunchConfigReader
{
    /**
     * @returns true if this is a Bare Metal project
     */
    public static boolean isBareMetalProject(ILaunchConfiguration config)
        throws CoreException
    {
        String projectTypeString = config.getAttribute("config_db_project_type_id", (String) null);
        if (projectTypeString == null)
            return false;

        // valueOf throws IllegalArgumentException for a string that names no ProjectTypeID
        // constant. Only a missing attribute returns false.
        IProjectType.ProjectTypeID projectType = IProjectType.ProjectTypeID.valueOf(projectTypeString);
        return IProjectType.ProjectTypeID.BARE_METAL.equals(projectType);
    }

    /**
     * @returns true if this is a GDB server project
     */
    public static boolean isGdbServerProject(ILaunchConfiguration config)
        throws CoreException
    {
        String projectTypeString = config.getAttribute("config_db_project_type_id", (String) null);
        if (projectTypeString == null)
            return false;

        // Same rule as isBareMetalProject: an unknown type string throws rather than returning
        // false.
        IProjectType.ProjectTypeID projectType = IProjectType.ProjectTypeID.valueOf(projectTypeString);
        return IProjectType.ProjectTypeID.GDB_SERVER.equals(projectType);
    }
    
    /**
     * @returns true if this is a GDB server project with the download and debug operation
     */
    public static boolean isDownloadDebugGdbServerProject(ILaunchConfiguration config) throws CoreException {

    	// The operation attribute is checked only for GDB server projects; every other project
    	// type returns false first.
    	if (!isGdbServerProject(config)) return false;

    	String execType = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
    	// Comparing constant-first makes a missing operation (null) return false instead of
    	// throwing.
    	return "DOWNLOAD_DEBUG".equals(execType);
    }

    /**
     * @returns true if this is a GDB server project with the Android download and debug operation
     */
    public static boolean isDownloadDebugAndroidGdbServerProject(ILaunchConfiguration config) throws CoreException {

    	if (!isGdbServerProject(config)) return false;

    	String execType = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
    	// Android operations are matched by the enum constant's string form.
    	return IActivity.TypeID.DOWNLOAD_DEBUG_ANDROID.toString().equals(execType);
    }

    /**
     * @returns true if this is a GDB server project debugging an existing Android application
     */
    public static boolean isDebugExistingAndroidGdbServerProject(ILaunchConfiguration config) throws CoreException {

    	if (!isGdbServerProject(config)) return false;

    	String execType = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
    	return IActivity.TypeID.DEBUG_EXISTING_ANDROID.toString().equals(execType);
    }
    
    /**
     * @returns true if this is a GDB server project debugging a resident application
     */
    public static boolean isDebugResidentGdbServerProject(ILaunchConfiguration config) throws CoreException {
    	if (!isGdbServerProject(config)) return false;

    	String execType = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
    	return "DEBUG_RESIDENT_APP".equals(execType);
    }

    /**
     * @returns true if this is a GDB server project connecting to a GDB server
     */
    public static boolean isConnectToGdbServerProject(ILaunchConfiguration config) throws CoreException {
    	if (!isGdbServerProject(config)) return false;

    	String execType = config.getAttribute("FILES.SELECTED_DEBUG_OPEATION", (String)null);
    	return "CONNECT_TO_GDB_SERVER".equals(execType);
    }

    /**
	 * @param config
	 * @param key
	 * @throws LaunchException the key is missing
	 * @throws CoreException the value could not be read
	 * @return value of the given key
	 */
	public static String getMandatoryString(ILaunchConfiguration config, String key)
		throws	CoreException,
				LaunchException
    {
        // A missing key becomes a LaunchException naming the key, rather than a null result.
        if (!config.hasAttribute(key))
            throw new LaunchException(ConnectionController_LS.LAUNCH_CONFIG_INVALID,
            		MessageFormat.format(LaunchConfigReader_LS.MISSING_LAUNCH_CONFIG_KEY, key));

        return config.getAttribute(key, (String) null);
    }

    /**
	 * @param config
	 * @param key
	 * @throws LaunchException the key is missing
	 * @throws CoreException the value could not be read
	 * @return value of the given key
	 */
	public static boolean getMandatoryBool(ILaunchConfiguration config, String key)
		throws	CoreException,
				LaunchException
    {
        if (!config.hasAttribute(key))
            throw new LaunchException(ConnectionController_LS.LAUNCH_CONFIG_INVALID,
            		MessageFormat.format(LaunchConfigReader_LS.MISSING_LAUNCH_CONFIG_KEY, key));

        // The false default cannot apply, since the key was just checked. A stored value that is
        // not a boolean makes getAttribute throw CoreException.
        return config.getAttribute(key, false);
    }

}
