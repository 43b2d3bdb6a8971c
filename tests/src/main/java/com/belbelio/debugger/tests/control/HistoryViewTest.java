/*
 * Issues three commands in a connection's Debug Console page. It then checks that the History
 * view's page for that connection lists them, and that running two chosen rows from the context
 * menu issues them again and adds them to the list. Last, it saves with nothing selected and
 * checks that every row is written to a script file that joins the favourites. rows joins the
 * table's row texts with newlines, which is the form every expectation takes.
 */
package com.belbelio.debugger.tests.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.debugConsole.DebugConsolePage;
import com.belbelio.debugger.views.debugConsole.DebugConsoleView;
import com.belbelio.debugger.views.history.HistoryPage;
import com.belbelio.debugger.views.history.HistoryView;
import com.belbelio.debugger.views.scripts.ScriptLink;

/** V3: the History view lists the commands issued, runs chosen ones again and exports them as a script. */
class HistoryViewTest
{
    private static String rows(Table table)
    {
        return Ui.sync(() -> String.join("\n", Arrays.stream(table.getItems()).map(TableItem::getText).toList()));
    }

    @Test
    void listsTheIssuedCommandsRunsChosenOnesAgainAndExportsThemAsAScript() throws Exception
    {
        ConnectionController connection = Ui.connect("V3");
        DebugConsolePage commands = CommandsViewTest.page(Ui.show(DebugConsoleView.ID), connection);
        CommandsViewTest.type(commands, "set var counter = 9");
        CommandsViewTest.type(commands, "print counter");
        CommandsViewTest.type(commands, "set var counter = 1");
        CommandsViewTest.awaitOutput(commands, t -> t.endsWith("set var counter = 1"));

        HistoryView view = Ui.show(HistoryView.ID);
        // The view may show another connection's page. The test waits for a HistoryPage anchored
        // to this connection before it reads the table.
        assertTrue(LiveConnection.await(() -> Ui.sync(() -> view.getCurrentPage() instanceof HistoryPage
                && ((HistoryPage) view.getCurrentPage()).getAnchor().getController() == connection)));
        Table table = Ui.sync(() -> Ui.find(view.getCurrentPage().getControl(), Table.class, null));
        String issued = "set var counter = 9\nprint counter\nset var counter = 1";
        assertTrue(LiveConnection.await(() -> rows(table).endsWith(issued)), rows(table));

        // The first two again, from the context menu: counter is 9 once more.
        Ui.sync(() -> {
            // The last three rows are the commands just issued, and the list may hold earlier
            // ones. first is therefore the row of set var counter = 9, and the selection spans it
            // and print counter.
            int first = table.getItemCount() - 3;
            table.setSelection(first, first + 1);
            // Setting a selection in code sends no event, so Selection listeners are notified by
            // hand to update what the actions act on.
            table.notifyListeners(SWT.Selection, new Event());
            return null;
        });
        Ui.contextMenu(table, "Execute Selected Lines");
        CommandsViewTest.awaitOutput(commands,
                t -> t.endsWith("set var counter = 1\nset var counter = 9\nprint counter\ncounter = 9"));
        assertTrue(LiveConnection.await(() -> rows(table).endsWith(issued + "\nset var counter = 9\nprint counter")));

        // Nothing chosen: every command goes to the script, which joins the favourites.
        Ui.sync(() -> {
            table.deselectAll();
            table.notifyListeners(SWT.Selection, new Event());
            return null;
        });
        // The nanoTime suffix keeps the file name apart from scripts saved by earlier runs.
        File script = new File(System.getProperty("java.io.tmpdir"), "history-" + System.nanoTime() + ".ds");
        Ui.press(view, "Save the selected commands as a script");
        Ui.chooseFile(script.getPath());
        // Yes, the right one of its two buttons.
        Ui.clickNative(0.75);
        assertTrue(LiveConnection.await(
                () -> ScriptLink.loadScripts().stream().anyMatch(s -> s.getFile().equals(script))));
        // The file holds every row of the table, one per line, with a final newline.
        assertEquals(rows(table) + "\n", Files.readString(script.toPath()));
    }
}
