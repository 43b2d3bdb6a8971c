/*
 * Drives the Breakpoints view, the editor ruler and their dialogs against a live simulated target,
 * then reads back what the engine holds for each breakpoint. The checks cover conditions, ignore
 * counts, enabling, skip-all and export/import. Each test connects, sets breakpoints through
 * `breakpoints`, changes them through menus and dialogs, and waits with `LiveConnection.await`
 * until the engine's properties, reached through `engine`, match. Only then does it resume the
 * target and compare the stops, hit counts and rows. All UI work goes through `Ui`, whose menu
 * choices run later on the display thread, so every effect is awaited rather than read at once.
 */
package com.belbelio.debugger.tests.breakpoints;

import static com.belbelio.debugger.tests.LiveConnection.all;
import static com.belbelio.debugger.tests.breakpoints.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.jupiter.api.Test;

import com.belbelio.debug.service.breakpoints.BreakpointProperties;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.tests.LiveConnection;

/** The rules the Breakpoints view and the editor rest on, as the engine follows them. */
class BreakpointRulesTest
{
    /** The engine's properties of the breakpoint on line of the source. */
    private static BreakpointProperties engine(ConnectionController connection, int line)
    {
        // Takes the first UX breakpoint the model lists for that line of `SOURCE` and goes down to
        // its engine breakpoint, so it throws `NoSuchElementException` if no breakpoint exists on
        // the line yet.
        return ConnectionManager.getInstance().getBreakpointModel().listUXBreakpointsFor(connection, SOURCE, line)
                .iterator().next().getEngineBreakpoint().getProperties();
    }

