/* Stand-in for the debugger engine's OS extension launch bundle (not served): the tab contributors registered as OSGi services. */
package com.belbelio.debug.osext.launch;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Activator
{
    private Activator()
    {
    }

    public static Collection<IOSExtensionTabsContributor> getTabsContributors()
    {
        List<IOSExtensionTabsContributor> contributors = new ArrayList<>();
        Bundle bundle = FrameworkUtil.getBundle(Activator.class);
        BundleContext context = bundle == null ? null : bundle.getBundleContext();
        if (context != null)
        {
            try
            {
                for (ServiceReference<IOSExtensionTabsContributor> ref : context.getServiceReferences(IOSExtensionTabsContributor.class, null))
                {
                    contributors.add(context.getService(ref));
                }
            }
            catch (InvalidSyntaxException e)
            {
                // no filter is given
            }
        }
        return contributors;
    }
}
