/*
 * Sets the default for both the full and the enabled config database path preferences to the same
 * string. That string joins the absolute paths of every distribution-provided database location,
 * so every default location starts out enabled.
 */
package com.belbelio.debugger.launcher2.preferences;

import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.ds.ConfigDbDetails;
import com.belbelio.ds.DSPlugin;

import java.io.File;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer
{
 public PreferenceInitializer()
 {
     super();
 }

 public void initializeDefaultPreferences()
 {
     StringBuilder paths = new StringBuilder();

     for (ConfigDbDetails details : DSPlugin.getInstance().getDistributionInformation().getConfigurationDatabaseLocations())
     {
         // The separator goes only between entries: locations /a and /b give "/a:/b" on Unix, and
         // no locations give an empty string.
         if (paths.length() > 0)
         {
             paths.append(File.pathSeparator);
         }

         paths.append(details.getLocation().toFile().getAbsolutePath());
     }

     IPreferenceStore store = LauncherPlugin.getInstance().getPreferenceStore();
     store.setDefault(PreferenceConstants.CONFIG_DB_PATH, paths.toString());
     store.setDefault(PreferenceConstants.ENABLED_CONFIG_DB_PATH, paths.toString());
 }
}
