/*
 * Checks the Registers view on a live connection. The Core group is opened and PC and R0 are read
 * from it, then values are written through the value column as the cell editor does. Each write is
 * checked on the target: R0 by evaluating $r0, and PC by the Disassembly view marking the
 * instruction at 0x8000 as the PC once PC is set to the symbol add.
 */
package com.belbelio.debugger.tests.data;

import static com.belbelio.debugger.tests.data.DataViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.common.outline.OutlinePanel;
import com.belbelio.debugger.views.common.outline.ValueTreeColumns;
import com.belbelio.debugger.views.disassembly.Disassembly;
import com.belbelio.debugger.views.disassembly.DisassemblyPage;
import com.belbelio.debugger.views.disassembly.DisassemblyView;
import com.belbelio.debugger.views.register.RegisterPage;
import com.belbelio.debugger.views.register.RegisterView;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

/** V10: the Core group's registers; a register edited; the PC set there moves the Disassembly view. */
class RegistersViewTest
{
    @Test
    void showsTheCoreGroupAndEditsRegisters() throws Exception
    {
        ConnectionController connection = connect("V10");
        OutlinePanel panel = outline(page(RegisterView.ID, RegisterPage.class, connection).getControl());
        Row core = row(panel, "Core");
        ui(() -> {
            // Opened first so that the register rows below it can be found.
            core.setOpen(true);
            return null;
        });
        long pc = connection.commands().getExecutionAddressAndWait().getAddress();
        // The PC shows as 8 hex digits, so 0x8000 would read 0x00008000.
        assertEquals(String.format("0x%08X", pc), text(panel, row(panel, "PC"), ValueTreeColumns.VALUE));
        assertEquals("32", text(panel, row(panel, "R0"), ValueTreeColumns.SIZE));

        set(panel, "R0", "0x12345678");
        assertTrue(LiveConnection.await(() -> "0x12345678".equals(text(panel, row(panel, "R0"), ValueTreeColumns.VALUE))));
        assertEquals("0x12345678", connection.commands().getValueService()
                .getValue(connection.commands().evaluateExpressionAndWait(null, "$r0", false)));

        set(panel, "PC", "add");
        DisassemblyPage disassembly = page(DisassemblyView.ID, DisassemblyPage.class, connection);
        assertTrue(LiveConnection.await(() -> Arrays.stream(ui(() -> ((Disassembly) call(disassembly.getPanel(),
                "getDisassembly")).getRecords())).anyMatch(r -> r.isProgramCounter() && r.getAddress().getAddress() == 0x8000)));
    }

    /** Writes a register's value as its value cell's editor does. */
    private static void set(OutlinePanel panel, String register, String value) throws InterruptedException
    {
        Row row = row(panel, register);
        ui(() -> {
            // Runs on the UI thread, where the model's setData is called.
            row.setData(panel.getOutline().getModel().getColumnWithID(ValueTreeColumns.VALUE.ordinal()), value);
            return null;
        });
    }
}
