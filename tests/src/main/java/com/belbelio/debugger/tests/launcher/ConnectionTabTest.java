/*
 * Exercises the Connection tab in several ways: choosing a platform, project type and activity,
 * typing a port, browsing for debug hardware in a sortable table, checking the port range, and
 * turning off the model's virtual file system. Each test runs inside Tabs.run and changes widgets
 * through ui on the UI thread. It then applies and reads the launch attributes or asks the tab
 * whether it is valid. Dialogs opened by buttons are started through later, and the test thread
 * waits for them with until.
 */
package com.belbelio.debugger.tests.launcher;

import static com.belbelio.debugger.tests.launcher.Tabs.dialog;
import static com.belbelio.debugger.tests.launcher.Tabs.field;
import static com.belbelio.debugger.tests.launcher.Tabs.find;
import static com.belbelio.debugger.tests.launcher.Tabs.press;
import static com.belbelio.debugger.tests.launcher.Tabs.ui;
import static com.belbelio.debugger.tests.launcher.Tabs.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class ConnectionTabTest
{
    @Test
    void pickingAnActivityWritesItsPlatformActivityAndParameters() throws Exception
    {
        Tabs.run(tabs -> {
            tabs.pick("Stand-in", "Linux Board", "Linux Application Debug",
                    "Start gdbserver and debug target resident application");
            setField(tabs, "Port:", "5100");
            tabs.apply();

            // The platform attribute joins the two names given to pick with " - ".
            assertEquals("Stand-in - Linux Board", tabs.attribute("config_db_platform_name"));
            assertEquals("Linux Application Debug", tabs.attribute("config_db_project_type"));
            assertEquals("GDB_SERVER", tabs.attribute("config_db_project_type_id"));
            assertEquals("Start gdbserver and debug target resident application",
                    tabs.attribute("config_db_activity_name"));
            assertEquals("DEBUG_RESIDENT_APP", tabs.attribute("FILES.SELECTED_DEBUG_OPEATION"));
            // The port is stored as the text typed, not as a number.
            assertEquals("5100", tabs.attribute("gdb_port"));
        });
    }

    @Test
    void browsingListsTheProbesSortsThemByAColumnAndConnectsToTheOneChosen() throws Exception
    {
        Tabs.run(tabs -> {
            tabs.pick("Stand-in", "Simulated Cortex-M4");
            ILaunchConfigurationTab connection = tabs.show("Connection");
            Tabs.later(() -> press(connection.getControl(), "Browse..."));
            // The probe list can fill after the dialog opens, so the wait also needs both rows
            // present.
            until(() -> dialog("Select debug hardware") != null
                    && find(dialog("Select debug hardware"), Table.class, null).getItemCount() == 2);
            Table table = ui(() -> find(dialog("Select debug hardware"), Table.class, null));

            // Compared as sets because the order before any sort is not checked.
            assertEquals(Set.of("TCP:localhost", "TCP:127.0.0.1"), Set.copyOf(ui(() -> names(table))));
            // A click on a column sorts by it, a second click the other way.
            for (int click = 0; click < 2; click++)
            {
                List<String> names = ui(() -> {
                    table.getColumn(1).notifyListeners(SWT.Selection, new Event());
                    return names(table);
                });
                boolean up = ui(() -> table.getSortDirection() == SWT.UP);
                assertEquals(up ? List.of("TCP:127.0.0.1", "TCP:localhost") : List.of("TCP:localhost", "TCP:127.0.0.1"),
                        names);
            }
            ui(() -> {
                // The row is chosen by its place in the current sorted order, not by a fixed
                // index.
                table.setSelection(names(table).indexOf("TCP:127.0.0.1"));
                table.notifyListeners(SWT.Selection, new Event());
                press(dialog("Select debug hardware"), "OK");
                return null;
            });
            // The Connection field is filled after the dialog closes, so the test waits until it
            // is non-empty before applying.
            until(() -> field(connection.getControl(), "Connection:", Text.class).getText().length() > 0);
            tabs.apply();

            assertEquals("TCP:127.0.0.1", tabs.attribute("rvi_address"));
        });
    }

    @Test
    void aPortOutOfRangeMakesTheConnectionInvalid() throws Exception
    {
        Tabs.run(tabs -> {
            tabs.pick("Stand-in", "gdbserver Target");
            // 70000 is above 65535, the top of the valid range 0 to 65535.
            setField(tabs, "Port:", "70000");
            tabs.apply();
            ILaunchConfigurationTab connection = tabs.show("Connection");

            assertFalse(ui(() -> connection.isValid(tabs.copy)));
            assertEquals("The connection settings of Connections via gdbserver are not valid - "
                    + "Port must be a port number from 0 to 65535.", connection.getErrorMessage());
        });
    }

    @Test
    void aModelWithoutTheVirtualFileSystemNeedsNoHostFolder() throws Exception
    {
        Tabs.run(tabs -> {
            tabs.pick("Stand-in", "Cortex-A9 RTSM", "Linux Application Debug",
                    "Start gdbserver and debug target resident application");
            // A folder that does not exist; once the virtual file system is off, the tab must stop
            // requiring it.
            setField(tabs, "Host folder:", "/no/such/folder");
            ILaunchConfigurationTab connection = tabs.show("Connection");
            ui(() -> {
                Button vfs = find(connection.getControl(), Button.class, "Enable virtual file system support");
                vfs.setSelection(false);
                // setSelection sends no event, so Selection is fired for the tab to react.
                vfs.notifyListeners(SWT.Selection, new Event());
                return null;
            });
            tabs.apply();

            // Because the default is true, a missing attribute would read "true"; "false" proves
            // the tab wrote the value.
            assertEquals("false", String.valueOf(tabs.copy.getAttribute("VFS_ENABLED", true)));
            // The message supplier shows the tab's error text only when the check fails.
            assertTrue(ui(() -> connection.isValid(tabs.copy)), () -> connection.getErrorMessage());
        });
    }

    /**
     * Shows the Connection tab on every call and types into the field of that label; it does not
     * apply.
     */
    private static void setField(Tabs tabs, String label, String value) throws Exception
    {
        ILaunchConfigurationTab connection = tabs.show("Connection");
        ui(() -> {
            field(connection.getControl(), label, Text.class).setText(value);
            return null;
        });
    }

    /**
     * Column 1 holds the connection names that the tests compare; other columns are not read.
     */
    private static List<String> names(Table table)
    {
        List<String> names = new ArrayList<String>();
        for (TableItem item : table.getItems())
            names.add(item.getText(1));
        return names;
    }
}
