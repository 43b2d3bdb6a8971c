/*
 * Makes upgraders that move a launch configuration's stored version number from one Version to
 * another. create() wraps the two versions in a VersionNumberUpgrader. isApplicable compares the
 * configuration's version attribute with the source version. It also checks the installed
 * com.belbelio.ds bundle version and the distribution release. apply obtains a working copy and
 * writes the destination version there only if isApplicable agrees.
 */
package com.belbelio.debugger.control.launchconfigurations;

import com.belbelio.ds.DSPlugin;
import com.belbelio.ds.IDistVersion;

import java.text.MessageFormat;

import org.eclipse.cdt.utils.Platform;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * A factory class responsible for creating and providing src -> dst version upgraders. 
 *
 */
public class VersionUpgraderFactory {
    /**
     * Holds only the two versions, which are fixed at construction, so one instance can be applied
     * to many configurations.
     */
    static class VersionNumberUpgrader implements ILaunchConfigurationUpgrader
    {
        private Version fromVersion;
        private Version toVersion;

        VersionNumberUpgrader(Version from, Version to)
        {
            fromVersion = from;
            toVersion = to;
        }

        private Version destinationVersion()
        {
            return toVersion;
        }
        
        @Override
        public Version sourceVersion()
        {
            return fromVersion;
        }

        @Override
        public void apply(ILaunchConfiguration candidate)
        {
            // A null working copy means getWorkingCopy hit a CoreException. In that case nothing
            // is written.
            ILaunchConfigurationWorkingCopy wc = getWorkingCopy(candidate);
            if (wc != null)
            {
                if (isApplicable(wc))
                {
                    wc.setAttribute("ds5_launch_configuration_version", destinationVersion().toString()); //$NON-NLS-1$
                }
            }
        }

        private ILaunchConfigurationWorkingCopy getWorkingCopy(ILaunchConfiguration candidate)
        {
            ILaunchConfigurationWorkingCopy wc = null;
            // A candidate that is already a working copy is modified directly. Otherwise a new
            // working copy is requested.
            if (candidate.isWorkingCopy())
            {
                wc = ((ILaunchConfigurationWorkingCopy)candidate);
            }
            else
            {
                try
                {
                    wc = candidate.getWorkingCopy();
                }
                catch (CoreException exception)
                {
                    // The exception is printed and the method returns null, which apply treats as
                    // "skip".
                    exception.printStackTrace();
                }
            }
            return wc;
        }

        @Override
        public String getDetails()
        {
            return MessageFormat.format(VersionUpgraderFactory_LS.CHANGING_LAUNCH_CFG_VERSION,
                    sourceVersion().toString(), destinationVersion());
        }
        
        @SuppressWarnings({"nls"})
        @Override
        public boolean isApplicable(ILaunchConfiguration config) {
            try {
                // A configuration without the attribute reads as "0.0", so it matches only an
                // upgrader whose source is 0.0.0.
                Version lcVer = new Version(config.getAttribute("ds5_launch_configuration_version", "0.0"));		//$NON-NLS-1$
                int comparison = lcVer.compareTo(sourceVersion());
                // The version must equal the source exactly. For example, with source 5.0.0 a
                // configuration at 4.9.0 or 5.1.0 is left alone.
                if (comparison != 0) {
                    return false;
                }
                Bundle bundle = Platform.getBundle("com.belbelio.ds");
                // Without the com.belbelio.ds bundle, the bundle version cannot be checked, so a
                // matching version alone is enough.
                if (bundle == null) {
                    return true;
                }
                Version bundleVersion = bundle.getVersion();
                // With source 5.0.0 and destination 5.1.0, bundle 4.9.0 fails the greater-than
                // test. Bundle 5.1.3 passes unless isDevelopmentDS5 reports a development build.
                return bundleVersion.compareTo(sourceVersion()) > 0 && !isDevelopmentDS5(bundleVersion);
            } catch (CoreException e) {
                return false;
            }
        }
        
        private boolean isDevelopmentDS5(Version bundleVersion) {
			IDistVersion distVersion = DSPlugin.getInstance().getDistributionInformation().getVersion();
			// Keeps major and minor and sets the micro part to 0: bundle 5.1.3 becomes 5.1.0.
			Version filteredBundleVersion = new Version(bundleVersion.getMajor(), bundleVersion.getMinor(), 0);
			// This is true only when the distribution release string is "0" and the trimmed bundle
			// version equals the destination. For example, release "0", bundle 5.1.3 and
			// destination 5.1.0 blocks the upgrade.
			if (distVersion.getRelease().equals(String.valueOf(0)) && filteredBundleVersion.compareTo(destinationVersion()) == 0) {
				return true;
			}
			return false;
		}
    }
    
    public static ILaunchConfigurationUpgrader create(Version from, Version to)
    {
        return new VersionNumberUpgrader(from, to); 
    }
}
