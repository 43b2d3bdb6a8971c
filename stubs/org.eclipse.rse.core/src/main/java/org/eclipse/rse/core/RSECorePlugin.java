/* Stand-in for Eclipse RSE (not served), whose one host is this machine: the activator of its core. */
package org.eclipse.rse.core;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.rse.core.model.ISystemProfileManager;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.internal.core.model.SystemRegistry;
import org.eclipse.rse.persistence.IRSEPersistenceManager;
import org.osgi.framework.BundleContext;

public class RSECorePlugin extends Plugin
{
    private static final ISystemRegistry sRegistry = new SystemRegistry();

    private static RSECorePlugin sDefault;

    public static RSECorePlugin getDefault()
    {
        return sDefault;
    }

    @Override
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        sDefault = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
        sDefault = null;
        super.stop(context);
    }

    /**
     * The model is made when the class loads, so it is complete at once.
     */
    public static void waitForInitCompletion() throws InterruptedException
    {
    }

    public ISystemRegistry getSystemRegistry()
    {
        return sRegistry;
    }

    public static ISystemRegistry getTheSystemRegistry()
    {
        return sRegistry;
    }

    public static ISystemProfileManager getTheSystemProfileManager()
    {
        // A new manager and a new profile are made on each call, where RSE hands out one shared
        // profile manager, so profiles must be compared by name rather than by identity.
        return () -> () -> SystemRegistry.PROFILE;
    }

    /**
     * Nothing is kept across restarts: the one host is always there.
     */
    public static IRSEPersistenceManager getThePersistenceManager()
    {
        return () -> true;
    }
}
