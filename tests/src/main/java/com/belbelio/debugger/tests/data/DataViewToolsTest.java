package com.belbelio.debugger.tests.data;

import static com.belbelio.debugger.tests.data.DataViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.util.TimedRefresh;
import com.belbelio.debugger.views.common.ContextWidget;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.memory.DataSize;
import com.belbelio.debugger.views.memory.MemoryData;
import com.belbelio.debugger.views.memory.MemoryPage;
import com.belbelio.debugger.views.memory.MemoryPanel;
import com.belbelio.debugger.views.memory.MemoryView;

/** V22: the data pages' shared tools: context selector, new view instance, freeze, refresh, timed refresh, search. */
class DataViewToolsTest
{
    @Test
    void linksFreezesRefreshesAndSearches() throws Exception
    {
        ConnectionController one = connect("V22 one");
        ConnectionController two = connect("V22 two");
        MemoryPage linked = page(MemoryView.ID, MemoryPage.class, two);
        DebuggerPagedView view = linked.getView();

        // The context selector: its menu lists the first connection; chosen, the view shows its page.
        ContextWidget selector = find(linked.getControl(), ContextWidget.class).get(0);
        ui(() -> {
            selector.notifyListeners(SWT.MouseDown, new Event());
            return null;
        });
        choose((Menu) field(selector, "mMenu"), one.getName());
        ui(() -> {
            selector.notifyListeners(SWT.MouseUp, new Event());
            return null;
        });
        MemoryPage page = waitFor(() -> ui(() -> view.getCurrentPage() instanceof MemoryPage
                && ((MemoryPage) view.getCurrentPage()).getAnchor().getController() == one ? (MemoryPage) view.getCurrentPage() : null));
        assertTrue(ui(() -> selector.getToolTipText()).contains(one.getName()));

        // New view instance: a second Memory view, linked, on the current connection; the first stays on its own.
        ui(() -> {
            ((IAction) field(view, "mNewViewAction")).run();
            return null;
        });
        DebuggerPagedView second = (DebuggerPagedView) ui(() -> view.getSite().getPage().getActivePart());
        assertNotSame(view, second);
        assertTrue(LiveConnection.await(() -> ui(() -> second.getCurrentPage() instanceof MemoryPage
                && ((MemoryPage) second.getCurrentPage()).getAnchor().getController() == two)));
        assertEquals(one, ui(() -> ((MemoryPage) view.getCurrentPage()).getAnchor().getController()));

        // Search: the symbol chosen in its dialog shows.
        MemoryPanel panel = page.getMemoryPanel();
        ui(() -> {
            view.getSite().getPage().activate(view);
            panel.setDataSize(DataSize.BYTE_4);
            return null;
        });
        search(page, "counter");
        assertTrue(LiveConnection.await(() -> "0x00000005".equals(shown(panel))));

        // Refresh reads the memory again; frozen, a write leaves what shows, a timed refresh is blocked; unfrozen, it shows.
        int read = ui(() -> ((MemoryData<?>) field(panel, "mData")).getSequence());
        run(page, "mRefreshAction");
        assertTrue(ui(() -> ((MemoryData<?>) field(panel, "mData")).getSequence()) > read);
        run(page, "mFreezeAction");
        write(one, 9);
        TimedRefresh timed = (TimedRefresh) field(page, "mTimedRefresh");
        timed.setInterval(1000);
        run(page, "mTimedRefreshAction");
        assertEquals(TimedRefresh.State.BLOCKED, timed.getState());
        Thread.sleep(1500);
        assertEquals("0x00000005", shown(panel));
        run(page, "mFreezeAction");
        assertTrue(LiveConnection.await(() -> "0x00000009".equals(shown(panel))));

        // Timed refresh every second: it counts down, refreshes and counts again.
        assertTrue(LiveConnection.await(() -> timed.getState() == TimedRefresh.State.COUNTING));
        long next = timed.getNextUpdateTime();
        assertTrue(LiveConnection.await(() -> timed.getNextUpdateTime() > next));
        run(page, "mTimedRefreshAction");
        assertEquals(TimedRefresh.State.DISABLED, timed.getState());
    }

    /** Picks the menu's item whose text starts with text, as a click does. */
    private static void choose(Menu menu, String text)
    {
        ui(() -> {
            for (MenuItem item : menu.getItems())
                if (item.getText().startsWith(text))
                {
                    item.notifyListeners(SWT.Selection, new Event());
                    return null;
                }
            throw new IllegalStateException(text + " not in the menu");
        });
    }

    /** The page's Search: the symbol typed into its dialog, chosen, OK. */
    private static void search(MemoryPage page, String symbol) throws Exception
    {
        Display.getDefault().asyncExec(page::search);
        Shell dialog = dialog();
        enter(dialog, 0, symbol);
        Thread.sleep(500);
        snap("/tmp/h19-search.png");
        press(dialog, "OK");
        LiveConnection.await(() -> ui(dialog::isDisposed));
    }

    static void snap(String f)
    {
        ui(() -> {
            Display d = Display.getDefault();
            org.eclipse.swt.graphics.GC gc = new org.eclipse.swt.graphics.GC(d);
            org.eclipse.swt.graphics.Image img = new org.eclipse.swt.graphics.Image(d, d.getBounds());
            gc.copyArea(img, 0, 0);
            gc.dispose();
            org.eclipse.swt.graphics.ImageLoader l = new org.eclipse.swt.graphics.ImageLoader();
            l.data = new org.eclipse.swt.graphics.ImageData[] { img.getImageData() };
            l.save(f, SWT.IMAGE_PNG);
            img.dispose();
            return null;
        });
    }

    private static void run(Object page, String action) throws Exception
    {
        IAction a = (IAction) field(page, action);
        ui(() -> {
            a.run();
            return null;
        });
    }

    /** The first cell's text (the tracked address), null before it shows. */
    private static String shown(MemoryPanel panel)
    {
        return ui(() -> {
            Object first = ((MemoryData<?>) field(panel, "mData")).getFirstAddress();
            return first == null ? null : (String) call(panel, "getFormattedData", first);
        });
    }

    private static void write(ConnectionController c, int value) throws Exception
    {
        c.commands().writeMemoryAndWait(null, c.commands().evaluateAddressExpressionAndWait(null, "&counter", false)
                .getAddress(), new byte[] { (byte) value, 0, 0, 0 });
    }
}
