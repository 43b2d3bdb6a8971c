/*
 * Checks that a launch configuration saved with an old platform name is migrated when the launch
 * tabs load it. The test first appends a test database to the enabled database path preference. It
 * then saves a configuration with the old name and loads it into freshly built tabs on the UI
 * thread, while a timer confirms the modal upgrade dialog. Finally it checks the dialog title, the
 * renamed platform and a single backup file. The preference is restored in finally so that later
 * tests see the original database list.
 */
package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.launcher2.LaunchTabGroup;
import com.belbelio.debugger.launcher2.LauncherPlugin;

class UpgradeLaunchTest
{
    @Test
    void anOldConfigurationIsUpgradedWhenTheTabsOpenIt() throws Exception
    {
        // A database (added as the preference page adds one) holds the platform under its new name.
        IPreferenceStore preferences = LauncherPlugin.getInstance().getPreferenceStore();
        String databases = preferences.getString("enabled_config_db_path");
        // Entries are joined with File.pathSeparator, so the test database is added to the list
        // already enabled, not put in its place.
        preferences.setValue("enabled_config_db_path", databases + File.pathSeparator
                + new File(System.getProperty("debugger.test.data"), "upgrade-database"));
        try
        {
            upgrade();
        }
        finally
        {
            preferences.setValue("enabled_config_db_path", databases);
        }
    }

    private static void upgrade() throws Exception
    {
        ILaunchConfigurationWorkingCopy old = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType("com.belbelio.debugger.launcher2").newInstance(null, "L17");
        old.setAttribute("config_db_platform_name", "ARM - EB-CT-R4F");
        ILaunchConfiguration saved = old.doSave();
        // The old platform name alone must mark the saved configuration for migration, before any
        // tab has touched it.
        assertTrue(saved.isMigrationCandidate());

        // The tabs receive a working copy, so the upgrade is seen on copy and not on saved.
        ILaunchConfigurationWorkingCopy copy = saved.getWorkingCopy();
        List<String> dialogs = new ArrayList<String>();
        Display display = Display.getDefault();
        display.syncExec(() -> {
            // The upgrade dialog is modal: press its OK as the user does.
            display.timerExec(1000, () -> {
                for (Shell shell : display.getShells())
                    if (shell.getData() != null
                            && shell.getData().getClass().getSimpleName().equals("LaunchConfigurationUpgradeDialog"))
                    {
                        dialogs.add(shell.getText());
                        shell.getDefaultButton().notifyListeners(SWT.Selection, null);
                    }
            });
            LaunchTabGroup group = new LaunchTabGroup();
            group.createTabs(null, ILaunchManager.DEBUG_MODE);
            // Each tab needs its control created on a parent shell before initializeFrom can fill
            // it.
            Shell shell = new Shell();
            for (ILaunchConfigurationTab tab : group.getTabs())
                tab.createControl(shell);
            // The assertions that follow expect the upgrade and its dialog to happen inside
            // initializeFrom.
            group.initializeFrom(copy);
            group.dispose();
            shell.dispose();
        });

        assertEquals(List.of("Upgrading debug configuration"), dialogs);
        assertEquals("ARM Development Boards - EB-CT-R4F", copy.getAttribute("config_db_platform_name", ""));
        File backups = new File(Platform.getStateLocation(Platform.getBundle("com.belbelio.ds")).toFile(),
                "launchConfigBackups");
        // Exactly one backup whose name starts with "L17 (backup " must exist in the state
        // location of the com.belbelio.ds bundle.
        assertTrue(backups.list((dir, name) -> name.startsWith("L17 (backup ")).length == 1);
    }
}
