/*
 * Connects configuration V15, opens the Target view's page on it, expands the Connection group and
 * reads the text of every row in the outline's first column. The expected list is compared in
 * full, so an extra row, such as one of the engine's internal capabilities, or a change of order
 * fails the test.
 */
package com.belbelio.debugger.tests.data;

import static com.belbelio.debugger.tests.data.DataViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.views.common.outline.OutlinePanel;
import com.belbelio.debugger.views.target.TargetPage;
import com.belbelio.debugger.views.target.TargetView;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

/** V15: the target's capability tree, without the engine's internal capabilities. */
class TargetViewTest
{
    @Test
    void showsTheCapabilitiesAUserSees() throws Exception
    {
        ConnectionController connection = connect("V15");
        OutlinePanel panel = outline(page(TargetView.ID, TargetPage.class, connection).getControl());
        // The row is looked up before the lambda so the lambda can use it; expanding Connection is
        // what puts its children, such as Load, among the model's rows.
        Row connectionRow = row(panel, "Connection");
        ui(() -> {
            connectionRow.setOpen(true);
            return null;
        });
        // The returned row is not used; Load is looked up only so that it is present before the
        // full list is read.
        row(panel, "Load");
        assertEquals(List.of("Connection", "Load", "Restart", "Breakpoints while running", "Breakpoints", "Reset"),
                ui(() -> panel.getOutline().getModel().getRows().stream()
                        .map(r -> r.getDataAsText(panel.getOutline().getModel().getColumnAtIndex(0))).toList()));
    }
}
