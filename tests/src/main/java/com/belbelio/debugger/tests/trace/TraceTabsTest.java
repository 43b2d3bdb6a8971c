/*
 * Drives the Trace view's tab folder through SWT on the UI thread. The test opens a page, selects
 * the Properties tab and reads the trace source's version and buffer use from the text fields
 * found beside their labels. On the Ranges tab it creates a range from bump to add and saves it,
 * then waits until the table shows that row. It then resumes the target, waits for the range
 * status to read Active, and checks that the core's trace source holds exactly one range ID.
 */
package com.belbelio.debugger.tests.trace;

import static com.belbelio.debugger.tests.trace.Trace.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.belbelio.debug.dtsl.IARMCoreTraceSource;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.trace.TracePage;

/** The Properties and Ranges tabs of the Trace view. */
class TraceTabsTest
{
    /** The control after the label text in the tab's panel (a property's value, a range's field). */
    private static <T extends Control> T after(Composite panel, String label, Class<T> type)
    {
        // The value is taken from the label's own parent, so the control it returns must be the
        // next child created under that same parent.
        Label l = Trace.find(panel, Label.class, label);
        Control[] siblings = l.getParent().getChildren();
        // The loop stops one short of the end because the last child has no successor. A label
        // that comes last falls through to the AssertionError, which names the label.
        for (int i = 0; i < siblings.length - 1; i++)
            if (siblings[i] == l)
                return type.cast(siblings[i + 1]);
        throw new AssertionError(label);
    }

    private static Composite tab(TracePage page, int index)
    {
        return ui(() -> {
            TabFolder folder = Trace.find(page.getControl(), TabFolder.class, null);
            folder.setSelection(index);
            // SWT's setSelection does not notify Selection listeners, so the event is sent by hand
            // and the page reacts as it would to a user's click.
            folder.notifyListeners(SWT.Selection, new Event());
            return (Composite) folder.getItem(index).getControl();
        });
    }

    @Test
    void propertiesDescribeTheTraceSourceAndRangesGoToIt() throws Exception
    {
        TracePage page = Trace.open("V20 tabs");
        // Index 1 is the Properties tab and index 2 is the Ranges tab.
        Composite properties = tab(page, 1);
        assertEquals("ETMv3.5 587 B", ui(() -> after(properties, "Version:", Text.class).getText() + " "
                + after(properties, "Buffer used:", Text.class).getText()));

        Composite ranges = tab(page, 2);
        ui(() -> {
            Trace.press(ranges, "New");
            after(ranges, "Start:", Text.class).setText("bump");
            after(ranges, "End:", Text.class).setText("add");
            Trace.press(ranges, "Save");
            return null;
        });
        // The table follows the model's change events, which reach the UI thread after Save.
        String[] rows = { "" };
        // rows is a one-element array so the lambda can keep the last table text it read, which
        // becomes the failure message if the wait gives up.
        assertTrue(LiveConnection.await(() -> (rows[0] = ui(() -> java.util.Arrays.toString(
                Trace.find(ranges, Table.class, null).getItems()))).startsWith("[TableItem {bump - add")), rows[0]);
        // The range goes to the core's trace source when the target runs.
        page.getController().commands().resumeAndWait();
        // The status label is read again on each poll, since it only turns Active after the target
        // resumes.
        assertTrue(LiveConnection.await(() -> "Active".equals(ui(() -> after(ranges, "Status:", Label.class).getText()))));
        assertEquals(1, ((IARMCoreTraceSource) page.getController().getTraceSourceForDevice("Cortex-M4"))
                .getTraceRangeIDs().size());
    }
}
