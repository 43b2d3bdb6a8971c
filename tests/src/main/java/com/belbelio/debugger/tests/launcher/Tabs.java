/*
 * Builds the launcher's tabs on the UI thread, hands them to a Test running on the caller's
 * thread, and afterwards closes any dialog left over the shell before disposing the tabs and the
 * shell. ui, later and until move work between the test thread and the UI thread. show records the
 * current tab, and pick searches that tab. The constructor shows Connection, so current is set
 * before any test runs. find, field, press and check touch widgets, so they must run on the UI
 * thread, inside ui or later.
 */
package com.belbelio.debugger.tests.launcher;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import com.belbelio.debugger.launcher2.LaunchTabGroup;

/**
 * The launcher's tabs as the Debug Configurations dialog joins them: the tabs of LaunchTabGroup in a folder of a
 * Shell, on a new configuration with the group's defaults; switching tabs applies the one left and initializes the
 * one shown. Widgets are found and used by their texts, as a user finds them. Tests run on their own thread and
 * touch widgets on the UI thread through ui; a dialog is opened through later, as its nested event loop needs.
 */
final class Tabs
{
    /**
     * The unsaved working copy that every tab reads from and applies to; attribute reads values
     * back from it after apply.
     */
    final ILaunchConfigurationWorkingCopy copy;
    final LaunchTabGroup group = new LaunchTabGroup();
    final Shell shell = new Shell();
    /**
     * Gets one CTabItem per tab, added in the order of group.getTabs(), so an item's index in the
     * folder is its tab's index in that array; show relies on this.
     */
    private final CTabFolder folder = new CTabFolder(shell, SWT.NONE);
    /**
     * Null only until the constructor's call to show; pick searches this tab's control.
     */
    private ILaunchConfigurationTab current;

    private Tabs() throws Exception
    {
        // Runs on the UI thread, since run calls the constructor through ui and it creates
        // widgets.
        copy = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType("com.belbelio.debugger.launcher2").newInstance(null, "tabs");
        // Tabs must exist before their controls are made; no dialog hosts them, so that argument
        // is null.
        group.createTabs(null, ILaunchManager.DEBUG_MODE);
        shell.setLayout(new FillLayout());
        shell.setSize(1000, 800);
        for (ILaunchConfigurationTab tab : group.getTabs())
        {
            // Each control is made directly in the folder and attached to its item, so the folder
            // shows and hides it as items are selected.
            tab.createControl(folder);
            CTabItem item = new CTabItem(folder, SWT.NONE);
            item.setText(tab.getName());
            item.setControl(tab.getControl());
        }
        // Defaults are written to the copy first and every tab then reads them, so the tabs start
        // from the values a new configuration would have.
        group.setDefaults(copy);
        group.initializeFrom(copy);
        shell.open();
        // Activates the Connection tab so that current is non-null before a test calls pick.
        show("Connection");
    }

    /** Runs test (on the calling thread) with new tabs, then closes them. */
    static void run(Test test) throws Exception
    {
        // Only construction runs on the UI thread; the test then runs on the calling thread and
        // reaches widgets through ui.
        Tabs tabs = ui(Tabs::new);
        try
        {
            test.run(tabs);
        }
        finally
        {
            // First closes dialogs whose parent is the tabs' shell, such as one a failed test
            // opened through later, then disposes the group's tabs before the shell that holds
            // their controls.
            ui(() -> {
                for (Shell shell : Display.getDefault().getShells())
                    if (shell.getParent() == tabs.shell)
                        shell.close();
                tabs.group.dispose();
                tabs.shell.dispose();
                return null;
            });
        }
    }

    interface Test
    {
        void run(Tabs tabs) throws Exception;
    }

    /** Runs step on the UI thread and returns its result. */
    static <T> T ui(Callable<T> step) throws Exception
    {
        // Arrays carry the result and the failure out of the lambda, which cannot assign locals;
        // syncExec blocks until step has run.
        Object[] result = new Object[1];
        Throwable[] failure = new Throwable[1];
        Display.getDefault().syncExec(() -> {
            try
            {
                result[0] = step.call();
            }
            catch (Throwable e)
            {
                // Every Throwable is caught on the UI thread, so it can be rethrown below on the
                // calling thread with its own type, checked exceptions included.
                failure[0] = e;
            }
        });
        if (failure[0] instanceof Exception)
            throw (Exception) failure[0];
        if (failure[0] != null)
            throw (Error) failure[0];
        // The cast is unchecked: the caller's T decides the type, and a mismatch shows up only
        // where the result is used.
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** Runs step on the UI thread once this returns, e.g. to press a button that opens a dialog. */
    static void later(Runnable step)
    {
        // asyncExec queues step and returns at once. A step that opens a modal dialog therefore
        // blocks only the UI thread's nested loop, and the test thread stays free to find and
        // answer the dialog.
        Display.getDefault().asyncExec(step);
    }

    /** Waits until done (run on the UI thread) says so, at most 30 s. */
    static void until(Callable<Boolean> done) throws Exception
    {
        // Polls done on the UI thread every 50 ms. done is checked before the first sleep, so a
        // condition that already holds returns at once. One that never holds fails with Timed out
        // after about 30 s, some 600 polls.
        long end = System.currentTimeMillis() + 30000;
        while (!ui(done))
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("Timed out");
            Thread.sleep(50);
        }
    }

