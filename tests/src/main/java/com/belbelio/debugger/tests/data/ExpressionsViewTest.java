/*
 * Exercises the Expressions view against a live connection. Expressions are typed into the
 * placeholder row, a value is written through its cell and checked in target memory, a row is
 * deleted, and the view is closed and reopened to show that the rest come back. The kept
 * expressions live in the connection's configuration data, keyed by the view's ID or, for a second
 * instance, by its secondary ID "2". The test reads that data directly to check what is saved and
 * that a closed instance's entry is dropped.
 */
package com.belbelio.debugger.tests.data;

import static com.belbelio.debugger.tests.data.DataViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.common.outline.ValueTreeColumns;
import com.belbelio.debugger.views.expressions.ExpressionsPage;
import com.belbelio.debugger.views.expressions.ExpressionsPanel;
import com.belbelio.debugger.views.expressions.ExpressionsView;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

/** V9: expressions added, written, deleted; kept across close and reopen; a closed instance's dropped from its connection. */
class ExpressionsViewTest
{
    @Test
    void addsWritesDeletesAndKeepsExpressions() throws Exception
    {
        ConnectionController first = connect("V9");
        ExpressionsPanel panel = panel(first);
        enter(panel, "counter");
        enter(panel, "&buffer");
        Row counter = row(panel, "counter");
        assertTrue(LiveConnection.await(() -> "5".equals(text(panel, counter, ValueTreeColumns.VALUE))));
        ui(() -> {
            // Setting the value column's data is how the cell editor writes: counter goes from 5
            // to 7, and bytes() then reads its first byte from the target.
            counter.setData(panel.getOutline().getModel().getColumnWithID(ValueTreeColumns.VALUE.ordinal()), "7");
            return null;
        });
        assertTrue(LiveConnection.await(() -> bytes(first)[0] == 7));
        assertTrue(LiveConnection.await(() -> "7".equals(text(panel, row(panel, "counter"), ValueTreeColumns.VALUE))));
        ui(() -> {
            // Only &buffer is left after this, which is what both the reopened view and the saved
            // list must show.
            panel.getOutline().getModel().select(row(panel, "counter"), false);
            panel.deleteSelectedRows();
            return null;
        });

        // Closed and shown again: the expression left is back.
        ui(() -> {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            page.hideView(page.findView(ExpressionsView.ID));
            return null;
        });
        ExpressionsPanel reopened = panel(first);
        long buffer = first.commands().evaluateAddressExpressionAndWait(null, "&buffer", false).getAddress().getAddress();
        // The value of &buffer is its address in 8 hex digits; an address of 0x1F0 would show as
        // 0x000001F0.
        assertEquals(String.format("0x%08X", buffer), text(reopened, row(reopened, "&buffer"), ValueTreeColumns.VALUE));
        assertEquals(List.of("&buffer"), first.getConfigurationData().getAttribute(ExpressionsView.ID, (List<String>) null));

        // A second instance's expressions, kept in its connection's data, go when it closes while another connection is current.
        IViewPart second = ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView(ExpressionsView.ID, "2", IWorkbenchPage.VIEW_ACTIVATE));
        ExpressionsPanel instance = outlineOf(second, first);
        enter(instance, "flag");
        // The second instance saves under its secondary ID, in the data of the connection it
        // shows.
        assertEquals(List.of("flag"), first.getConfigurationData().getAttribute("2", (List<String>) null));
        ConnectionController other = connect("V9 other");
        // Switching the instance to another connection first means it is closed while that one is
        // current, yet its entry in first's data must still go.
        outlineOf(second, other);
        ui(() -> {
            second.getSite().getPage().hideView(second);
            return null;
        });
        assertNull(first.getConfigurationData().getAttribute("2", (List<String>) null));
    }

    private static ExpressionsPanel panel(ConnectionController connection) throws InterruptedException
    {
        return (ExpressionsPanel) outline(page(ExpressionsView.ID, ExpressionsPage.class, connection).getControl());
    }

    /** The panel of the view's page once it shows connection's. */
    private static ExpressionsPanel outlineOf(IViewPart view, ConnectionController connection) throws InterruptedException
    {
        ExpressionsPage page = waitFor(() -> ui(() -> {
            Object p = ((ExpressionsView) view).getCurrentPage();
            // Returns null until the page shows the wanted connection, so waitFor keeps polling
            // while the view switches.
            return p instanceof ExpressionsPage && ((ExpressionsPage) p).getAnchor().getController() == connection
                    ? (ExpressionsPage) p : null;
        }));
        return (ExpressionsPanel) outline(page.getControl());
    }

    /** Types an expression into the "<Enter expression>" row, as its editor does. */
    private static void enter(ExpressionsPanel panel, String expression) throws InterruptedException
    {
        Row add = row(panel, "<Enter expression>");
        ui(() -> {
            add.setData(panel.getOutline().getModel().getColumnWithID(ValueTreeColumns.NAME.ordinal()), expression);
            return null;
        });
        // The row is looked up only so that the call finishes after the new expression's row
        // exists.
        row(panel, expression);
    }

    private static byte[] bytes(ConnectionController connection)
    {
        try
        {
            return memory(connection, "&counter", 4);
        }
        catch (Exception e)
        {
            // A single zero byte never equals 7, so a failed read makes the await try again.
            return new byte[1];
        }
    }
}
