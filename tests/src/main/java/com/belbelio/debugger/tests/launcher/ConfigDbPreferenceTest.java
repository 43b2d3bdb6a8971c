/*
 * Adds a configuration database through the preference page UI, then checks that it is enabled and
 * that its platforms become available. The dialogs are modal, so they are opened with Tabs.later.
 * The test thread waits for each one with until and drives it through ui. Both the database list
 * and the enabled list are saved first and restored in finally.
 */
package com.belbelio.debugger.tests.launcher;

import static com.belbelio.debugger.tests.launcher.Tabs.dialog;
import static com.belbelio.debugger.tests.launcher.Tabs.field;
import static com.belbelio.debugger.tests.launcher.Tabs.press;
import static com.belbelio.debugger.tests.launcher.Tabs.ui;
import static com.belbelio.debugger.tests.launcher.Tabs.until;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.launcher2.LauncherPlugin;
import com.belbelio.debugger.launcher2.databasewrapper.ConfigurationDatabaseWrapper;

class ConfigDbPreferenceTest
{
    private static final String ADD = "Add configuration database location";

    @Test
    void theConfigDatabasePageAddsADatabaseLocation() throws Exception
    {
        IPreferenceStore preferences = LauncherPlugin.getInstance().getPreferenceStore();
        String databases = preferences.getString("config_db_path");
        String enabled = preferences.getString("enabled_config_db_path");
        try
        {
            // open() blocks until the dialog closes, so it is queued to run later on the UI thread
            // instead of being waited on.
            Tabs.later(() -> PreferencesUtil.createPreferenceDialogOn(null,
                    "com.belbelio.debugger.launcher2.preferences.ConfigDBPreferencePage", null, null).open());
            until(() -> dialog("Preferences") != null);
            // Add opens a second modal dialog, so it is queued the same way.
            Tabs.later(() -> press(dialog("Preferences"), "Add..."));
            until(() -> dialog(ADD) != null);
            ui(() -> {
                field(dialog(ADD), "Name:", Text.class).setText("Test phones");
                field(dialog(ADD), "Location:", Text.class).setText(AndroidTabsTest.DATABASE);
                press(dialog(ADD), "OK");
                return null;
            });
            // The count must be exactly 1, so the page is expected to start with no user databases
            // listed.
            until(() -> field(dialog("Preferences"), "User configuration databases:", Table.class).getItemCount() == 1);
            ui(() -> {
                press(dialog("Preferences"), "Apply and Close");
                return null;
            });
            until(() -> dialog("Preferences") == null);

            // A separator must follow the location, so it is expected not to be the last entry in
            // the enabled list.
            assertTrue(preferences.getString("enabled_config_db_path").contains(AndroidTabsTest.DATABASE + File.pathSeparator));
            List<String> platforms = new ArrayList<String>();
            ConfigurationDatabaseWrapper.getInstance().getPlatformNames(true).forEach(platforms::add);
            // The platform name joins the two parts that AndroidTabsTest passes to pick, with " -
            // " between them.
            assertTrue(platforms.contains("Test - Android Phone"));
        }
        finally
        {
            preferences.setValue("config_db_path", databases);
            preferences.setValue("enabled_config_db_path", enabled);
        }
    }
}
