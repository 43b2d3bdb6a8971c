/* Stand-in for the maker's distribution bundle (not served): its activator and the distribution information.
 * The distribution's one configuration database is the folder database/ of the bundle
 * com.belbelio.debug.configdatabase. */
package com.belbelio.ds;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

public class DSPlugin extends Plugin
{
    private static final String CONFIG_DB_BUNDLE = "com.belbelio.debug.configdatabase";

    private static DSPlugin sInstance;

    private IDistribution mDistribution;

    public static DSPlugin getInstance()
    {
        return sInstance;
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        sInstance = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        sInstance = null;
        super.stop(context);
    }

    public synchronized IDistribution getDistributionInformation()
    {
        if (mDistribution == null)
        {
            Version v = getBundle().getVersion();
            String release = new Version(v.getMajor(), v.getMinor(), v.getMicro()).toString();
            ConfigDbDetails[] dbs = findConfigDb();
            File userDir = getStateLocation().toFile();
            mDistribution = new IDistribution()
            {
                @Override
                public IDistVersion getVersion()
                {
                    return () -> release;
                }

                @Override
                public ConfigDbDetails[] getConfigurationDatabaseLocations()
                {
                    return dbs.clone();
                }

                @Override
                public File getUserConfigDir()
                {
                    return userDir;
                }
            };
        }
        return mDistribution;
    }

    private static ConfigDbDetails[] findConfigDb()
    {
        Bundle bundle = Platform.getBundle(CONFIG_DB_BUNDLE);
        URL entry = bundle == null ? null : bundle.getEntry("database/");
        if (entry != null)
        {
            try
            {
                File dir = new File(FileLocator.toFileURL(entry).getPath());
                return new ConfigDbDetails[] { new ConfigDbDetails("com.belbelio.ds:0", "Configuration database", IPath.fromFile(dir)) };
            }
            catch (IOException e)
            {
                getInstance().getLog().error("Cannot reach the configuration database of " + CONFIG_DB_BUNDLE, e);
            }
        }
        return new ConfigDbDetails[0];
    }
}
