/*
 * The tests share one page, and each may shrink the trace depth. wholeTrace runs after every test:
 * it sets the depth back above the 1260 instructions and waits for the whole trace, so no test
 * depends on another's depth. depth sets a depth through its dialog and waits until the page shows
 * that many instructions.
 */
package com.belbelio.debugger.tests.trace;

import static com.belbelio.debugger.tests.trace.Trace.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.trace.TracePage;

/** The trace depth, paging through the trace and finding the trigger on another page. */
class TracePagingTest
{
    private static TracePage sPage;

    @BeforeAll
    static void open() throws Exception
    {
        sPage = Trace.open("V20 paging");
    }

    @AfterEach
    void wholeTrace() throws InterruptedException
    {
        ui(() -> {
            // 10000 is above the capture's 1260 instructions, so one page holds the whole trace
            // again.
            sPage.setTraceDepth(10000);
            // A new depth takes effect only when the page decodes again, hence the refresh.
            sPage.doARefresh();
            return null;
        });
        assertTrue(Trace.await(sPage, 1260));
    }

    private static void depth(String depth) throws InterruptedException
    {
        Trace.dialog(() -> Trace.action(sPage.getSite().getActionBars().getMenuManager(), "Trace Depth...").run(),
                shell -> {
                    Trace.find(shell, Text.class, null).setText(depth);
                    Trace.press(shell, "OK");
                });
        // The page must then show exactly that many instructions, e.g. 1000 of the 1260.
        assertTrue(Trace.await(sPage, Integer.parseInt(depth)));
    }

    @Test
    void pagesOfTheTraceDepthFromTheEnd() throws InterruptedException
    {
        depth("1000");
        IToolBarManager tools = sPage.getSite().getActionBars().getToolBarManager();
        // The page rechecks its buttons on the UI thread after the records arrive.
        assertTrue(LiveConnection.await(() -> ui(() -> Trace.action(tools, "Go to the previous page").isEnabled())));
        // The page shows the last 1000 instructions, so there is an earlier page and no later one.
        assertFalse(Trace.action(tools, "Go to the next page").isEnabled());
        // Tracing enabled comes near the start of the capture, so it is not on the last page.
        assertFalse(Trace.records(sPage).stream().anyMatch(r -> "Tracing enabled".equals(r.getText())));

        Trace.run(tools, "Go to the previous page");
        // The earlier page is the start of the capture, where that record appears.
        assertTrue(LiveConnection.await(() -> ui(() -> sPage.getTraceResults().atBeginingOfBuffer())));
        assertTrue(Trace.records(sPage).stream().anyMatch(r -> "Tracing enabled".equals(r.getText())));
        assertTrue(LiveConnection.await(() -> ui(() -> Trace.action(tools, "Go to the next page").isEnabled())));
    }

    @Test
    void findTriggerSearchesTheOtherPagesForIt() throws InterruptedException
    {
        depth("1000");
        Trace.dialog(() -> Trace.action(sPage.getSite().getActionBars().getMenuManager(), "Find Trigger...").run(),
                shell -> {
                    // The trigger lies in the first run, before the last page, so the search goes
                    // backward.
                    Trace.press(shell, "Backward");
                    Trace.press(shell, "OK");
                });
        assertTrue(LiveConnection.await(() -> "Trigger".equals(Trace.selected(sPage))), Trace.selected(sPage));
    }

    @Test
    void theDepthStaysWithinItsLimits()
    {
        IMenuManager menu = sPage.getSite().getActionBars().getMenuManager();
        // Filled by the answer inside the dialog's loop on the UI thread and read once dialog
        // returns.
        boolean[] accepted = new boolean[4];
        Trace.dialog(() -> Trace.action(menu, "Trace Depth...").run(), shell -> {
            Text text = Trace.find(shell, Text.class, null);
            // The dialog enables OK only for numbers from 1000 to 100000: 999 is below that range,
            // 100001 above it, and ten is not a number, while 100000 is the upper bound itself.
            String[] values = { "999", "100001", "ten", "100000" };
            for (int i = 0; i < values.length; i++)
            {
                text.setText(values[i]);
                accepted[i] = Trace.find(shell, Button.class, "OK").isEnabled();
            }
            // Cancel leaves the depth unchanged.
            Trace.press(shell, "Cancel");
        });
        assertEquals("[false, false, false, true]", java.util.Arrays.toString(accepted));

        ui(() -> {
            // setTraceDepth clamps to the same range: 500 becomes 1000 and 250000 becomes 100000.
            // wholeTrace then resets the depth.
            sPage.setTraceDepth(500);
            return null;
        });
        assertEquals(1000, sPage.getTraceDepth());
        ui(() -> {
            sPage.setTraceDepth(250000);
            return null;
        });
        assertEquals(100000, sPage.getTraceDepth());
    }
}
