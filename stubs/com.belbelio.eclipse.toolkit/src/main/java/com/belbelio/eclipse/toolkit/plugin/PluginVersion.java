/* Stand-in for the maker's UI toolkit (not served): a plug-in's version, from its bundle. */
package com.belbelio.eclipse.toolkit.plugin;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Version;

public class PluginVersion
{
    private final Version mVersion;

    public PluginVersion(AbstractUIPlugin plugin)
    {
        mVersion = plugin.getBundle().getVersion();
    }

    /** major.minor.micro */
    public String getPrimary()
    {
        return mVersion.getMajor() + "." + mVersion.getMinor() + "." + mVersion.getMicro(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The qualifier (empty when the bundle has none). */
    public String getBuild()
    {
        return mVersion.getQualifier();
    }
}
