/*
 * Drives the launch tabs against a test phone database. The test enables that database, picks the
 * phone platform and waits for the Connection tab to describe the device. It then sets a project
 * directory on the Files tab, picks the first activity found and applies. The written attributes
 * must name the device, its ABI, the directory, the process and the activity. Widget access goes
 * through Tabs.ui, Tabs.until polls for work the tabs finish later, and the database preference is
 * restored in finally.
 */
package com.belbelio.debugger.tests.launcher;

import static com.belbelio.debugger.tests.launcher.Tabs.field;
import static com.belbelio.debugger.tests.launcher.Tabs.ui;
import static com.belbelio.debugger.tests.launcher.Tabs.until;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.launcher2.LauncherPlugin;

class AndroidTabsTest
{
    /** The database of the test phone (tests/data/launcher-database), as the preference page adds it. */
    static final String DATABASE = new File(System.getProperty("debugger.test.data"), "launcher-database").getPath();

    @Test
    void theDeviceItsDetailsAndTheApplicationActivityChosenAreWritten() throws Exception
    {
        IPreferenceStore preferences = LauncherPlugin.getInstance().getPreferenceStore();
        String databases = preferences.getString("enabled_config_db_path");
        preferences.setValue("enabled_config_db_path", databases + File.pathSeparator + DATABASE);
        try
        {
            Tabs.run(tabs -> {
                tabs.pick("Test", "Android Phone");
                Control connection = tabs.show("Connection").getControl();
                // Device details arrive later. Waiting for either an API or an Error prefix lets
                // the wait end on failure too, so the assertion below shows the error text instead
                // of timing out.
                until(() -> field(connection, "Device details:", Label.class).getText().matches("API.*|Error.*"));
                assertEquals("API level 19.  ABIs: armeabi-v7a.  Root access available.",
                        ui(() -> field(connection, "Device details:", Label.class).getText()));

                String app = Files.createTempDirectory("phone-app").toString();
                Control files = tabs.show("Files").getControl();
                // ui returns a value, so blocks that only set widgets return null.
                ui(() -> {
                    field(files, "Project directory:", Text.class).setText(app);
                    return null;
                });
                // Activities are listed only after the project directory is set, so the test waits
                // until the combo has items.
                until(() -> field(files, "Activity:", Combo.class).getItemCount() > 0);
                ui(() -> {
                    Combo activity = field(files, "Activity:", Combo.class);
                    activity.select(0);
                    // A programmatic select sends no Selection event in SWT, so the event is fired
                    // by hand for the tab to take the choice.
                    activity.notifyListeners(SWT.Selection, new Event());
                    return null;
                });
                // The tab state must be applied before attributes are read; the values below come
                // from the phone and app in the test data.
                tabs.apply();

                assertEquals("phone-1", tabs.attribute("ANDROID_DEVICE"));
                assertEquals("armeabi-v7a", tabs.attribute("ANDROID_PREFERRED_ABI"));
                assertEquals(app, tabs.attribute("ANDROID_APP_DIR"));
                assertEquals("com.example.phone", tabs.attribute("ANDROID_PROCESS_NAME"));
                assertEquals("com.example.phone.Main", tabs.attribute("ANDROID_ACTIVITY_NAME"));
            });
        }
        finally
        {
            preferences.setValue("enabled_config_db_path", databases);
        }
    }
}
