/*
 * The tests share one page opened before all of them and leave it as they found it: selections
 * only move, and the mark test switches back to functions in finally. Key presses go straight to
 * the navigation panel, and each result is read as the text Copy gives for the selected line.
 */
package com.belbelio.debugger.tests.trace;

import static com.belbelio.debugger.tests.trace.Trace.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.views.trace.TracePage;

/** The navigation panel, search, timestamp search and markers of the Trace view. */
class TraceNavigationTest
{
    private static TracePage sPage;

    @BeforeAll
    static void open() throws Exception
    {
        sPage = Trace.open("V20 navigation");
    }

    private static void key(int keyCode)
    {
        // Sends KeyDown to the navigation panel with doit set, as for a real key press, without
        // needing keyboard focus.
        ui(() -> {
            Event event = new Event();
            event.keyCode = keyCode;
            event.doit = true;
            sPage.getNavPanel().notifyListeners(SWT.KeyDown, event);
            return null;
        });
    }

    @Test
    void theNavigationPanelSelectsTheFirstInstructionOfABucketAndSearchFindsItsOtherRuns()
    {
        // Buckets of 100 instructions: End selects the last, 1200, in main after a return from bump (a loop pass: 21).
        key(SWT.END);
        assertEquals("1200 : 0x00008054 687B ldr r3, [r7, #4]", Trace.selected(sPage));
        IToolBarManager tools = sPage.getSite().getActionBars().getToolBarManager();
        Trace.run(tools, "Find Previous");
        // 1200 minus one loop pass of 21 gives 1179: the same address one pass earlier.
        assertTrue(Trace.selected(sPage).startsWith("1179 : 0x00008054 "), Trace.selected(sPage));
        Trace.run(tools, "Find Next");
        // Find Next goes back to the run found first.
        assertTrue(Trace.selected(sPage).startsWith("1200 : "), Trace.selected(sPage));
    }

    @Test
    void findTimestampSelectsTheFirstInstructionAtOrAfterIt()
    {
        // The action runs through Trace.dialog because Find Timestamp opens a modal dialog whose
        // only Text field takes the timestamp.
        Trace.dialog(() -> Trace.action(sPage.getSite().getActionBars().getMenuManager(), "Find Timestamp...").run(),
                shell -> {
                    Trace.find(shell, Text.class, null).setText("4000100");
                    Trace.press(shell, "OK");
                });
        assertEquals("664 : 0x00008024 681B ldr r3, [r3, #0]", Trace.selected(sPage));
    }

    @Test
    void marksTheOccurrencesOfTheSelectedFunction()
    {
        IToolBarManager tools = sPage.getSite().getActionBars().getToolBarManager();
        // Mark Occurrences is only checked here in the instruction view.
        Trace.run(tools, "Showing instructions");
        try
        {
            Trace.run(tools, "Mark Occurrences");
            assertTrue(ui(() -> sPage.getTracePanel().markOccurrences()));
            // The action's text changes once marking is on, so it is looked up by the new text.
            assertTrue(Trace.action(tools, "Mark Occurrences (on)").isChecked());
        }
        finally
        {
            // Restores the function view for the other tests, even after a failure.
            Trace.run(tools, "Showing functions");
        }
    }
}
