/*
 * Works the DTSL configuration editor opened from the Connection tab's Edit button. One test saves
 * a named option set with a changed trace buffer size, applies it and reopens the editor to find
 * the set and value again. The other adds a set, tries to delete every set and checks that the
 * count is unchanged. The editor and its confirmation are modal, so they are opened and answered
 * through later while the test thread polls with until.
 */
package com.belbelio.debugger.tests.launcher;

import static com.belbelio.debugger.tests.launcher.Tabs.dialog;
import static com.belbelio.debugger.tests.launcher.Tabs.field;
import static com.belbelio.debugger.tests.launcher.Tabs.find;
import static com.belbelio.debugger.tests.launcher.Tabs.press;
import static com.belbelio.debugger.tests.launcher.Tabs.ui;
import static com.belbelio.debugger.tests.launcher.Tabs.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

class DtslOptionsTest
{
    private static final String EDITOR = "DTSL Configuration Editor";

    @Test
    void theOptionsEditorSavesANamedOptionSetAndLoadsItAgain() throws Exception
    {
        Tabs.run(tabs -> {
            tabs.pick("Stand-in", "Simulated Cortex-M4");
            Control connection = tabs.show("Connection").getControl();
            Tabs.later(() -> press(connection, "Edit..."));
            until(() -> dialog(EDITOR) != null);
            ui(() -> {
                field(dialog(EDITOR), "Name:", Text.class).setText("small");
                field(dialog(EDITOR), "Trace buffer size (bytes)", Text.class).setText("4096");
                press(dialog(EDITOR), "OK");
                return null;
            });
            // The label changes only after the editor closes and names the chosen set, so waiting
            // for it ensures apply sees the saved set.
            until(() -> field(connection, "DTSL options:", Label.class).getText().equals("Use the options in small"));
            tabs.apply();

            // The attribute holds just the set name.
            assertEquals("small", tabs.attribute("dtsl_options_file"));

            Tabs.later(() -> press(connection, "Edit..."));
            until(() -> dialog(EDITOR) != null);
            // The editor has a single SWT List, found by type, and the saved set must be listed in
            // it.
            assertTrue(ui(() -> List.of(find(dialog(EDITOR), org.eclipse.swt.widgets.List.class, null).getItems()))
                    .contains("small"));
            // On reopening, the size field must show the saved 4096.
            assertEquals("4096", ui(() -> field(dialog(EDITOR), "Trace buffer size (bytes)", Text.class).getText()));
        });
    }

    @Test
    void deletingEveryOptionSetIsRefused() throws Exception
    {
        Tabs.run(tabs -> {
            tabs.pick("Stand-in", "Simulated Cortex-M4");
            Control connection = tabs.show("Connection").getControl();
            Tabs.later(() -> press(connection, "Edit..."));
            until(() -> dialog(EDITOR) != null);
            org.eclipse.swt.widgets.List list = ui(() -> find(dialog(EDITOR), org.eclipse.swt.widgets.List.class, null));
            // The add action is a ToolItem, matched by its tooltip and fired with a Selection
            // event.
            ui(() -> {
                for (ToolItem item : find(dialog(EDITOR), ToolBar.class, null).getItems())
                    if ("Add a new option set".equals(item.getToolTipText()))
                        item.notifyListeners(SWT.Selection, new Event());
                return null;
            });
            int count = ui(list::getItemCount);
            // At least two sets must exist, so selecting all covers more than one.
            assertTrue(count >= 2);
            // Delete with every set selected, and confirm.
            Tabs.later(() -> {
                list.selectAll();
                Event key = new Event();
                key.keyCode = SWT.DEL;
                list.notifyListeners(SWT.KeyUp, key);
            });
            until(() -> dialog("DTSL options") != null);
            ui(() -> {
                // Confirming with OK rules out a cancel as the reason every set remains.
                press(dialog("DTSL options"), "OK");
                return null;
            });
            until(() -> dialog("DTSL options") == null);

            // count was read before the delete, and the same count must remain after it.
            assertEquals(count, (int) ui(list::getItemCount));
        });
    }
}
