package com.belbelio.debugger.tests.data;

import static com.belbelio.debugger.tests.data.DataViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.common.outline.OutlinePanel;
import com.belbelio.debugger.views.common.outline.ValueTreeColumns;
import com.belbelio.debugger.views.variables.VariableTreePage;
import com.belbelio.debugger.views.variables.VariableTreeView;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

/**
 * V11: the current function's locals, the image's globals and the current file's statics, with the types the image's
 * debug information gives them and their places; a global edited.
 */
class VariablesViewTest
{
    @Test
    void showsLocalsGlobalsAndFileStaticsAndEditsAValue() throws Exception
    {
        ConnectionController connection = connect("V11");
        OutlinePanel panel = outline(page(VariableTreeView.ID, VariableTreePage.class, connection).getControl());
        open(panel, "Locals");
        assertEquals("int", text(panel, row(panel, "i"), ValueTreeColumns.TYPE));
        open(panel, "Globals");
        open(panel, "File Statics (current file)");
        // The current file is the current frame's: the Debug Control view fetches the stack as it shows the thread.
        assertTrue(LiveConnection.await(() -> connection.getThreadModel().getCurrentThread().requestStack(false, true)
                && "1 of 1 files".equals(text(panel, row(panel, "File Statics (current file)"), ValueTreeColumns.VALUE))));
        open(panel, "target.c");
        Row counter = row(panel, "counter");
        assertEquals("int", text(panel, counter, ValueTreeColumns.TYPE));
        assertEquals(String.format("0x%08X", connection.commands().evaluateAddressExpressionAndWait(null, "&counter", false)
                .getAddress().getAddress()), text(panel, counter, ValueTreeColumns.LOCATION));
        assertEquals("char[16]", text(panel, row(panel, "buffer"), ValueTreeColumns.TYPE));
        assertEquals("short int", text(panel, row(panel, "flag"), ValueTreeColumns.TYPE));

        ui(() -> {
            counter.setData(panel.getOutline().getModel().getColumnWithID(ValueTreeColumns.VALUE.ordinal()), "42");
            return null;
        });
        assertTrue(LiveConnection.await(() -> "42".equals(text(panel, row(panel, "counter"), ValueTreeColumns.VALUE))));
        assertEquals("42", connection.commands().getValueService()
                .getValue(connection.commands().evaluateExpressionAndWait(null, "counter", false)));
    }

    /** Opens a group row as its expander does. */
    private static void open(OutlinePanel panel, String name)
    {
        Row row = row(panel, name);
        ui(() -> {
            row.setOpen(true);
            return null;
        });
    }
}