    /**
     * Counts what the engine itself holds, not the view's rows; the checked exception is rethrown
     * unchecked so the call can sit inside a `BooleanSupplier` passed to `await`.
     */
    private static int engineBreakpoints(ConnectionController connection)
    {
        try
        {
            return connection.getDebugService().getBreakpointService().listBreakpoints().size();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The engine's ids in listing order; a re-created breakpoint shows up here as a changed list
     * even when the count stays the same.
     */
    private static List<Integer> engineIds(ConnectionController connection)
    {
        try
        {
            return connection.getDebugService().getBreakpointService().listBreakpoints().stream().map(b -> b.getId()).toList();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static AbstractTextEditor breakpoints(ConnectionController connection, int... lines) throws Exception
    {
        AbstractTextEditor editor = editor();
        for (int line : lines)
            rulerMenu(editor, line, "Toggle Breakpoint");
        assertTrue(LiveConnection.await(() -> rows().size() == lines.length), rows()::toString);
        return editor;
    }

    @Test
    void aConditionStopsOnlyWhenTrueAndAnIgnoreCountLetsTheTargetRunOn() throws Exception
    {
        // Sets a condition on 23, a different condition on 25, and an ignore count of 1 on 26.
        ConnectionController connection = connect("Rules condition", LiveConnection.IMAGE);
        AbstractTextEditor editor = breakpoints(connection, 23, 25, 26);
        rowMenu("target.c:23", "Set Stop Condition...");
        dialog("Stop Condition", s -> {
            all(s, Text.class).get(0).setText("counter > 5");
            press(s, "OK");
        });
        rowMenu("target.c:25", "Set Stop Condition...");
        dialog("Stop Condition", s -> {
            all(s, Text.class).get(0).setText("counter > 4");
            press(s, "OK");
        });
        rulerMenu(editor, 26, "Breakpoint Properties...");
        dialog("Breakpoint Properties", s -> {
            // The ignore count is the field that shows 0.
            all(s, Text.class).stream().filter(t -> t.getEditable() && t.getText().equals("0")).findFirst().get().setText("1");
            press(s, "OK");
        });
        // The dialogs only send the changes, so the test waits until all three have reached the
        // engine before running the target.
        assertTrue(LiveConnection.await(() -> engine(connection, 23).getCondition().equals("counter > 5")
                && engine(connection, 25).getCondition().equals("counter > 4")
                && engine(connection, 26).getInitialIgnoreCount() == 1));

        // The first run must stop at 25 and not at 23, and 23's hit count stays 0, so a false
        // condition neither stops the target nor counts as a hit.
        connection.commands().resumeAndWait();
        assertTrue(LiveConnection.await(() -> line(connection) == 25));
        assertEquals(0, engine(connection, 23).getHitCount());
        // The second run reaches the end without stopping at 26; its hit count stays 0 and its
        // current ignore count has gone from 1 to 0, so the one ignored pass used it up.
        connection.commands().resumeAndWait();
        assertTrue(LiveConnection.await(() -> exited(connection)));
        assertEquals(0, engine(connection, 26).getHitCount());
        assertEquals(0, engine(connection, 26).getCurrentIgnoreCount());
    }

    @Test
    void exportedBreakpointsComeBackOnImport() throws Exception
    {
        // Covers three kinds of breakpoint in one file: a software one on 25 with a condition, a
        // hardware one on 26, and one the console sets on the function `add`.
        ConnectionController connection = connect("Rules XML", LiveConnection.IMAGE);
        AbstractTextEditor editor = breakpoints(connection, 25);
        rulerMenu(editor, 26, "Toggle Hardware Breakpoint");
        connection.commands().consoleCommand("break add").get();
        rowMenu("target.c:25", "Set Stop Condition...");
        dialog("Stop Condition", s -> {
            all(s, Text.class).get(0).setText("counter");
            press(s, "OK");
        });
        // The row text gains "(counter)" only once the condition is set, so this wait also makes
        // sure the condition is in place before the export.
        assertTrue(LiveConnection.await(() -> rows().size() == 3 && ui(() -> row("target.c:25").getText()).contains("(counter)")), rows()::toString);
        // Each row but its number: the place, the address and the kind (a pending one would read Pending).
        List<String> places = rows().stream().map(r -> r.replaceAll("#\\d+ ", "")).toList();
        // `nanoTime` gives each run its own file in the temporary folder.
        File file = new File(System.getProperty("java.io.tmpdir"), "h14-" + System.nanoTime() + ".breakpoints");

        // The export has happened once the chosen file is no longer empty.
        chooseFile(() -> viewMenu("Export Breakpoints..."), file.getPath(), () -> file.length() > 0);
        viewMenu("Remove All");
        assertTrue(LiveConnection.await(() -> rows().isEmpty()), rows()::toString);
        // After Remove All, the import counts as done when the engine holds three breakpoints
        // again; the rows are awaited separately because the view may lag behind.
        chooseFile(() -> viewMenu("Import Breakpoints..."), file.getPath(),
                () -> engineBreakpoints(connection) == 3);
        assertTrue(LiveConnection.await(() -> rows().size() == 3), rows()::toString);
        // Rows are compared without their numbers because the imported breakpoints get new ones.
        assertTrue(LiveConnection.await(() -> places.equals(rows().stream().map(r -> r.replaceAll("#\\d+ ", "")).toList())),
                rows()::toString);
        assertEquals("counter", engine(connection, 25).getCondition());
        assertTrue(ui(() -> row("target.c:26").getText()).contains("HW"), rows()::toString);
        file.delete();
    }

    @Test
    void aFileThatCannotBeReadKeepsTheBreakpointsOnImport() throws Exception
    {
        // Imports a file holding plain text instead of breakpoints while a single breakpoint is
        // set on 25.
        ConnectionController connection = connect("Rules bad XML", LiveConnection.IMAGE);
        breakpoints(connection, 25);
        assertTrue(LiveConnection.await(() -> engineBreakpoints(connection) == 1));
        // The ids before the import let the test see that the breakpoint was removed and set
        // again, which a count alone could not show.
        List<Integer> before = engineIds(connection);
        File file = new File(System.getProperty("java.io.tmpdir"), "h14-" + System.nanoTime() + ".breakpoints");
        java.nio.file.Files.writeString(file.toPath(), "not breakpoints");

        // The import removes the points first, so the engine's breakpoint goes in any case.
        chooseFile(() -> viewMenu("Import Breakpoints..."), file.getPath(), () -> !engineIds(connection).equals(before));
        // Once the failed import is over, exactly one breakpoint is back in both the engine and
        // the view, still on `target.c:25`.
        assertTrue(LiveConnection.await(() -> engineBreakpoints(connection) == 1 && rows().size() == 1), rows()::toString);
        assertTrue(rows().stream().anyMatch(r -> r.contains("target.c:25")), rows()::toString);
        file.delete();
    }

    @Test
    void theCheckBoxTheRulerAndSkipAllEnableInTheEngine() throws Exception
    {
        // Disables 23 through its check box and 25 through the ruler, leaves 26 enabled, then
        // checks the stops and the engine's enabled flags.
        ConnectionController connection = connect("Rules enable", LiveConnection.IMAGE);
        AbstractTextEditor editor = breakpoints(connection, 23, 25, 26);
        TreeItem item = row("target.c:23");
        // `setChecked` alone fires no event, so a Selection event with detail `CHECK` is sent as a
        // click on the box would send it.
        ui(() -> {
            // The user clears the row's check box.
            item.setChecked(false);
            Event event = new Event();
            event.item = item;
            event.detail = SWT.CHECK;
            item.getParent().notifyListeners(SWT.Selection, event);
        });
        rulerMenu(editor, 25, "Disable Breakpoint");
        assertTrue(LiveConnection.await(() -> !engine(connection, 23).isEnabled() && !engine(connection, 25).isEnabled()));
        assertTrue(engine(connection, 26).isEnabled());

        // With 23 and 25 disabled, the first stop must be 26.
        connection.commands().resumeAndWait();
        assertTrue(LiveConnection.await(() -> line(connection) == 26));
        rulerMenu(editor, 25, "Enable Breakpoint");
        // Re-enabling from the ruler must reach the engine and also tick the row's check box.
        assertTrue(LiveConnection.await(() -> engine(connection, 25).isEnabled() && ui(() -> row("target.c:25").getChecked())));

        // `viewMenu` only queues the action on the display thread, so the sleep gives Skip All
        // time to run before the resume; the target then runs to its end even though 25 is enabled
        // again.
        viewMenu("Skip All Breakpoints");
        Thread.sleep(1000);
        connection.commands().resumeAndWait();
        assertTrue(LiveConnection.await(() -> exited(connection)));
        // The check shows that 23 is still disabled in the engine after Skip All and the run.
        assertFalse(engine(connection, 23).isEnabled());
    }
}