    /** Shows the tab of that name and returns it. */
    ILaunchConfigurationTab show(String name) throws Exception
    {
        return ui(() -> {
            for (CTabItem item : folder.getItems())
                if (item.getText().equals(name))
                {
                    // An item's index gives its tab because the constructor added the items in
                    // getTabs order.
                    ILaunchConfigurationTab tab = group.getTabs()[folder.indexOf(item)];
                    // The tab left is deactivated before the new one is selected and activated.
                    // Showing the current tab again only reselects its item and calls neither
                    // method.
                    if (current != null && current != tab)
                        current.deactivated(copy);
                    folder.setSelection(item);
                    if (current != tab)
                        tab.activated(copy);
                    current = tab;
                    return tab;
                }
            // Reached only when no item carries that text.
            throw new AssertionError("No tab " + name);
        });
    }

    /** Applies every tab to the configuration, as Apply does. */
    void apply() throws Exception
    {
        ui(() -> {
            group.performApply(copy);
            return null;
        });
    }

    String attribute(String name) throws CoreException
    {
        // Gives null when the attribute is unset, so a test can tell unset from empty.
        return copy.getAttribute(name, (String) null);
    }

    /** Picks a node of the target tree on the Connection tab: the names down to it, then its first leaves. */
    void pick(String... path) throws Exception
    {
        // current must be a tab that holds the tree, as the constructor's Connection tab does.
        ui(() -> pickNow(path));
    }

    private Object pickNow(String... path)
    {
        // Takes the first visible Tree under the shown tab's control; find skips hidden ones.
        Tree tree = find(current.getControl(), Tree.class, null);
        TreeItem item = null;
        for (String name : path)
        {
            // A level's children are read only after expand has sent SWT.Expand, so a tree that
            // creates items lazily on expansion has them by then.
            TreeItem[] items = item == null ? tree.getItems() : expand(tree, item).getItems();
            // Reset so that a name with no match at this level leaves null and fails. When names
            // repeat, the last match wins.
            item = null;
            for (TreeItem candidate : items)
                if (candidate.getText().equals(name))
                    item = candidate;
            if (item == null)
                throw new AssertionError("No target " + name);
        }
        // Descends through first children until it reaches a node with none, so a path that ends
        // at a node with children selects its first leaf.
        while (expand(tree, item).getItemCount() > 0)
            item = item.getItem(0);
        // setSelection sends no event, so Selection is sent by hand with event.item set, because
        // listeners read the item from the event.
        tree.setSelection(item);
        Event event = new Event();
        event.item = item;
        tree.notifyListeners(SWT.Selection, event);
        return null;
    }

    private static TreeItem expand(Tree tree, TreeItem item)
    {
        Event event = new Event();
        event.item = item;
        // Listeners get Expand before the item opens, as on a user's click, so they can add
        // children first.
        tree.notifyListeners(SWT.Expand, event);
        item.setExpanded(true);
        return item;
    }

    /** The visible control of that class and text under root (any text for null). */
    static <T extends Control> T find(Control root, Class<T> type, String text)
    {
        // A hidden control's whole subtree is skipped, so controls that are not shown are never
        // found.
        if (!root.isVisible())
            return null;
        // A null text matches any control of the type. text() gives null for controls without
        // getText, and null never equals a given text.
        if (type.isInstance(root) && (text == null || text.equals(text(root))))
            return type.cast(root);
        // The search is depth-first in child order, and the first match is returned.
        if (root instanceof Composite)
            for (Control child : ((Composite) root).getChildren())
            {
                T found = find(child, type, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The control of that class that follows the label (or check box) of that text, e.g. the field of "Port:". */
    static <T extends Control> T field(Control root, String label, Class<T> type)
    {
        // Starts at the label and climbs one parent per pass, each time searching the siblings
        // after the current control in order. A field in the next cell of the label's row is found
        // in the first pass, and one in a later row in a later pass. The loop stops at root.
        for (Control control = find(root, Control.class, label); control != root; control = control.getParent())
        {
            Control[] siblings = control.getParent().getChildren();
            for (int i = Arrays.asList(siblings).indexOf(control) + 1; i < siblings.length; i++)
            {
                T found = find(siblings[i], type, null);
                if (found != null)
                    return found;
            }
        }
        throw new AssertionError("No field " + label);
    }

    private static String text(Widget widget)
    {
        try
        {
            // Button, Label, Text and other controls each declare getText with no shared
            // supertype, so it is called by reflection; a control without a public getText gives
            // null.
            return (String) widget.getClass().getMethod("getText").invoke(widget);
        }
        catch (ReflectiveOperationException e)
        {
            return null;
        }
    }

    /** Presses the button of that text under root. */
    static void press(Control root, String text)
    {
        Button button = find(root, Button.class, text);
        if (button == null)
            throw new AssertionError("No button " + text);
        // Sends Selection without changing the button's state, as a push button needs; a check box
        // pressed this way keeps its selection.
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Checks the check box or radio button of that text under root, as a click does. */
    static void check(Control root, String text)
    {
        Button button = find(root, Button.class, text);
        // For a radio button, the other radio buttons under the same parent are cleared first, as
        // a click does, so only this one stays selected.
        if ((button.getStyle() & SWT.RADIO) != 0)
            for (Control sibling : button.getParent().getChildren())
                if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0)
                    ((Button) sibling).setSelection(false);
        button.setSelection(true);
        // The event follows the new state, so listeners read the value just set.
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** The shell of a dialog that opened on top of the others. */
    static Shell dialog(String title)
    {
        // Returns the first visible shell with exactly that title, or null when none is open;
        // tests poll it, for example with until, after opening the dialog through later.
        for (Shell shell : Display.getDefault().getShells())
            if (shell.isVisible() && title.equals(shell.getText()))
                return shell;
        return null;
    }
}
