/*
 * Fills the Breakpoints view with one entry of each kind the debugger can set. These are a source
 * breakpoint, a trace trigger point, a function breakpoint from the console, a watchpoint and an
 * address breakpoint set in the Disassembly view. It then checks the row texts in creation order,
 * the highlight of the row where the target stops, alphabetical order, and removal of one row and
 * then of all. Entries are added through the `Ui` helpers and each change is awaited because the
 * view updates asynchronously.
 */
package com.belbelio.debugger.tests.breakpoints;

import static com.belbelio.debugger.tests.LiveConnection.all;
import static com.belbelio.debugger.tests.breakpoints.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.util.DebuggerColors;
import com.belbelio.debugger.views.breakpoints.BreakpointController;

/** V5: the Breakpoints view lists what is set anywhere, marks the stop, sorts and removes. */
class BreakpointsViewTest
{
    /** Double-clicks the Disassembly view's rows from the top until one gets a breakpoint. */
    private static void toggleInDisassembly() throws Exception
    {
        // Opens the Disassembly view, and the sleep gives it time to fill before its canvas is
        // searched for.
        ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView("debugger.view.DisassemblyView"));
        Thread.sleep(2000);
        // The canvas is found by its class's simple name among the visible controls of the
        // workbench window.
        Control canvas = ui(() -> all(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Control.class)
                .stream().filter(c -> c.isVisible() && c.getClass().getSimpleName().equals("DisassemblyScrollCanvas"))
                .findFirst().get());
        // Rows are tried 10 pixels apart from y = 5 until the Breakpoints view gains a row; with
        // the bound below 200 that is at most 20 tries: 5, 15, …, 195.
        int count = rows().size();
        for (int y = 5; rows().size() == count && y < 200; y += 10)
        {
            // `y` changes with each pass, so the lambda needs this effectively final copy.
            int at = y;
            ui(() -> {
                // The view takes the row under the pointer.
                Point p = canvas.toDisplay(60, at);
                Event move = new Event();
                move.type = SWT.MouseMove;
                move.x = p.x;
                move.y = p.y;
                // The mouse move is posted to the OS event queue, so the sleep lets it arrive
                // before the double-click is sent.
                Display.getDefault().post(move);
            });
            Thread.sleep(300);
            ui(() -> canvas.notifyListeners(SWT.MouseDoubleClick, new Event()));
            Thread.sleep(1000);
        }
    }

    @Test
    void listsWhatIsSetMarksTheStopSortsAndRemoves() throws Exception
    {
        ConnectionController connection = connect("V5", LiveConnection.IMAGE);
        AbstractTextEditor editor = editor();
        rulerMenu(editor, 25, "Toggle Breakpoint");
        rulerMenu(editor, 27, "Toggle Trace Trigger Point");
        connection.commands().consoleCommand("break add").get();
        // The watchpoint call opens a dialog, so it is queued with `asyncExec` instead of blocking
        // the test thread, and `dialog` then accepts it.
        Display.getDefault().asyncExec(() -> BreakpointController.getController(connection).toggleWatchpoint("counter"));
        dialog("Add Watchpoint", s -> press(s, "OK"));
        // Four entries before the Disassembly one, which makes five.
        assertTrue(LiveConnection.await(() -> rows().size() == 4), rows()::toString);
        toggleInDisassembly();

        // In creation order, the first row is the breakpoint on 25, followed by the trace trigger
        // on 27, the `add` breakpoint, the watchpoint and the address breakpoint.
        viewMenu("Sort by Creation Order");
        assertTrue(LiveConnection.await(() -> rows().get(0).startsWith("target.c:25")), rows()::toString);
        List<String> rows = rows();
        assertTrue(rows.get(0).startsWith("target.c:25 @ main+0x1c 0x00008060 [#1"), rows::toString);
        assertTrue(rows.get(1).startsWith("target.c:27 0x0000807C"), rows::toString);
        assertTrue(rows.get(2).startsWith("target.c:add() @ 0x0000800A"), rows::toString);
        assertTrue(rows.get(3).startsWith("counter WRITE @ counter"), rows::toString);
        assertTrue(rows.get(4).startsWith("0x0000"), rows::toString);

        // Once the target stops at 25, only that row takes the instruction highlight; the `add`
        // row keeps a white background.
        connection.commands().resumeAndWait();
        assertTrue(LiveConnection.await(() -> ui(() -> row("target.c:25").getBackground(0)
                .equals(DebuggerColors.getInstructionHighlight()))));
        assertEquals(ui(() -> Display.getDefault().getSystemColor(SWT.COLOR_WHITE)),
                ui(() -> row("target.c:add()").getBackground(0)));

        // Sorted alphabetically, the expected order puts the watchpoint first, the address row
        // second and the `add` breakpoint last.
        viewMenu("Sort Alphabetically");
        assertTrue(LiveConnection.await(() -> rows().get(0).startsWith("counter")), rows()::toString);
        assertTrue(rows().get(1).startsWith("0x0000") && rows().get(4).startsWith("target.c:add()"), rows()::toString);

        // Removing one entry leaves four, and Remove All must leave the engine's own list empty
        // too, not just the view.
        rowMenu("target.c:add()", "Remove");
        assertTrue(LiveConnection.await(() -> rows().size() == 4), rows()::toString);
        viewMenu("Remove All");
        assertTrue(LiveConnection.await(() -> rows().isEmpty()), rows()::toString);
        assertEquals(List.of(), connection.getDebugService().getBreakpointService().listBreakpoints());
    }
}
