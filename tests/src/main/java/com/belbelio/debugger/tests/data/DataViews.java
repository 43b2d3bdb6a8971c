package com.belbelio.debugger.tests.data;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

import com.belbelio.debug.service.memory.IMemoryBlock;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.common.outline.OutlinePanel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

/** What a user does with the data views: connect with target.elf loaded, show a view, click, answer dialogs. */
final class DataViews
{
    private DataViews()
    {
    }

    /** Connects to the simulated Cortex-M4 with target.elf loaded; it stops at main. */
    static ConnectionController connect(String name) throws Exception
    {
        return LiveConnection.connect(LiveConnection.configure(name, "Simulated Cortex-M4", "Bare Metal Debug",
                "Debug Cortex-M4", LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE)));
    }

    /** Runs call on the UI thread and returns what it returns. */
    @SuppressWarnings("unchecked")
    static <T> T ui(Callable<T> call)
    {
        Object[] result = new Object[1];
        RuntimeException[] failure = new RuntimeException[1];
        Display.getDefault().syncExec(() -> {
            try
            {
                result[0] = call.call();
            }
            catch (Exception e)
            {
                failure[0] = e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
            }
        });
        if (failure[0] != null)
            throw failure[0];
        return (T) result[0];
    }

    /** n bytes of target memory at the address expression gives. */
    static byte[] memory(ConnectionController connection, String address, int n) throws Exception
    {
        Commands commands = connection.commands();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (IMemoryBlock block : commands.readMemoryAndWait(null,
                commands.evaluateAddressExpressionAndWait(null, address, false).getAddress(), n, false))
            bytes.write(block.getBytes());
        return bytes.toByteArray();
    }

    /** Shows the view as Window > Show View does and returns its page once it shows the connection's. */
    @SuppressWarnings("unchecked")
    static <T extends DebuggerPage> T page(String viewId, Class<T> type, ConnectionController connection)
        throws InterruptedException
    {
        DebuggerPagedView view = ui(() -> (DebuggerPagedView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                .getActivePage().showView(viewId));
        LiveConnection.await(() -> ui(() -> type.isInstance(view.getCurrentPage())
                && ((DebuggerPage) view.getCurrentPage()).getAnchor().getController() == connection));
        return (T) ui(view::getCurrentPage);
    }

    /** The view showing now as Show View shows it. */
    static IViewPart view(String viewId)
    {
        return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewId));
    }

    /** The controls of type under root, in the order they lie. */
    @SuppressWarnings("unchecked")
    static <T extends Control> List<T> find(Control root, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        ui(() -> {
            List<Control> open = new ArrayList<Control>(List.of(root));
            while (!open.isEmpty())
            {
                Control c = open.remove(0);
                if (type.isInstance(c))
                    found.add((T) c);
                if (c instanceof Composite)
                    open.addAll(0, List.of(((Composite) c).getChildren()));
            }
            return null;
        });
        return found;
    }

    /** The value panel (outline) of a page's control. */
    static OutlinePanel outline(Control page)
    {
        return find(page, OutlinePanel.class).get(0);
    }

    /** The row named name (name column), at any depth, once it shows. */
    static Row row(OutlinePanel panel, String name)
    {
        Row[] row = new Row[1];
        try
        {
            LiveConnection.await(() -> (row[0] = ui(() -> {
                for (Row r : panel.getOutline().getModel().getRows())
                    if (name.equals(r.getDataAsText(panel.getOutline().getModel().getColumnAtIndex(0))))
                        return r;
                return null;
            })) != null);
        }
        catch (InterruptedException e)
        {
            throw new IllegalStateException(e);
        }
        if (row[0] == null)
            throw new IllegalStateException("No row " + name + " in " + ui(() -> panel.getOutline().getModel().getRows()
                    .stream().map(r -> r.getDataAsText(panel.getOutline().getModel().getColumnAtIndex(0))).toList()));
        return row[0];
    }

    /** The text of a row's column. */
    static String text(OutlinePanel panel, Row row, Enum<?> column)
    {
        return ui(() -> row.getDataAsText(panel.getOutline().getModel().getColumnWithID(column.ordinal())));
    }

    /** Clicks on control at x, y (button 3: the context menu opens) with the pointer there. */
    static void click(Control control, int x, int y, int button) throws InterruptedException
    {
        Event move = new Event();
        move.type = SWT.MouseMove;
        Point at = ui(() -> control.toDisplay(x, y));
        move.x = at.x;
        move.y = at.y;
        Display.getDefault().post(move);
        Thread.sleep(300);
        Display.getDefault().asyncExec(() -> {
            Event e = new Event();
            e.x = x;
            e.y = y;
            e.button = button;
            control.notifyListeners(SWT.MouseDown, e);
            control.notifyListeners(SWT.MouseUp, e);
        });
    }

    /** The dialog of title that opens now (its shell), once it shows; others left open (a message box) are passed over. */
    static Shell dialog(String title) throws InterruptedException
    {
        Shell[] shell = new Shell[1];
        LiveConnection.await(() -> (shell[0] = ui(() -> {
            for (Shell s : Display.getDefault().getShells())
                if (s.isVisible() && title.equals(s.getText()))
                    return s;
            return null;
        })) != null);
        if (shell[0] == null)
            throw new IllegalStateException("No dialog " + title);
        return shell[0];
    }

    /** Types text into the dialog's index-th text field (its checks run as keys are released and it loses focus). */
    static void enter(Shell dialog, int index, String text)
    {
        Text field = find(dialog, Text.class).get(index);
        ui(() -> {
            field.setText(text);
            field.notifyListeners(SWT.KeyUp, new Event());
            field.notifyListeners(SWT.FocusOut, new Event());
            return null;
        });
    }

    /** Presses the dialog's button labelled label (a check box is ticked). */
    static void press(Shell dialog, String label)
    {
        Button button = button(dialog, label);
        ui(() -> {
            button.setSelection(true);
            button.notifyListeners(SWT.Selection, new Event());
            return null;
        });
    }

    /** The dialog's button labelled label. */
    static Button button(Shell dialog, String label)
    {
        for (Button button : find(dialog, Button.class))
            if (ui(() -> button.getText().replace("&", "")).equals(label))
                return button;
        throw new IllegalStateException("No button " + label);
    }

    /** What get returns once it returns something (within a minute), else null. */
    static <T> T waitFor(Callable<T> get) throws InterruptedException
    {
        List<T> got = new ArrayList<T>(List.of());
        LiveConnection.await(() -> {
            try
            {
                T value = get.call();
                return value != null && got.add(value);
            }
            catch (Exception e)
            {
                return false;
            }
        });
        return got.isEmpty() ? null : got.get(0);
    }

    /** Calls a method that the class keeps to itself (what its widgets show). */
    static Object call(Object target, String method, Object... args) throws ReflectiveOperationException
    {
        for (Method m : target.getClass().getDeclaredMethods())
            if (m.getName().equals(method) && m.getParameterCount() == args.length)
            {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        throw new NoSuchMethodException(method);
    }

    /** A field that the class keeps to itself (a menu item, an action). */
    static Object field(Object target, String name) throws ReflectiveOperationException
    {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getName().equals(name))
                {
                    f.setAccessible(true);
                    return f.get(target);
                }
        throw new NoSuchFieldException(name);
    }
}
