/*
 * Exercises the Scripts view end to end on a live connection. The New Script wizard creates a .ds
 * file that opens in an editor, and its commands run in the Debug Console. A Jython file is then
 * imported and run with parameters, Edit reopens a script, and Delete removes both scripts from
 * the favourites and from the disk. Each name is made unique with nanoTime, so rows left by
 * earlier runs cannot satisfy the checks. rows joins the table's row texts, and select picks rows
 * by prefix, so one call can choose the .ds and .py files of the same name.
 */
package com.belbelio.debugger.tests.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.debugConsole.DebugConsolePage;
import com.belbelio.debugger.views.debugConsole.DebugConsoleView;
import com.belbelio.debugger.views.scripts.ScriptsView;

/** V4: the Scripts view and the New Script wizard: new, edit, import, run, parameters, delete. */
class ScriptsViewTest
{
    private static String rows(Table table)
    {
        return Ui.sync(() -> String.join("\n", Arrays.stream(table.getItems()).map(TableItem::getText).toList()));
    }

    /** Selects the rows whose text starts with one of names. */
    private static void select(Table table, String... names)
    {
        Ui.sync(() -> {
            // The old selection is cleared first so that only rows matching names end up selected.
            // The Selection event is then sent by hand, because selecting in code sends none.
            table.deselectAll();
            for (TableItem item : table.getItems())
                for (String name : names)
                    if (item.getText().startsWith(name))
                        table.select(table.indexOf(item));
            table.notifyListeners(SWT.Selection, new Event());
            return null;
        });
    }

    @Test
    void scriptsAreMadeEditedImportedRunWithParametersAndDeleted() throws Exception
    {
        ConnectionController connection = Ui.connect("V4");
        DebugConsolePage commands = CommandsViewTest.page(Ui.show(DebugConsoleView.ID), connection);
        ScriptsView view = Ui.show(ScriptsView.ID);
        // The view's own table (the window holds other views' tables).
        Table table = Ui.sync(
                () -> Ui.find((Control) view.getSite().getService(MPart.class).getWidget(), Table.class, null));
        String tmp = System.getProperty("java.io.tmpdir");
        String name = "v4-" + System.nanoTime();

        // New: the wizard makes the file, lists it and opens it in an editor, where the user writes it.
        Ui.press(view, "Create a new script");
        Shell wizard = Ui.dialog("New Script");
        Ui.sync(() -> {
            List<Text> fields = LiveConnection.all(wizard, Text.class);
            // The first text field takes the folder and the second the name. The file that appears
            // in the table is name plus .ds.
            fields.get(0).setText(tmp);
            fields.get(1).setText(name);
            return null;
        });
        Ui.answer("New Script", "Finish");
        File ds = new File(tmp, name + ".ds");
        assertTrue(LiveConnection.await(() -> rows(table).contains(name + ".ds")), rows(table));
        IEditorPart[] editor = new IEditorPart[1];
        // A one-element array hands the editor out of the wait, which lasts until the active
        // editor is the new script.
        assertTrue(LiveConnection.await(() -> (editor[0] = Ui.sync(() -> PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage().getActiveEditor())) != null
                && editor[0].getTitle().equals(name + ".ds")));
        Ui.sync(() -> {
            ITextEditor text = (ITextEditor) editor[0];
            // The text goes into the editor's document and is saved, so the file on disk must then
            // match it exactly.
            text.getDocumentProvider().getDocument(text.getEditorInput())
                    .set("print counter\nset var counter = 11\nprint counter\n");
            text.doSave(null);
            return null;
        });
        assertEquals("print counter\nset var counter = 11\nprint counter\n", Files.readString(ds.toPath()));

        // Run the .ds script: its commands run and show.
        select(table, name + ".ds");
        Ui.press(view, "Run the selected script");
        // The output must end with counter = 5, the value before the script sets it, then counter
        // = 11 after it does.
        CommandsViewTest.awaitOutput(commands, t -> t.endsWith("counter = 5\ncounter = 11"));

        // Import a Jython script, give it parameters and run it: it reads them and the target.
        File py = new File(tmp, name + ".py");
        // The script prints its arguments joined by and, then debugger.getExecutionAddress(). With
        // the parameters alpha beta, the expected line is alpha and beta of 0x0000804A.
        Files.writeString(py.toPath(), "import sys\nprint('%s of %s' % (' and '.join(sys.argv[1:]), "
                + "debugger.getExecutionAddress()))\n");
        Ui.press(view, "Import a script");
        Ui.chooseFile(py.getPath());
        assertTrue(LiveConnection.await(() -> rows(table).contains(name + ".py")), rows(table));
        select(table, name + ".py");
        Ui.press(view, "Set the parameters of the selected Jython script");
        Shell parameters = Ui.dialog("Jython Script Parameters");
        Ui.sync(() -> {
            Ui.find(parameters, Text.class, null).setText("alpha beta");
            return null;
        });
        Ui.answer("Jython Script Parameters", "OK");
        // The row shows the parameters after the script's name once they are set.
        assertTrue(LiveConnection.await(() -> rows(table).contains(name + ".py alpha beta")), rows(table));
        Ui.press(view, "Run the selected script");
        CommandsViewTest.awaitOutput(commands, t -> t.endsWith("alpha and beta of 0x0000804A"));

        // Edit opens the script again.
        select(table, name + ".ds");
        Ui.sync(() -> {
            // All editors are closed first, so the editor that is active after Edit can only come
            // from that press.
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
            return null;
        });
        Ui.press(view, "Edit the selected script");
        assertTrue(LiveConnection.await(() -> Ui.sync(() -> {
            IEditorPart active = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
            return active != null && active.getTitle().equals(name + ".ds");
        })));

        // Delete both, from the disk too (the editor closed first, as it would ask what to do with a lost file).
        Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
        // The bare name is a prefix of both rows, so this one call selects the .ds and the .py
        // script.
        select(table, name);
        Ui.press(view, "Delete the selected scripts");
        Shell remove = Ui.dialog("Remove from Favorites");
        Ui.sync(() -> {
            Button disk = Ui.find(remove, Button.class, "Also delete the script files from the disk");
            disk.setSelection(true);
            disk.notifyListeners(SWT.Selection, new Event());
            return null;
        });
        Ui.answer("Remove from Favorites", "Remove");
        assertTrue(LiveConnection.await(() -> !rows(table).contains(name)), rows(table));
        // Once the rows are gone, both files must be gone from the disk as well.
        assertFalse(ds.exists() || py.exists());
    }
}
