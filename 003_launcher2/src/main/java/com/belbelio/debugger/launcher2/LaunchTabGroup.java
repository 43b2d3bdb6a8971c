/*
 * Builds the tab set of the launch configuration dialog and prepares each configuration before the
 * tabs see it. The static createTabs assembles the tabs in display order from the configuration
 * database and any registered contributors. LaunchHelper.isValid also calls it to check a
 * configuration against every tab. The dialog variant appends the Common tab, or shows a single
 * error tab when the database cannot be read. setDefaults stamps the distribution release and
 * migrates new copies. initializeFrom upgrades stale working copies, after a notice and a backup,
 * before the base class hands the configuration to the tabs.
 */
package com.belbelio.debugger.launcher2;

import com.belbelio.debug.configdatabase.interfaces.ConfigDatabaseException;
import com.belbelio.debug.configdatabase.interfaces.IOSExtension;
import com.belbelio.debug.osext.launch.Activator;
import com.belbelio.debug.osext.launch.IOSExtensionTabsContributor;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;
import com.belbelio.debugger.launcher2.tabs.arguments.ArgumentsTab;
import com.belbelio.debugger.launcher2.tabs.connection.ConfigDBSetupException;
import com.belbelio.debugger.launcher2.tabs.connection.ConnectionTab;
import com.belbelio.debugger.launcher2.tabs.debugger.DebuggerTabAdapter;
import com.belbelio.debugger.launcher2.tabs.env.AEnvironmentTab;
import com.belbelio.debugger.launcher2.tabs.files.FilesTab;
import com.belbelio.debugger.launcher2.tabs.rtos.OSTab;
import com.belbelio.ds.DSPlugin;
import com.belbelio.ds.IDistribution;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class LaunchTabGroup extends AbstractLaunchConfigurationTabGroup
{
  @Override
  public void createTabs(ILaunchConfigurationDialog dialog, String mode)
  {
    try
    {
      // Arrays.copyOf returns a new array one slot longer, with a null last slot that the next
      // line fills, so CommonTab follows even the contributed tabs.
      fTabs = createTabs();
      // The dialog ends with the Common tab: favourites and the console output file, where the command log goes.
      fTabs = Arrays.copyOf(fTabs, fTabs.length + 1);
      fTabs[fTabs.length - 1] = new CommonTab();
    }
    catch (ConfigDatabaseException e)
    {
      // When the database cannot be read, the error tab replaces every other tab. It always
      // reports invalid and cannot save, so no configuration can be edited in this state.
      fTabs = new ILaunchConfigurationTab[] { new NoConfigDbFailTab(e) };
    }

    if (mode == null)
    {
      mode = "";
    }

  }  
  
  /**
   * Builds new tab instances on each call, and the list order is the order the tabs appear in. It
   * declares ConfigDatabaseException, which the dialog turns into the error tab and
   * LaunchHelper.isValid turns into a message.
   */
  public static ILaunchConfigurationTab[] createTabs() throws ConfigDatabaseException {
	  List<ILaunchConfigurationTab> tabs = new ArrayList<ILaunchConfigurationTab>(10);
	    
	    final ConnectionTab connectionTab = new ConnectionTab();
	    
	    tabs.add(connectionTab);
	    // FilesTab is given the same ConnectionTab instance that sits first in the list, so both
	    // tabs work from one connection tab object.
	    tabs.add(new FilesTab(connectionTab));
	    tabs.add(new DebuggerTabAdapter());
	    
	    List<IOSExtension> oses = null;
	    try
	    {
	        // The OS tab is added only when the database lists at least one OS extension. A
	        // ConfigDBSetupException just leaves it out, and the remaining tabs are still built.
	        oses = ConfigurationDatabaseWrapper.getInstance().getOSExtensions();
	        if (!oses.isEmpty())
	        {
	            tabs.add(new OSTab());
	        }
	    }
	    catch (ConfigDBSetupException e)
	    {
	    }
	    
	    tabs.add(new ArgumentsTab());
	    tabs.add(new AEnvironmentTab());
	    
        // Tabs from each registered contributor follow the built-in ones, in the order each
        // contributor's collection iterates.
        Collection<IOSExtensionTabsContributor> osTabs = Activator.getTabsContributors();
	    
        for (IOSExtensionTabsContributor contributor : osTabs)
        {
            Collection<ILaunchConfigurationTab> contributedTabs = contributor.getContributedTabs();
            for (ILaunchConfigurationTab tab : contributedTabs)
            {
                 tabs.add(tab);
            }
        }
	    
	    return tabs.toArray(new ILaunchConfigurationTab[tabs.size()]);
  }

  @Override
  public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
  {
        IDistribution dist = DSPlugin.getInstance().getDistributionInformation();
        // The installed distribution's release is written before the base defaults are applied and
        // before any migration runs.
        configuration.setAttribute("ds5_launch_configuration_version", dist.getVersion().getRelease());
	  super.setDefaults(configuration);
	  try
	  {
		  // Migration works on the defaults just set. A failure is only logged, so the working
		  // copy keeps its defaults.
		  if (configuration.isMigrationCandidate())
		  {
			  // perform any necessary work to this copy to take it from its old state to a state suitable for it to 
			  // perform its work
			  configuration.migrate();
		  }
	  }
	  catch (CoreException ce)
	  {
  		  LauncherPlugin.log(LauncherPlugin.M_ERR_CREATING_DEFAULT_CONFIGURATION, ce);
	  }
  }

	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// Runs first so that any upgrade has already happened when the base class passes the
		// configuration to each tab.
		checkLaunchConfigurationIsUpToDate(configuration);
		
		super.initializeFrom(configuration);
	}

	private void checkLaunchConfigurationIsUpToDate(ILaunchConfiguration configuration) {
		boolean migrate = false;
		try {
			// Only working copies are considered, and a stored configuration is left as it is. If
			// the check throws, migrate stays false and the tabs read the configuration unchanged.
			migrate = (configuration instanceof ILaunchConfigurationWorkingCopy) && configuration.isMigrationCandidate();
		} catch (CoreException e) {
			LauncherPlugin.log(
					MessageFormat.format(LauncherPlugin.M_ERR_DETERMINING_IF_CONFIGURATION_NEEDS_UPGRADING, configuration.getName()), e);
		}
		
		if(migrate) {
			LaunchConfigurationManipulator m = new LaunchConfigurationManipulator(configuration);
			
			try {
				
				// inform the user that we are about to migrate
				String message = MessageFormat.format(LauncherPlugin.M_UPGRADING_LAUNCH_CONFIG_MSG, configuration.getName());
				String backupFilename = m.getBackupFile().toString();
				
				LaunchConfigurationUpgradeDialog d = new LaunchConfigurationUpgradeDialog(null, LauncherPlugin.M_UPGRADING_LAUNCH_CONFIG_TITLE, message);
				// The dialog lists the backup file path as its only operation. The result of open
				// is not read, so the backup and the upgrade go ahead once it has been called.
				d.setOperations(new String [] { backupFilename });
				d.open();
				
				LauncherPlugin.info(MessageFormat.format(LauncherPlugin.M_INFO_UPGRADING_LAUNCH_CONFIG, message, backupFilename));
				
				// first, back up the current launch configuration so that we have something to recover from
				m.backupLaunchConfiguration();
				
				// then perform the upgrade
				m.performUpgrade();
			} catch (CoreException e) {
				// A failed backup or upgrade is logged with the configuration's name, and
				// initializeFrom then carries on with the configuration as it stands.
				LauncherPlugin.log(MessageFormat.format(LauncherPlugin.M_ERR_LAUNCH_CONFIG_UPGRADE_FAILED, 
						configuration.getName()), e);
			}
		}
	}
  
}
