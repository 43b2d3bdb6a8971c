/* Stand-in for Eclipse CDT (not served): CDT's access to the running platform. */
package org.eclipse.cdt.utils;

import org.osgi.framework.Bundle;

public final class Platform
{
    public static Bundle getBundle(String symbolicName)
    {
        return org.eclipse.core.runtime.Platform.getBundle(symbolicName);
    }
}
