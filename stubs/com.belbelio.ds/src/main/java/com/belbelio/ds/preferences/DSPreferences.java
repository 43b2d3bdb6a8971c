/* Stand-in for the maker's distribution bundle (not served): the distribution's settings. */
package com.belbelio.ds.preferences;

import java.io.File;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class DSPreferences
{
    /**
     * The folder the product is installed in, or null if it is not known.
     */
    public static IPath getInstallLocation()
    {
        Location install = Platform.getInstallLocation();
        if (install == null || install.getURL() == null)
        {
            return null;
        }
        try
        {
            return IPath.fromFile(new File(install.getURL().toURI()));
        }
        catch (URISyntaxException | IllegalArgumentException e)
        {
            return IPath.fromOSString(install.getURL().getPath());
        }
    }
}
