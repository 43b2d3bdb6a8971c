/*
 * Checks the Functions view on a live connection. A function's row shows its start, end, size and
 * compilation unit. Opening a selected row sets a breakpoint, which the row's tooltip then
 * reports. A name filter entered in a dialog narrows the rows and survives closing the view, since
 * it is kept in the connection's configuration data and read back through
 * FunctionFilter.loadState.
 */
package com.belbelio.debugger.tests.data;

import static com.belbelio.debugger.tests.data.DataViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.symbols.functions.FunctionColumns;
import com.belbelio.debugger.views.symbols.functions.FunctionFilter;
import com.belbelio.debugger.views.symbols.functions.FunctionsPage;
import com.belbelio.debugger.views.symbols.functions.FunctionsPanel;
import com.belbelio.debugger.views.symbols.functions.FunctionsView;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

/** V12: the image's functions with their addresses and sizes; a double-click sets a breakpoint; a name filter kept. */
class FunctionsViewTest
{
    @Test
    void listsFunctionsSetsABreakpointAndKeepsAFilter() throws Exception
    {
        ConnectionController connection = connect("V12");
        FunctionsPanel panel = page(FunctionsView.ID, FunctionsPage.class, connection).getPanel();
        Row add = row(panel, "add");
        assertEquals("0x00008000", text(panel, add, FunctionColumns.START_ADDRESS));
        assertEquals("0x0000801D", text(panel, add, FunctionColumns.END_ADDRESS));
        // The end address is inclusive: 0x801D - 0x8000 + 1 = 30 bytes.
        assertEquals("30", text(panel, add, FunctionColumns.SIZE));
        assertEquals("target.c", text(panel, add, FunctionColumns.COMPILATION_UNIT));
        // Only checks that bump is listed, since it is the row the filter must leave.
        row(panel, "bump");

        // A double-click on main sets a breakpoint in it.
        Row main = row(panel, "main");
        // openSelectionRequested is the handler a double-click reaches, called directly on the
        // selected row. Afterwards the name tooltip must match (?s)main.+, where (?s) lets .+
        // cross line breaks, so it only has to start with main and go on past it.
        ui(() -> {
            panel.getOutline().getModel().select(main, false);
            panel.openSelectionRequested(panel.getOutline());
            return null;
        });
        // Its row shows the breakpoint: the name's tooltip tells of it after the name.
        assertTrue(LiveConnection.await(() -> ui(() -> main.getToolTipText(
                panel.getOutline().getModel().getColumnWithID(FunctionColumns.NAME.ordinal()))).matches("(?s)main.+")));

        // Filter: functions whose names match ^b; kept when the view is closed and shown again.
        Display.getDefault().asyncExec(panel::filter);
        // The filter dialog blocks, so panel::filter is posted with asyncExec and the test finds
        // the dialog's shell by its title; field 0 takes the regular expression.
        Shell dialog = dialog("Filter Functions");
        enter(dialog, 0, "^b");
        press(dialog, "OK");
        // ^b keeps only names starting with b, leaving bump alone.
        assertTrue(LiveConnection.await(() -> names(panel).equals(List.of("bump"))));
        ui(() -> {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            page.hideView(page.findView(FunctionsView.ID));
            return null;
        });
        FunctionsPanel reopened = page(FunctionsView.ID, FunctionsPage.class, connection).getPanel();
        assertTrue(LiveConnection.await(() -> names(reopened).equals(List.of("bump"))));
        assertEquals("^b", FunctionFilter.loadState(connection.getConfigurationData(), FunctionsView.ID).getExpression());
    }

    private static List<String> names(FunctionsPanel panel)
    {
        // Each row's text in the first column, which the assertions compare against function
        // names, in row order.
        return ui(() -> panel.getOutline().getModel().getRows().stream()
                .map(r -> r.getDataAsText(panel.getOutline().getModel().getColumnAtIndex(0))).toList());
    }
}
