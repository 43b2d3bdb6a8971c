/*
 * Drives the workbench the way a user would, for tests that run against a live connection: it
 * connects to a simulated target, opens views, finds toolbar buttons, view-menu items,
 * context-menu items and dialog buttons, and clicks them. All widget access happens on the UI
 * thread. sync runs work there and rethrows whatever that work throws. clickWhenEnabled does the
 * lookup and the click together in one asynchronous step, so both see the same state, while the
 * test thread polls with LiveConnection.await. File choosers and native message boxes are outside
 * SWT's reach, so chooseFile and clickNative drive them with xdotool through the real keyboard and
 * pointer.
 */
package com.belbelio.debugger.tests.control;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;

/** What a user does in the views: connect, show a view, press its buttons and menu items, answer dialogs. */
final class Ui
{
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Ui()
    {
    }

    /** Connects to the simulated Cortex-M4 with target.elf loaded (semihosting on, as on the Debugger tab). */
    static ConnectionController connect(String name) throws Exception
    {
        // Builds a launch configuration from the target, debug mode, core and image files, then
        // takes a working copy so one more attribute can be set before saving.
        ILaunchConfigurationWorkingCopy copy = LiveConnection.configure(name, "Simulated Cortex-M4", "Bare Metal Debug",
                "Debug Cortex-M4", LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE))
                .getWorkingCopy();
        // The attribute is set on the working copy; doSave writes it back and returns the saved
        // configuration, which is what gets launched.
        copy.setAttribute("semihosting.enabled", true);
        return LiveConnection.connect(copy.doSave());
    }

    /** Shows the view as Window > Show View does. */
    @SuppressWarnings("unchecked")
    static <T extends IViewPart> T show(String id)
    {
        // A one-element array carries the view out of the syncExec lambda, because a lambda cannot
        // assign a local variable.
        Object[] view = new Object[1];
        Display.getDefault().syncExec(() -> {
            try
            {
                view[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id);
            }
            catch (Exception e)
            {
                // The exception is wrapped because a Runnable cannot throw a checked exception.
                throw new IllegalStateException(e);
            }
        });
        // The cast is unchecked, since T is erased to IViewPart, so a caller that asks for the
        // wrong view type fails at its own assignment, not here.
        return (T) view[0];
    }

    /** Presses the view's toolbar button of the action of type once it is enabled (a dialog it opens stays open). */
    static void press(IViewPart view, Class<?> type) throws InterruptedException
    {
        // Matches on the action's class; the simple name is used only in the failure message.
        press(view, type.getSimpleName(), type::isInstance);
    }

    /** Presses the view's toolbar button whose tool tip is tip once it is enabled. */
    static void press(IViewPart view, String tip) throws InterruptedException
    {
        // Items without an action give null, and the null check keeps them from ever matching a
        // tool tip.
        press(view, tip, action -> action != null && tip.equals(action.getToolTipText()));
    }

    /**
     * Shared by both press overloads. The finder runs on the UI thread inside clickWhenEnabled and
     * yields a button only while its action is enabled, so a missing or disabled button makes
     * clickWhenEnabled look again on its next poll.
     */
    private static void press(IViewPart view, String what, Predicate<IAction> which) throws InterruptedException
    {
        clickWhenEnabled(what, () -> {
            ToolItem item = button(view, which);
            // item is non-null only when which accepted its action, and neither predicate accepts
            // null, so action(item) here always returns an action.
            return item != null && action(item).isEnabled() ? item : null;
        });
    }

    /** The view's toolbar button (one of its page's, too) whose action is one of which. */
    private static ToolItem button(IViewPart view, Predicate<IAction> which)
    {
        // The manager is cast to ToolBarManager to reach its SWT ToolBar; items are tested in
        // toolbar order and the first match wins.
        for (ToolItem item : ((ToolBarManager) view.getViewSite().getActionBars().getToolBarManager()).getControl()
                .getItems())
            if (which.test(action(item)))
                return item;
        // Null when no item's action matches, which press treats as not there yet.
        return null;
    }

    private static IAction action(ToolItem item)
    {
        // Items contributed through sub action bars are wrapped in a SubContributionItem, so the
        // inner item is unwrapped before looking for an action.
        Object data = item.getData() instanceof SubContributionItem
                ? ((SubContributionItem) item.getData()).getInnerItem() : item.getData();
        // Separators and other items that hold no action give null.
        return data instanceof ActionContributionItem ? ((ActionContributionItem) data).getAction() : null;
    }

    /**
     * Clicks the widget that find gives on the UI thread, when it gives one (an item the user sees enabled): the
     * check and the click are one step there, as for a user (buttons follow their actions' state a moment later).
     */
    static void clickWhenEnabled(String what, Supplier<Widget> find) throws InterruptedException
    {
        // The state has three values. 2 means no lookup is pending, either at the start or after
        // the last lookup found nothing. 0 means a lookup is queued or running. 1 means a widget
        // was found and clicked. A new lookup is queued only on the move from 2 to 0, so at most
        // one is in flight and the click happens at most once.
        AtomicInteger state = new AtomicInteger(2);
        assertTrue(LiveConnection.await(() -> {
            if (state.compareAndSet(2, 0))
                Display.getDefault().asyncExec(() -> {
                    Widget widget = find.get();
                    // The state is set before the click is delivered, so a poll sees 1 even while
                    // a listener sits in a modal dialog's event loop. A null result goes back to 2
                    // so that the next poll tries again.
                    state.set(widget == null ? 2 : 1);
                    // A click flips a check box or radio button (or tool item) before it is heard.
                    if (widget instanceof Button && (widget.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
                        ((Button) widget).setSelection(!((Button) widget).getSelection());
                    if (widget instanceof ToolItem && (widget.getStyle() & SWT.CHECK) != 0)
                        ((ToolItem) widget).setSelection(!((ToolItem) widget).getSelection());
                    // Listeners receive a bare Selection event, with no item, detail or
                    // coordinates filled in.
                    if (widget != null)
                        widget.notifyListeners(SWT.Selection, new Event());
                });
            // The test thread only reads the state. For example: the first poll queues a lookup
            // (0), the lookup finds nothing (2), the second poll queues another, that lookup
            // clicks (1), and the third poll returns true.
            return state.get() == 1;
        }), what + " is not there, or not enabled");
    }

    /** Whether the view's toolbar button of the action of type is enabled. */
    static boolean enabled(IViewPart view, Class<?> type)
    {
        // Reads the ToolItem's own enabled state, which is what a user sees, rather than the
        // action's state.
        return sync(() -> button(view, type::isInstance).isEnabled());
    }

    /** Chooses the item of text from the view's menu (or a submenu) once it is enabled (a dialog it opens stays). */
    static void menu(IViewPart view, String text) throws InterruptedException
    {
        // ran ensures the action runs only once, even though await calls the predicate again and
        // again.
        AtomicBoolean ran = new AtomicBoolean();
        assertTrue(LiveConnection.await(() -> {
            // The search is synchronous, so ran is settled before the predicate returns. The run
            // itself is posted with asyncExec so that a modal dialog it opens does not block this
            // syncExec or the test thread.
            Display.getDefault().syncExec(() -> {
                IAction action = action(view.getViewSite().getActionBars().getMenuManager(), text);
                if (action != null && action.isEnabled() && !ran.getAndSet(true))
                    Display.getDefault().asyncExec(() -> action.runWithEvent(new Event()));
            });
            return ran.get();
        }), text + " is not in the view menu, or not enabled");
    }

    /**
     * Searches depth-first. A submenu that contains a match is searched a second time to return
     * that match. An action item matches when its text, with mnemonic ampersands removed, starts
     * with text. The first match in menu order wins.
     */
    private static IAction action(IMenuManager menu, String text)
    {
        for (IContributionItem item : menu.getItems())
            if (item instanceof IMenuManager && action((IMenuManager) item, text) != null)
                return action((IMenuManager) item, text);
            else if (item instanceof ActionContributionItem
                    && ((ActionContributionItem) item).getAction().getText().replace("&", "").startsWith(text))
                return ((ActionContributionItem) item).getAction();
        return null;
    }

    /** Chooses the item of text from the context menu of control, once it is enabled. */
    static void contextMenu(Control control, String text) throws InterruptedException
    {
        // The lookup runs on the UI thread inside clickWhenEnabled. Sending SWT.Show first lets
        // menus that fill themselves on showing, as JFace menu managers do, create their items
        // before the scan.
        clickWhenEnabled(text, () -> {
            Menu menu = control.getMenu();
            menu.notifyListeners(SWT.Show, new Event());
            for (MenuItem item : menu.getItems())
                if (item.getText().replace("&", "").startsWith(text) && item.isEnabled())
                    return item;
            return null;
        });
    }

    /** Waits for a dialog of title to open and returns its shell. */
    static Shell dialog(String title) throws InterruptedException
    {
        // No break is taken, so the last visible shell with the title in getShells order is kept.
        // Once found, it stays set for later polls.
        Shell[] shell = new Shell[1];
        assertTrue(LiveConnection.await(() -> sync(() -> {
            for (Shell s : Display.getDefault().getShells())
                if (s.isVisible() && title.equals(s.getText()))
                    shell[0] = s;
            return shell[0] != null;
        })), "no dialog " + title);
        return shell[0];
    }

    /** Presses the button of text in the dialog of title. */
    static void answer(String title, String button) throws InterruptedException
    {
        // Waits for the dialog first, then polls for the button inside it, so a button that
        // becomes enabled only later is still pressed.
        Shell shell = dialog(title);
        clickWhenEnabled(button, () -> {
            Button b = find(shell, Button.class, button);
            return b != null && b.isEnabled() ? b : null;
        });
    }

    /** The first control of type in control whose text starts with text (any, for null). */
    static <T extends Control> T find(Control control, Class<T> type, String text)
    {
        // Searches depth-first, parent before children. A null text matches any control of the
        // type. text(control) reads getText by reflection because Control itself has no getText.
        if (type.isInstance(control) && (text == null || text(control).startsWith(text)))
            return type.cast(control);
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                if (find(child, type, text) != null)
                    return find(child, type, text);
        return null;
    }

    private static String text(Control control)
    {
        try
        {
            // Works for any control class with a public no-argument getText; mnemonic ampersands
            // are dropped so that labels match as they are displayed.
            return ((String) control.getClass().getMethod("getText").invoke(control)).replace("&", "");
        }
        catch (ReflectiveOperationException e)
        {
            // Controls without a public getText give an empty string instead of failing.
            return "";
        }
    }

    /** The rows (two spaces a level) of the tree's root item whose text starts with root, once they match. */
    static String awaitRows(Tree tree, String root, Predicate<String> match) throws InterruptedException
    {
        // The last snapshot is kept so that the assertion can print what the tree showed when
        // matching gave up.
        String[] rows = new String[1];
        boolean shown = LiveConnection.await(() -> {
            // Each poll rebuilds the text on the UI thread from every root item whose text starts
            // with root, with subtrees in order. For example, a root Globals with children counter
            // and flag gives "Globals\n  counter\n  flag\n".
            rows[0] = sync(() -> {
                StringBuilder text = new StringBuilder();
                for (TreeItem item : tree.getItems())
                    if (item.getText().startsWith(root))
                        rows(item, "", text);
                return text.toString();
            });
            return match.test(rows[0]);
        });
        // On failure the message is the last rows read, which is empty if no root matched.
        assertTrue(shown, rows[0]);
        return rows[0];
    }

    private static void rows(TreeItem item, String indent, StringBuilder text)
    {
        // Each level adds two spaces, and every row ends with a newline, the last one included.
        text.append(indent).append(item.getText()).append('\n');
        for (TreeItem child : item.getItems())
            rows(child, indent + "  ", text);
    }

    /** The tree item whose text starts with text. */
    static TreeItem item(Tree tree, String text)
    {
        // Searches the roots in order, depth-first within each, and returns the first item whose
        // text starts with text, or null.
        return sync(() -> {
            for (TreeItem root : tree.getItems())
                if (item(root, text) != null)
                    return item(root, text);
            return null;
        });
    }

    private static TreeItem item(TreeItem item, String text)
    {
        if (item.getText().startsWith(text))
            return item;
        for (TreeItem child : item.getItems())
            if (item(child, text) != null)
                return item(child, text);
        return null;
    }

    /** Selects the item as a click does (the viewer's selection listeners hear of it). */
    static void select(TreeItem item)
    {
        sync(() -> {
            // The selection is set first so that listeners reading the tree's selection see the
            // item. Selection is then fired with event.item, because setSelection alone sends no
            // event.
            item.getParent().setSelection(item);
            Event event = new Event();
            event.item = item;
            item.getParent().notifyListeners(SWT.Selection, event);
            return null;
        });
    }

    /** Expands the item as a click on its arrow does. */
    static void expand(TreeItem item)
    {
        sync(() -> {
            Event event = new Event();
            event.item = item;
            // Expand is sent before setExpanded so that a lazy viewer can create the children in
            // its listener; setExpanded itself sends no event.
            item.getParent().notifyListeners(SWT.Expand, event);
            item.setExpanded(true);
            return null;
        });
    }

    /** Pastes path into the file chooser opening over the workbench window, and accepts it (keys go to the pointer). */
    static void chooseFile(String path) throws Exception
    {
        // Pasted: typed, the chooser's completion of folder names gets in between the keys.
        Rectangle window = sync(() -> {
            // The path is put on the clipboard and the window bounds are read in the same
            // UI-thread call.
            new Clipboard(Display.getDefault()).setContents(new Object[] { path },
                    new Transfer[] { TextTransfer.getInstance() });
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getBounds();
        });
        // Waits for a native window at the centre of the workbench window, where the keys are
        // aimed, and asserts that it appeared.
        assertTrue(LiveConnection.awaitNativeWindow(window.x + window.width / 2, window.y + window.height / 2));
        // ctrl+l switches the chooser to a typed location entry, ctrl+a selects what that entry
        // holds so the paste replaces it, and Return accepts.
        xdotool("key", "ctrl+l");
        xdotool("key", "ctrl+a");
        xdotool("key", "ctrl+v");
        xdotool("key", "Return");
    }

    /** Clicks the row of buttons of the native message box over the workbench window, at x (0 to 1) across it. */
    static void clickNative(double x) throws Exception
    {
        // The script polls up to 60 times, half a second apart. It clicks 16 pixels above the
        // bottom edge, x hundredths of the way across, and truncates x to whole percent. For
        // example, x 0.75 gives 75, so a 400-pixel box at X 100 is clicked at 100 + 400 * 75 / 100
        // = 400.
        Thread.sleep(1000);
        // The message box: a window of its own, unnamed, away from the screen's corner (waited for up to 30 s).
        new ProcessBuilder("bash", "-c", "for i in $(seq 60); do for w in $(xdotool search --onlyvisible --name '^$'); do "
                + "eval $(xdotool getwindowgeometry --shell $w); if [ $X -gt 0 ] && [ $WIDTH -gt 1 ]; then "
                + "xdotool mousemove $((X + WIDTH * " + (int) (x * 100) + " / 100)) $((Y + HEIGHT - 16)) click 1; "
                + "exit; fi; done; sleep 0.5; done")
                .inheritIO().start().waitFor();
    }

    private static void xdotool(String... args) throws Exception
    {
        // The arguments go to xdotool as separate process arguments with no shell involved, so key
        // names need no quoting.
        List<String> command = new ArrayList<String>(List.of("xdotool"));
        command.addAll(List.of(args));
        new ProcessBuilder(command).inheritIO().start().waitFor();
        // Pauses after each key so the native window handles it before the next one arrives.
        Thread.sleep(300);
    }

    /** What supplier gives on the UI thread; what it throws is thrown here. */
    @SuppressWarnings("unchecked")
    static <T> T sync(java.util.function.Supplier<T> supplier)
    {
        // Slot 0 holds the result and slot 1 whatever the supplier threw; only unchecked
        // throwables can come out of a Supplier.
        Object[] result = new Object[2];
        Display.getDefault().syncExec(() -> {
            try
            {
                result[0] = supplier.get();
            }
            catch (RuntimeException | Error e)
            {
                result[1] = e;
            }
        });
        // Rethrown on the calling thread with their own type, so an assertion failure, which is an
        // Error, inside the supplier fails the test as itself.
        if (result[1] instanceof RuntimeException)
            throw (RuntimeException) result[1];
        if (result[1] != null)
            throw (Error) result[1];
        return (T) result[0];
    }
}
