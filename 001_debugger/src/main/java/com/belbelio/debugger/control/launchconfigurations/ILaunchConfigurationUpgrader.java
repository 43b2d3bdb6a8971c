package com.belbelio.debugger.control.launchconfigurations;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.Version;

/**
 * An upgrader to update {@link ILaunchConfiguration} bundles.
 *
 */
public interface ILaunchConfigurationUpgrader
{
    /**
     * Determine whether this upgrader is applicable.
     * @param source
     *  the launch configuration to check
     * @return true, if the upgrader is applicable
     */
    public boolean isApplicable( ILaunchConfiguration source );


    /**
     * @return a human readable description of the upgrader.
     */
    public String getDetails();

    /**
     * Apply the changes to upgrade the launch configuration.
     *
     * @param source
     *  the config to be changed
     */
    public void apply( ILaunchConfiguration source );

    /**
     * @return the source version for the update.
     */
    public Version sourceVersion();
}
