/*
 * Drives the Variables view on configuration V11. It expands the Locals, Globals and File Statics
 * groups and checks the TYPE and LOCATION columns against what the engine evaluates. It then edits
 * counter through the outline and confirms that the target holds the new value. Finally it steps
 * into add and switches stack levels to check which frame's locals are listed. The helpers open
 * and locals both find rows by their first-column text and act on them through ui.
 */
package com.belbelio.debugger.tests.data;

import static com.belbelio.debugger.tests.data.DataViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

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
 * debug information gives them and their places; a global edited; a caller frame's locals.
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
        // The expected location is computed from the engine rather than fixed: &counter is
        // evaluated and its address formatted as eight upper-case hex digits, so an address of
        // 0x1234 is expected as 0x00001234.
        assertEquals(String.format("0x%08X", connection.commands().evaluateAddressExpressionAndWait(null, "&counter", false)
                .getAddress().getAddress()), text(panel, counter, ValueTreeColumns.LOCATION));
        assertEquals("char[16]", text(panel, row(panel, "buffer"), ValueTreeColumns.TYPE));
        assertEquals("short int", text(panel, row(panel, "flag"), ValueTreeColumns.TYPE));

        ui(() -> {
            // The value is set with setData on the VALUE column, found by its ordinal, as a cell
            // edit would set it; the next check awaits the row's text instead of reading it once.
            counter.setData(panel.getOutline().getModel().getColumnWithID(ValueTreeColumns.VALUE.ordinal()), "42");
            return null;
        });
        assertTrue(LiveConnection.await(() -> "42".equals(text(panel, row(panel, "counter"), ValueTreeColumns.VALUE))));
        // Reading counter back through the engine checks that the target itself holds 42, not only
        // the view's cell.
        assertEquals("42", connection.commands().getValueService()
                .getValue(connection.commands().evaluateExpressionAndWait(null, "counter", false)));

        // Stepped into add from line 25: main's frame selected (as Debug Control sends it) lists main's locals, and
        // the next stop the PC's function's again.
        connection.commands().consoleCommand("break target.c:25").get();
        connection.commands().resumeAndWait();
        connection.commands().stepSourceLineAndWait();
        assertTrue(LiveConnection.await(() -> List.of("a", "b", "r").equals(locals(panel))), () -> locals(panel).toString());
        // Level 1 is main's frame, whose only local is i.
        connection.commands().setCurrentStackLevel(1);
        assertTrue(LiveConnection.await(() -> List.of("i").equals(locals(panel))), () -> locals(panel).toString());
        // One instruction step makes a new stop, and the list goes back to add's locals even
        // though level 1 was selected.
        connection.commands().stepInstructionAndWait();
        assertTrue(LiveConnection.await(() -> List.of("a", "b", "r").equals(locals(panel))), () -> locals(panel).toString());
    }

    /** The names of the rows under Locals. */
    private static List<String> locals(OutlinePanel panel)
    {
        // Only the direct children of Locals are named, not members nested under them.
        Row locals = row(panel, "Locals");
        return ui(() -> locals.getChildren().stream()
                .map(r -> r.getDataAsText(panel.getOutline().getModel().getColumnAtIndex(0))).toList());
    }

    /** Opens a group row as its expander does. */
    private static void open(OutlinePanel panel, String name)
    {
        // The row is looked up first and then expanded through ui.
        Row row = row(panel, name);
        ui(() -> {
            row.setOpen(true);
            return null;
        });
    }
}
