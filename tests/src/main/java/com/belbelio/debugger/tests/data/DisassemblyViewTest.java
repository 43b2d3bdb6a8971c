/*
 * Drives the Disassembly view of a live connection through its widgets and checks each result
 * against the target. The test reads the PC through the connection's commands and waits for the
 * view to mark that row. It then points the view's tracker at a symbol, right-clicks a row and
 * fires the canvas's Set PC menu item. records() and pc() give the polling lambdas values that
 * never throw, so LiveConnection.await keeps retrying until the view or the target catches up.
 */
package com.belbelio.debugger.tests.data;

import static com.belbelio.debugger.tests.data.DataViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.disassembly.Disassembly;
import com.belbelio.debugger.views.disassembly.DisassemblyPage;
import com.belbelio.debugger.views.disassembly.DisassemblyRecord;
import com.belbelio.debugger.views.disassembly.DisassemblyScrollCanvas;
import com.belbelio.debugger.views.disassembly.DisassemblyView;

/** V7: the Disassembly view follows the PC, goes to a symbol typed in, and sets the PC from a row's menu. */
class DisassemblyViewTest
{
    @Test
    void followsThePcGoesToASymbolAndSetsThePcFromARow() throws Exception
    {
        ConnectionController connection = connect("V7");
        DisassemblyPage page = page(DisassemblyView.ID, DisassemblyPage.class, connection);
        long pc = connection.commands().getExecutionAddressAndWait().getAddress();
        assertTrue(LiveConnection.await(() -> Arrays.stream(records(page))
                .anyMatch(r -> r.isProgramCounter() && r.getAddress().getAddress() == pc)), "the PC's row");

        // "add" typed in the address field: its label, then its Thumb instructions from 0x8000.
        ui(() -> {
            page.getTracker().updateExpression("add", null);
            return null;
        });
        assertTrue(LiveConnection.await(() -> records(page)[0].isLabel() && "add".equals(records(page)[0].getLabel())));
        // Index 0 is the label, so index 3 is the third instruction; with 2-byte instructions at
        // 0x8000 and 0x8002 it starts at 0x8004.
        DisassemblyRecord third = records(page)[3];
        assertEquals(0x8004, third.getAddress().getAddress());
        assertEquals(2, third.getDetails().getInstructionSize());

        // Right-click on that row, Set PC to Selection.
        DisassemblyScrollCanvas canvas = find(page.getControl(), DisassemblyScrollCanvas.class).get(0);
        int height = (Integer) field(canvas, "mLineHeight");
        // Middle of the fourth line in virtual coordinates, moved into the canvas's own by
        // subtracting where its origin sits: with a 16-pixel line and the origin at virtual 0, y
        // is 56. Button 3 is the right button.
        int y = 3 * height + height / 2 - ui(() -> canvas.toVirtual(new Point(0, 0))).y;
        click(canvas, 100, y, 3);
        MenuItem setPc = (MenuItem) waitFor(() -> field(canvas, "mSetPcToInstructionAction"));
        ui(() -> {
            setPc.notifyListeners(SWT.Selection, new Event());
            // Hides the popup menu the right-click opened, since its item was fired directly
            // rather than chosen.
            setPc.getParent().setVisible(false);
            return null;
        });
        assertTrue(LiveConnection.await(() -> pc(connection) == 0x8004));
    }

    private static DisassemblyRecord[] records(DisassemblyPage page)
    {
        DisassemblyRecord[] records = ui(() -> ((Disassembly) call(page.getPanel(), "getDisassembly")).getRecords());
        // An empty or missing list becomes one blank record, so the await lambdas can read index 0
        // without throwing while the view fills.
        return records != null && records.length > 0 ? records : new DisassemblyRecord[] { new DisassemblyRecord("", null, false) };
    }

    private static long pc(ConnectionController connection)
    {
        try
        {
            return connection.commands().getExecutionAddressAndWait().getAddress();
        }
        catch (Exception e)
        {
            // -1 matches no address, so a failed read makes the await poll again.
            return -1;
        }
    }
}
