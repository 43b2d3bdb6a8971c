/*
 * Checks the Trace view on one page that is opened once and shared by all tests: the decoded
 * records returned by Trace.records, the filter dialog, and the toolbar's layout and function
 * toggles. Because sPage is shared, each test that changes the page's state puts it back. The
 * filter test clears the filters in a finally block, the layout test cycles three times until no
 * panel is maximized, and the function toggle is pressed twice.
 */
package com.belbelio.debugger.tests.trace;

import static com.belbelio.debugger.tests.trace.Trace.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.action.IToolBarManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.trace.decode.TraceFilter;
import com.belbelio.debugger.trace.decode.TraceInfoRecord;
import com.belbelio.debugger.trace.decode.TraceInstructionRecord;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.debugger.trace.decode.TraceRecordTimestamp;
import com.belbelio.debugger.trace.decode.TraceRecordTrigger;
import com.belbelio.debugger.views.trace.TracePage;

/** The Trace view shows the decoded trace of the stand-in target; its filter dialog, layout and function toggle. */
class TraceViewTest
{
    /**
     * Shared by every test and opened once in open before any test runs.
     */
    private static TracePage sPage;

    @BeforeAll
    static void open() throws Exception
    {
        sPage = Trace.open("V20 view");
    }

    /**
     * Keeps the records that are instances of the given type, including subclasses, and returns
     * their texts in record order, for example every information message as a string.
     */
    private static List<String> texts(List<TraceRecord> records, Class<?> type)
    {
        return records.stream().filter(type::isInstance).map(TraceRecord::getText).collect(Collectors.toList());
    }

    @Test
    void showsTheDecodedInstructionsWithFunctionsBranchTypesTimestampsAndMessages()
    {
        List<TraceRecord> records = Trace.records(sPage);
        List<TraceInstructionRecord> instructions = records.stream().filter(TraceInstructionRecord.class::isInstance)
                .map(TraceInstructionRecord.class::cast).collect(Collectors.toList());

        // The fixed counts come from the decoded trace of the V20 view connection: 1260
        // instruction records in all.
        assertEquals(1260, instructions.size());
        TraceInstructionRecord push = instructions.get(0);
        assertEquals(List.of(0x8044L, "push {r7, lr}", "main"),
                List.of(push.getAddress().getAddress(), push.getText(), push.getFunction().getName()));
        assertEquals(Set.of("main", "bump", "add"),
                instructions.stream().map(i -> i.getFunction().getName()).collect(Collectors.toSet()));
        // b.n 0x805a jumps forward, ble.n 0x8050 back, bl 0x801e leaves main.
        assertEquals(List.of(1, 2, 3), instructions.subList(5, 10).stream().filter(TraceInstructionRecord::isBranch)
                .map(TraceInstructionRecord::getBranchType).collect(Collectors.toList()));
        assertEquals(1000000, ((TraceRecordTimestamp) records.stream().filter(TraceRecordTimestamp.class::isInstance)
                .findFirst().get()).getTimestamp());
        List<String> messages = texts(records, TraceInfoRecord.class);
        // count returns longs, so both counts are mapped to int to compare equal to List.of(1,
        // 11).
        assertEquals(List.of(1, 11), List.of(messages.stream().filter("Tracing enabled"::equals).count(),
                messages.stream().filter("Exit from debug state"::equals).count()).stream().map(Long::intValue)
                .collect(Collectors.toList()));
        assertEquals(1, records.stream().filter(TraceRecordTrigger.class::isInstance).count());
    }

    @Test
    void theFilterDialogHidesTheRecordTypesUncheckedAndTheViewKeepsTheChoice()
    {
        // Trace.dialog runs the menu action first, then passes the dialog's shell to the second
        // lambda, which unchecks the boxes and presses OK.
        Trace.dialog(() -> Trace.action(sPage.getSite().getActionBars().getMenuManager(), "Filter...").run(), shell -> {
            // A checked box shows its records.
            Trace.check(shell, "Timestamps", false);
            Trace.check(shell, "Information messages", false);
            Trace.press(shell, "OK");
        });
        try
        {
            List<TraceRecord> records = Trace.records(sPage);
            assertTrue(texts(records, TraceRecordTimestamp.class).isEmpty());
            assertTrue(texts(records, TraceInfoRecord.class).isEmpty());
            assertEquals(1260, records.stream().filter(TraceInstructionRecord.class::isInstance).count());
            // The page's filter set names the hidden types, so after OK it must include both
            // TIMESTAMPS and INFO.
            assertTrue(TraceFilter.toStrings(sPage.getFilters()).containsAll(List.of("TIMESTAMPS", "INFO")));
        }
        finally
        {
            ui(() -> {
                // Clearing the filters in finally restores the full record list for the other
                // tests on sPage, even when an assertion above failed.
                sPage.setFilters(Set.of());
                return null;
            });
        }
    }

    @Test
    void viewLayoutCyclesThePanelsAndTheToggleShowsFunctions()
    {
        IToolBarManager tools = sPage.getSite().getActionBars().getToolBarManager();
        // Each press of View Layout moves one step: first the nav panel is maximized, then the
        // trace panel, then neither.
        Trace.run(tools, "View Layout");
        assertSame(sPage.getNavPanel(), ui(() -> sPage.getSplitter().getMaximizedControl()));
        Trace.run(tools, "View Layout");
        assertSame(sPage.getTracePanel(), ui(() -> sPage.getSplitter().getMaximizedControl()));
        Trace.run(tools, "View Layout");
        assertNull(ui(() -> sPage.getSplitter().getMaximizedControl()));

        // The toggle is found by its current text, which depends on the mode: "Showing
        // instructions" while instructions are shown, and "Showing functions" once functions are
        // shown.
        Trace.run(tools, "Showing instructions");
        assertTrue(ui(() -> sPage.getTracePanel().showFunctions()));
        // In function mode the list keeps the non-instruction records and adds one record per
        // function entered, whose text is the function's name.
        assertEquals(List.of("Discontinuity", "Tracing enabled", "Timestamp 1000000", "main", "Timestamp 1000030", "bump"),
                ui(() -> sPage.getTraceResults().getFunctions().stream().limit(6).map(TraceRecord::getText)
                        .collect(Collectors.toList())));
        // Pressing the toggle again returns the page to instruction mode, so the other tests see
        // the page as it was opened.
        Trace.run(tools, "Showing functions");
        assertFalse(ui(() -> sPage.getTracePanel().showFunctions()));
    }
}
