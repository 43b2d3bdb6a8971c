package com.belbelio.debugger.launcher2.tabs.connection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * This is the minimum interface implemented by any pane that can appear on
 * the tab.
 */
public interface ILauncherPanel
{
    /** 
     * Initialise this panel with the given launch configuration
     * @param configuration The launch configuration to initialize from
     * @throws CoreException
     */
    public void initializeFrom(ILaunchConfiguration configuration)
        throws CoreException;

    /**
     * Apply the panel state to the given configuration working copy.
     * @param configuration
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration);

    /**
     * Perform any validation checking implemented by the panel and return any
     * errors
     * @return a string reporting the error if the panel state is not valid, 
     * otherwise returns null 
     */
    public String validate();
}
