/*
 * Drives the code coverage view end to end on a simulated connection. It connects, shows the view,
 * waits for the page bound to that connection and freezes it. It then runs to a breakpoint with
 * the trace file set and checks that the frozen page stays empty. Finally it unfreezes the page,
 * waits for the counted rows, and resumes and stops the target to watch Refresh turn off and on.
 * Widgets and actions are read on the UI thread through Trace.ui; connection commands and waits
 * run on the test thread.
 */
package com.belbelio.debugger.tests.trace;

import static com.belbelio.debugger.tests.trace.Trace.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageBookView;
import org.junit.jupiter.api.Test;

import com.belbelio.debug.core.interfaces.target.abstraction.arm.ARMInstructionSets;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.codeCoverage.CodeCoveragePage;
import com.belbelio.debugger.views.codeCoverage.CodeCoverageView;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

class CodeCoverageViewTest
{
    /**
     * Trace.find matches this against a Label's text exactly, so any change in the page's wording
     * must be made here too.
     */
    private static final String NO_TRACE = "No instruction trace for any function.";

    /**
     * Before a traced run the page says there is no trace; frozen, it keeps that through a run of etm.bin; unfrozen, it
     * counts etm.bin's 12 runs of main: 47 of main's 48 instructions executed and its loop's last ble not taken, 3 calls
     * of bump's 14 instructions, add's 15 (the Trace view's 1260 instructions). Refresh is greyed while the target runs.
     */
    @Test
    void countsTheTracedInstructionsOfEachFunctionAndFreezes() throws Exception
    {
        ConnectionController connection = LiveConnection.connect(LiveConnection.configure("V21", "Simulated Cortex-M4",
                "Bare Metal Debug", "Debug Cortex-M4",
                LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE)));
        // showView must run on the UI thread, hence ui; the cast holds because the view is a page
        // book.
        PageBookView view = ui(() -> (PageBookView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView(CodeCoverageView.ID));
        // The view can show another page before the one for this connection, so the wait holds
        // until the current page's controller is this connection.
        assertTrue(LiveConnection.await(() -> ui(() -> view.getCurrentPage() instanceof CodeCoveragePage
                && ((CodeCoveragePage) view.getCurrentPage()).getController() == connection)));
        CodeCoveragePage page = ui(() -> (CodeCoveragePage) view.getCurrentPage());
        assertTrue(LiveConnection.await(() -> ui(() -> Trace.find(page.getControl(), Label.class, NO_TRACE) != null)));
        IMenuManager menu = page.getSite().getActionBars().getMenuManager();
        // Freezing before the trace file is set and the target runs means any rows that appear
        // later would come from a page that ignored the freeze.
        Trace.run(menu, "Freeze Data");
        // The same breakpoint, run and removal as in Trace.open, so the capture holds etm.bin's
        // trace once the core stops.
        connection.getTraceConnection().getConfiguration().setOptionValue("options.sources.core.file", Trace.ETM);
        Breakpoint breakpoint = connection.commands().addBreakpointAndWait(ARMInstructionSets.THUMB, "target.c:25", true);
        connection.commands().resumeAndWait();
        connection.commands().waitForTargetToStopAndWait();
        connection.commands().removeBreakpointAndWait(breakpoint);
        // Nothing signals that a frozen page did not update, so the test waits a fixed second
        // before checking that the table is still empty.
        Thread.sleep(1000);
        assertEquals(List.of(), rows(page));
        // Running the same action again turns the freeze off, so the page now reads the capture.
        Trace.run(menu, "Freeze Data");
        // Rows are compared as an ordered list: function name, then that row's cells in column
        // order, e.g. add 15 / 15 180 0 0.
        List<String> expected = List.of("add 15 / 15 180 0 0", "bump 14 / 14 504 0 0", "main 31 / 31 564 12 0");
        // The message supplier shows the rows present when the wait gave up.
        assertTrue(LiveConnection.await(() -> rows(page).equals(expected)), () -> rows(page).toString());
        assertTrue(ui(() -> Trace.find(page.getControl(), Label.class, NO_TRACE) == null));
        // Refresh is greyed while the target runs (the trace cannot be read), the counts stay, and it is back once it stops.
        connection.commands().resumeAndWait();
        // Enablement changes after the resume reaches the page, so it is polled rather than read
        // once.
        assertTrue(LiveConnection.await(() -> ui(() -> !Trace.action(menu, "Refresh").isEnabled())));
        // Read once the action is disabled: the counts taken at the stop must still be shown.
        assertEquals(expected, rows(page));
        connection.commands().stopAndWait();
        assertTrue(LiveConnection.await(() -> ui(() -> Trace.action(menu, "Refresh").isEnabled())));
    }

    /** The rows of the page's table, each its cells' texts separated by spaces. */
    private static List<String> rows(CodeCoveragePage page)
    {
        // Reads the Outline's model rather than its drawn cells, on the UI thread; an empty model
        // gives an empty list, as the frozen page shows.
        return ui(() -> {
            Outline outline = Trace.find(page.getControl(), Outline.class, null);
            List<String> rows = new ArrayList<>();
            for (Row row : outline.getModel().getRows())
            {
                List<String> cells = new ArrayList<>();
                for (Column column : outline.getModel().getColumns())
                    cells.add(row.getDataAsText(column));
                // Cells are joined with single spaces, so a cell that itself contains spaces, like
                // 15 / 15, reads as several words.
                rows.add(String.join(" ", cells));
            }
            return rows;
        });
    }
}
