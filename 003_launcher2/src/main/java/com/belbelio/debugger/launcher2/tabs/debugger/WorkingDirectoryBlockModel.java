/*
 * Holds the host working directory setting as a use-default flag plus a path, built from fixed
 * defaults, from a launch configuration or from given values, and written back under the same two
 * attribute keys by both performApply overloads.
 */
package com.belbelio.debugger.launcher2.tabs.debugger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * The Model for the Working Directory view.
 */
public class WorkingDirectoryBlockModel
{
	private boolean  useDefault;

	private String workingDir;

	public WorkingDirectoryBlockModel()
	{
		useDefault = true;
		// Default path is the workspace_loc variable, unlike a configuration lacking the
		// attribute, which reads as an empty string.
		workingDir = "${workspace_loc}";
	}

	public WorkingDirectoryBlockModel(ILaunchConfiguration config) throws CoreException
	{
		// Missing attributes fall back to use-default true and an empty path.
		useDefault = config.getAttribute("HOST_WORKING_DIR_USE_DEFAULT", true);
		workingDir = config.getAttribute("HOST_WORKING_DIR", "");
	}

	public WorkingDirectoryBlockModel(boolean useDefault, String workingDir)
	{
		this.useDefault = useDefault;
		this.workingDir = workingDir;

	}

	public void performApply(IConfigWrite config)
	{
		config.setAttribute("HOST_WORKING_DIR", workingDir);
		config.setAttribute("HOST_WORKING_DIR_USE_DEFAULT", useDefault);
	}

	/**
	 * @return the use default state.
	 */
    public boolean useDefault()
    {
        return useDefault;
    }

    /**
     * @return the working dir.
     */
	public String workingDir()
	{
		return workingDir;
	}

	public void performApply(ILaunchConfigurationWorkingCopy config)
	{
		config.setAttribute("HOST_WORKING_DIR", workingDir);
		config.setAttribute("HOST_WORKING_DIR_USE_DEFAULT", useDefault);
	}
}
