/*
 * Tests the Memory view on a live connection by driving its panel and actions the way a user
 * would, then reading target memory back through the connection. The panel's private state
 * (tracker, data, editor, actions) is reached by reflection through field() and call(). Dialogs
 * block, so they are opened with asyncExec and then filled through run(), which types into text
 * fields by index, ticks buttons and presses OK. One 16-byte range from &buffer is shared by fill,
 * export, a second fill and import, before the history and the Fill dialog's checks.
 */
package com.belbelio.debugger.tests.data;

import static com.belbelio.debugger.tests.data.DataViews.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.common.AddressTracker;
import com.belbelio.debugger.views.memory.DataSize;
import com.belbelio.debugger.views.memory.MemoryData;
import com.belbelio.debugger.views.memory.MemoryPage;
import com.belbelio.debugger.views.memory.MemoryPanel;
import com.belbelio.debugger.views.memory.MemoryView;

/** V8: the Memory view at a symbol: an edited cell is written and read back; Fill, Export then Import. */
class MemoryViewTest
{
    @Test
    void editsACellAndFillsExportsAndImportsARange() throws Exception
    {
        ConnectionController connection = connect("V8");
        MemoryPage page = page(MemoryView.ID, MemoryPage.class, connection);
        MemoryPanel panel = page.getMemoryPanel();
        ui(() -> {
            ((AddressTracker) field(panel, "mAddressTracker")).updateExpression("&counter", null);
            // BYTE_4 makes each cell 4 bytes, so the first cell holds the whole of counter.
            panel.setDataSize(DataSize.BYTE_4);
            return null;
        });
        // counter (5) is the first cell; a click on it opens its editor, Return writes what is typed.
        Object first = waitFor(() -> ((MemoryData<?>) field(panel, "mData")).getFirstAddress());
        assertTrue(LiveConnection.await(() -> "0x00000005".equals(ui(() -> call(panel, "getFormattedData", first)))),
                () -> first + " shows " + ui(() -> call(panel, "getFormattedData", first)));
        Rectangle cell = ui(() -> (Rectangle) call(panel, "getFieldBounds", first));
        Point origin = ui(() -> panel.toVirtual(new Point(0, 0)));
        // Cell bounds are virtual; subtracting the origin's virtual position gives canvas
        // coordinates. Going 2 pixels in keeps the click inside the cell, and button 1 is the left
        // button.
        click(panel, cell.x + 2 - origin.x, cell.y + 2 - origin.y, 1);
        Text editor = (Text) waitFor(() -> field(panel, "mEditor"));
        ui(() -> {
            editor.setText("0x1234");
            return editor.traverse(SWT.TRAVERSE_RETURN);
        });
        // 0x1234 lands low byte first, as 34 12 00 00 in memory.
        assertTrue(LiveConnection.await(() -> Arrays.equals(new byte[] { 0x34, 0x12, 0, 0 }, bytes(connection, "&counter", 4))));
        assertTrue(LiveConnection.await(() -> "0x00001234".equals(ui(() -> call(panel, "getFormattedData", first)))));

        // buffer filled with 0xAB, exported, filled with 0, imported: 0xAB again, the bytes around untouched.
        String start = "0x" + Long.toHexString(connection.commands().evaluateAddressExpressionAndWait(null, "&buffer", false)
                .getAddress().getAddress());
        // The end is inclusive and 15 bytes on, making a 16-byte range: a start of 0x100 gives an
        // end of 0x10f.
        String end = "0x" + Long.toHexString(Long.decode(start) + 15);
        File file = File.createTempFile("memory", ".bin");
        // Only the path is kept; the file is removed so that its length stays 0 until the export
        // writes it.
        file.delete();
        run(page, "mFillMemoryAction", "Fill Memory", start, end, null, "0xAB");
        run(page, "mExportMemoryAction", "Export Memory", start, end, null, file.getPath());
        assertTrue(LiveConnection.await(() -> file.length() == 16));
        run(page, "mFillMemoryAction", "Fill Memory", start, end, null, "0");
        // Import takes only the start address; the raw-binary button is ticked before OK.
        run(page, "mImportMemoryAction", "Import Memory", start, null, null, file.getPath(), "Import as a raw binary file");
        byte[] filled = new byte[16];
        Arrays.fill(filled, (byte) 0xAB);
        // 17 bytes are read so that the byte just past the range can be checked too.
        assertTrue(LiveConnection.await(() -> Arrays.equals(filled, Arrays.copyOf(bytes(connection, start, 17), 16))));
        assertArrayEquals(filled, Files.readAllBytes(file.toPath()));
        assertEquals(0, bytes(connection, start, 17)[16]);
        file.delete();

        // History: &buffer after &counter, back to &counter, then cleared: nothing is left to go forward to.
        AddressTracker tracker = (AddressTracker) field(panel, "mAddressTracker");
        ui(() -> {
            tracker.updateExpression("&buffer", null);
            return null;
        });
        // The newest entry is at index 0, so &buffer sits there and &counter at index 1.
        assertTrue(LiveConnection.await(() -> "&buffer".equals(tracker.getCurrentItem().getAddressExpression())
            && tracker.getHistory().size() >= 2 && tracker.getCurrentIndex() == 0));
        ui(() -> {
            tracker.back();
            return null;
        });
        assertTrue(LiveConnection.await(() -> tracker.getCurrentItem() == tracker.getHistory().get(1)));
        assertFalse(ui(() -> {
            tracker.clearHistory();
            return tracker.canGoForward();
        }));

        // Fill with a size of 0 has no range to fill: OK turns off.
        Display.getDefault().asyncExec(((IAction) field(page, "mFillMemoryAction"))::run);
        Shell fill = dialog("Fill Memory");
        enter(fill, 0, start);
        enter(fill, 1, end);
        enter(fill, 3, "0x11");
        // Button texts may carry & mnemonics, which are stripped before comparing.
        Button ok = find(fill, Button.class).stream().filter(b -> "OK".equals(ui(b::getText).replace("&", ""))).findFirst().get();
        assertTrue(ui(ok::isEnabled));
        press(fill, "Size");
        // Once Size is pressed, field 2 takes a size; 0 leaves no range to fill, so OK turns off.
        enter(fill, 2, "0");
        assertFalse(ui(ok::isEnabled));
        press(fill, "Cancel");
        LiveConnection.await(() -> ui(fill::isDisposed));
    }

    /** Runs the view's action, fills its dialog's (of title) fields 0-3 (those not null), ticks buttons, presses OK. */
    private static void run(MemoryPage page, String action, String title, String t0, String t1, String t2, String t3, String... ticks)
        throws Exception
    {
        IAction a = (IAction) field(page, action);
        Display.getDefault().asyncExec(a::run);
        Shell dialog = dialog(title);
        String[] texts = { t0, t1, t2, t3 };
        // Fields are indexed in dialog order; a null leaves that field as the dialog set it.
        for (int i = 0; i < texts.length; i++)
            if (texts[i] != null)
                enter(dialog, i, texts[i]);
        for (String tick : ticks)
            press(dialog, tick);
        press(dialog, "OK");
        LiveConnection.await(() -> ui(dialog::isDisposed));
    }

    private static byte[] bytes(ConnectionController connection, String address, int n)
    {
        try
        {
            return memory(connection, address, n);
        }
        catch (Exception e)
        {
            // An empty array equals no expected content, so the await polls again after a failed
            // read.
            return new byte[0];
        }
    }
}
