/*
 * Checks what each remaining launch tab writes to the configuration. Files stores the download
 * image as the first resource of the ICE_DEBUG operation and reports a missing file. Debugger
 * stores connect-only and the post-connect commands, OS Awareness stores the chosen extension id,
 * and Arguments stores program arguments as typed. Environment stores a variable added through its
 * dialog. Each test picks a platform where the tab needs one, edits through ui, applies, and then
 * reads the attributes of tabs.copy.
 */
package com.belbelio.debugger.tests.launcher;

import static com.belbelio.debugger.tests.launcher.Tabs.check;
import static com.belbelio.debugger.tests.launcher.Tabs.dialog;
import static com.belbelio.debugger.tests.launcher.Tabs.field;
import static com.belbelio.debugger.tests.launcher.Tabs.find;
import static com.belbelio.debugger.tests.launcher.Tabs.press;
import static com.belbelio.debugger.tests.launcher.Tabs.ui;
import static com.belbelio.debugger.tests.launcher.Tabs.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class LaunchTabsTest
{
    /**
     * The image from the test data directory must exist for the valid case to pass.
     */
    private static final String IMAGE = new File(System.getProperty("debugger.test.data"), "target.elf").getPath();

    @Test
    void theFilesTabWritesTheApplicationOfTheDebugOperation() throws Exception
    {
        Tabs.run(tabs -> {
            tabs.pick("Stand-in", "Simulated Cortex-M4");
            ILaunchConfigurationTab files = type(tabs, "Files", "Application on host to download:", IMAGE);

            // Resources are indexed from 0 under the operation name, each as a TYPE and VALUE
            // pair.
            assertEquals("APP_ON_HOST_TO_DOWNLOAD", tabs.attribute("FILES.ICE_DEBUG.RESOURCES.0.TYPE"));
            assertEquals(IMAGE, tabs.attribute("FILES.ICE_DEBUG.RESOURCES.0.VALUE"));
            // Validity is checked on the same copy after apply.
            assertTrue(ui(() -> files.isValid(tabs.copy)));
        });
    }

    @Test
    void aMissingApplicationFileIsReported() throws Exception
    {
        Tabs.run(tabs -> {
            tabs.pick("Stand-in", "Simulated Cortex-M4");
            ILaunchConfigurationTab files = type(tabs, "Files", "Application on host to download:", "/no/app.elf");

            assertFalse(ui(() -> files.isValid(tabs.copy)));
            // The message repeats the path exactly as typed.
            assertEquals("The application on host to download /no/app.elf does not exist.", files.getErrorMessage());
        });
    }

    @Test
    void theDebuggerTabWritesTheRunControlAndCommands() throws Exception
    {
        Tabs.run(tabs -> {
            // No platform is picked, so the Debugger tab is driven with the default selection.
            Control debugger = tabs.show("Debugger").getControl();
            ui(() -> {
                check(debugger, "Connect only");
                check(debugger, "Execute debugger commands");
                field(debugger, "Execute debugger commands", Text.class).setText("break add");
                return null;
            });
            tabs.apply();

            // The default is false, so only an attribute that was written can make this true.
            assertEquals(true, tabs.copy.getAttribute("connectOnly", false));
            // With connect only, no stop expression may be written, so the attribute must be
            // absent.
            assertEquals(null, tabs.attribute("stopAtExpression"));
            assertEquals(true, tabs.copy.getAttribute("KEY_COMMANDS_AFTER_CONNECT", false));
            assertEquals("break add", tabs.attribute("KEY_COMMANDS_AFTER_CONNECT_TEXT"));
        });
    }

    @Test
    void theOsTabWritesTheOsChosen() throws Exception
    {
        Tabs.run(tabs -> {
            tabs.pick("Stand-in", "Simulated Cortex-M4");
            Control os = tabs.show("OS Awareness").getControl();
            ui(() -> {
                Combo combo = find(os, Combo.class, null);
                // indexOf gives -1 if the entry is missing; SWT ignores select(-1), and the
                // assertion then reports a different id.
                combo.select(combo.indexOf("Stand-in RTOS"));
                combo.notifyListeners(SWT.Selection, new Event());
                return null;
            });
            tabs.apply();

            assertEquals("standin.rtos", tabs.attribute("os_extension_id"));
        });
    }

    @Test
    void theArgumentsTabWritesTheProgramArguments() throws Exception
    {
        Tabs.run(tabs -> {
            Control arguments = tabs.show("Arguments").getControl();
            ui(() -> {
                find(arguments, Text.class, null).setText("-v ${workspace_loc}");
                return null;
            });
            tabs.apply();

            // The variable reference stays unexpanded in the attribute.
            assertEquals("-v ${workspace_loc}", tabs.attribute("args.program_args"));
        });
    }

    @Test
    void theEnvironmentTabWritesTheVariablesAdded() throws Exception
    {
        Tabs.run(tabs -> {
            Control environment = tabs.show("Environment").getControl();
            // Button and label texts are matched with their & mnemonic markers included.
            Tabs.later(() -> press(environment, "&Add..."));
            until(() -> dialog("New Environment Variable") != null);
            ui(() -> {
                field(dialog("New Environment Variable"), "&Name:", Text.class).setText("TRACE");
                field(dialog("New Environment Variable"), "&Value:", Text.class).setText("on");
                press(dialog("New Environment Variable"), "OK");
                return null;
            });
            // The new row must appear in the table before applying.
            until(() -> find(environment, Table.class, null).getItemCount() == 1);
            tabs.apply();

            // The default is an empty map, so a missing attribute fails the comparison instead of
            // throwing.
            assertEquals(Map.of("TRACE", "on"), tabs.copy.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, Map.of()));
        });
    }

    /** Types value into the field of label on the tab of that name and applies. */
    private static ILaunchConfigurationTab type(Tabs tabs, String tab, String label, String value) throws Exception
    {
        // The tab is returned so that callers can ask it for validity and its error message after
        // apply.
        ILaunchConfigurationTab shown = tabs.show(tab);
        ui(() -> {
            field(shown.getControl(), label, Text.class).setText(value);
            return null;
        });
        tabs.apply();
        return shown;
    }
}
