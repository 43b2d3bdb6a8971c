/* Stand-in for the debugger engine's OS extension launch tabs (not served). */
package com.belbelio.debug.osext.launch;

import org.eclipse.debug.ui.ILaunchConfigurationTab;

import java.util.Collection;

public interface IOSExtensionTabsContributor
{
    Collection<ILaunchConfigurationTab> getContributedTabs();
}
