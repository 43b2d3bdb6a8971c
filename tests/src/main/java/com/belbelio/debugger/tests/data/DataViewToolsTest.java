package com.belbelio.debugger.tests.data;

import static com.belbelio.debugger.tests.data.DataViews.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
import com.belbelio.debugger.views.variables.VariableTreePage;
import com.belbelio.debugger.views.variables.VariableTreeView;
import com.belbelio.debugger.views.common.outline.OutlinePanel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.debugger.views.common.outline.ValueTreeColumns;
import com.belbelio.debugger.views.disassembly.DisassemblyPage;
import com.belbelio.debugger.views.disassembly.DisassemblyView;
import com.belbelio.debugger.views.expressions.ExpressionsPage;
import com.belbelio.debugger.views.expressions.ExpressionsView;

/** V22: the data pages' shared tools: context selector, new view instance, search, refresh, freeze, timed refresh, the Outline's context menu. */
class DataViewToolsTest
{
    @Test
    void linksFreezesRefreshesAndSearches() throws Exception
    {
        ConnectionController one = connect("V22 one");
        // Shown first, the first connection is one the selector offers later.
        page(MemoryView.ID, MemoryPage.class, one);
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

        // Its Properties... dialog: an interval above an hour shows an error, and neither Apply nor OK can be pressed.
        Menu refresh = ui(() -> ((IAction) field(page, "mTimedRefreshAction")).getMenuCreator().getMenu(page.getControl()));
        Display.getDefault().asyncExec(() -> choose(refresh, "Properties"));
        Shell properties = dialog("Timed Auto Refresh");
        enter(properties, 0, "4000");
        boolean apply = ui(button(properties, "Apply")::isEnabled), ok = ui(button(properties, "OK")::isEnabled);
        press(properties, "Cancel");
        assertFalse(apply);
        assertFalse(ok);

        // The Outline's context menu on a variable: a format, then the row sent to other views.
        OutlinePanel vars = outline(page(VariableTreeView.ID, VariableTreePage.class, two).getControl());
        ui(() -> {
            row(vars, "Globals").setOpen(true);
            return null;
        });
        long address = two.commands().evaluateAddressExpressionAndWait(null, "&counter", false).getAddress().getAddress();
        menu(vars, "Hexadecimal");
        assertTrue(LiveConnection.await(() -> "0x00000005".equals(text(vars, row(vars, "counter"), ValueTreeColumns.VALUE))));
        menu(vars, "Show in Memory");
        assertTrue(waitFor(() -> ui(() -> {
            MemoryPage p = (MemoryPage) ((MemoryView) view.getSite().getPage().getActivePart()).getCurrentPage();
            return p.getAnchor().getController() == two
                    && ((MemoryData<?>) field(p.getMemoryPanel(), "mData")).getFirstAddress().getAddress() == address ? p : null;
        })) != null);
        menu(vars, "Show in Disassembly");
        assertTrue(waitFor(() -> ui(() -> ((DisassemblyPage) ((DisassemblyView) view.getSite().getPage().findView(DisassemblyView.ID))
                .getCurrentPage()).getTracker().getTrackingAddress().getAddress() == address ? true : null)) != null);
        menu(vars, "Toggle Watchpoint"); // its dialog, OK
        Shell watch = dialog("Add Watchpoint");
        press(watch, "OK");
        assertTrue(LiveConnection.await(() -> ConnectionManager.getInstance().getWatchpointModel().getUXWatchpointsFor(two,
                ((VTNodeRow) row(vars, "counter")).getNode()).size() == 1));
        menu(vars, "New Expressions View");
        ExpressionsPage expressions = waitFor(() -> ui(() -> view.getSite().getPage().getActivePart() instanceof ExpressionsView e
                && e.getCurrentPage() instanceof ExpressionsPage p ? p : null));
        row(outline(expressions.getControl()), "counter");

        // The first view linked again (as the other tests find it): Linked, from its current page's selector.
        ContextWidget current = find(ui(() -> view.getCurrentPage().getControl()), ContextWidget.class).get(0);
        ui(() -> {
            current.notifyListeners(SWT.MouseDown, new Event());
            return null;
        });
        choose((Menu) field(current, "mMenu"), "Linked");
        ui(() -> {
            current.notifyListeners(SWT.MouseUp, new Event());
            return null;
        });
    }

    /** Chooses an item (at any depth) of the context menu opened on the variable counter. */
    private static void menu(OutlinePanel panel, String text)
    {
        Row counter = row(panel, "counter");
        Display.getDefault().asyncExec(() -> {
            panel.getOutline().getModel().select(counter, false);
            Menu menu = panel.getOutline().getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            menu.notifyListeners(SWT.Hide, new Event());
            choose(menu, text);
        });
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
                else if (item.getMenu() != null && has(item.getMenu(), text))
                {
                    choose(item.getMenu(), text);
                    return null;
                }
            throw new IllegalStateException(text + " not in the menu");
        });
    }

    private static boolean has(Menu menu, String text)
    {
        return java.util.Arrays.stream(menu.getItems()).anyMatch(i -> i.getText().startsWith(text));
    }

    /** The page's Search: the symbol typed into its dialog, chosen, OK. */
    private static void search(MemoryPage page, String symbol) throws Exception
    {
        Display.getDefault().asyncExec(page::search);
        Shell dialog = dialog("Search for a Symbol");
        enter(dialog, 0, symbol);
        Thread.sleep(500);
        press(dialog, "OK");
        LiveConnection.await(() -> ui(dialog::isDisposed));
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
