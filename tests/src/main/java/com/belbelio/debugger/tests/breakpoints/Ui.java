/*
 * Acts as a user in the workbench for the breakpoint tests: it chooses items in the editor's, the
 * ruler's and the Breakpoints view's menus, fills dialogs, picks files in the native chooser, and
 * reads the view's rows and the target's state. SWT widgets may only be touched on the display
 * thread, so `ui` runs code there and hands its result or failure back to the test thread. Menu
 * choices and view actions are queued with `asyncExec` instead, so that a dialog they open cannot
 * block the test. Callers must therefore wait for their effects with `LiveConnection.await` or
 * `dialog`. `SOURCE` is the source next to the image, which the editor, ruler and row helpers all
 * refer to.
 */
package com.belbelio.debugger.tests.breakpoints;

import static com.belbelio.debugger.tests.LiveConnection.all;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageBookView;
import org.eclipse.ui.texteditor.AbstractTextEditor;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.source.SourceStepper;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.breakpoints.BreakpointPage;
import com.belbelio.debugger.views.breakpoints.BreakpointView;

/** What a user does in the workbench: menus of the editor, its ruler and the Breakpoints view, dialogs, files. */
final class Ui
{
    static final File SOURCE = new File(new File(LiveConnection.IMAGE).getParentFile(), "target.c");

    private Ui()
    {
    }

    /**
     * The array slots hold the result and any throwable, because the lambda cannot assign locals;
     * a failure comes back on the calling thread wrapped in `IllegalStateException`, even an
     * `AssertionError`.
     */
    static <T> T ui(Callable<T> callable)
    {
        Object[] result = new Object[2];
        Display.getDefault().syncExec(() -> {
            try
            {
                result[0] = callable.call();
            }
            catch (Throwable e)
            {
                result[1] = e;
            }
        });
        if (result[1] != null)
            throw new IllegalStateException((Throwable) result[1]);
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    static void ui(Runnable runnable)
    {
        ui(() -> {
            runnable.run();
            return null;
        });
    }

    /** Connects to the simulated Cortex-M4 loading image, with the Breakpoints view open. */
    static ConnectionController connect(String name, String image) throws Exception
    {
        // The editors of earlier connections are closed, as after a restart.
        ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
        // The connection uses the simulated target, bare-metal debug and the given image as the
        // download, with semihosting turned off.
        ConnectionController connection = LiveConnection.connect(noSemihosting(LiveConnection.configure(name,
                "Simulated Cortex-M4", "Bare Metal Debug", "Debug Cortex-M4",
                LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", image))));
        // Showing the view makes the row helpers find the page for this connection.
        ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(BreakpointView.ID));
        return connection;
    }

    /**
     * The configuration with semihosting off: with it on (left to the engine), the application past the tests'
     * breakpoints waits for App console input instead of ending.
     */
    static ILaunchConfiguration noSemihosting(ILaunchConfiguration config) throws CoreException
    {
        // The attribute is set on a working copy, and the saved configuration that `doSave`
        // returns is the one used for the launch.
        ILaunchConfigurationWorkingCopy copy = config.getWorkingCopy();
        copy.setAttribute("semihosting.enabled", false);
        return copy.doSave();
    }

    /** The source of the image in its editor, as the debugger opens it. */
    static AbstractTextEditor editor()
    {
        return (AbstractTextEditor) SourceStepper.openFile(SOURCE);
    }

    static StyledText text(AbstractTextEditor editor)
    {
        return editor.getAdapter(ITextViewer.class).getTextWidget();
    }

    /** Chooses label in the menu of the editor's ruler at line (from 1), as a right-click there does. */
    static void rulerMenu(AbstractTextEditor editor, int line, String label)
    {
        choose(() -> {
            CompositeRuler ruler = (CompositeRuler) editor.getAdapter(IVerticalRulerInfo.class);
            ruler.setLocationOfLastMouseButtonActivity(1, text(editor).getLinePixel(line - 1) + 1);
            return ruler.getControl().getMenu();
        }, label);
    }

    /** Chooses label in the editor's context menu with the caret on line (from 1). */
    static void editorMenu(AbstractTextEditor editor, int line, String label)
    {
        choose(() -> {
            // The editor is activated first so its context menu acts on it; the caret goes 4
            // characters into the line, at the offset of line index `line - 1` plus 4.
            editor.getSite().getPage().activate(editor);
            text(editor).setCaretOffset(text(editor).getOffsetAtLine(line - 1) + 4);
            return text(editor).getMenu();
        }, label);
    }

    /**
     * Shows the menu and chooses its enabled item label; the choice runs after this returns, so that it may open a
     * dialog.
     */
    static void choose(Supplier<Menu> menu, String label)
    {
        // The future reports only whether the item was found, and it is completed before the
        // item's Selection event is sent, so the test thread does not wait for the action or for
        // any dialog it opens.
        CompletableFuture<String> missing = new CompletableFuture<String>();
        Display.getDefault().asyncExec(() -> {
            try
            {
                Menu m = menu.get();
                // The Show event makes the menu fill in and update its items, as opening it would.
                m.notifyListeners(SWT.Show, new Event());
                MenuItem chosen = null;
                StringBuilder items = new StringBuilder();
                for (MenuItem item : m.getItems())
                {
                    items.append(item.getText()).append(item.isEnabled() ? " | " : " (disabled) | ");
                    // Matching drops the & mnemonic marks and anything after a tab, so "&Toggle
                    // Breakpoint\tCtrl+B" matches "Toggle Breakpoint"; only enabled items count,
                    // and the last match wins.
                    if (item.isEnabled() && item.getText().replace("&", "").split("\t")[0].equals(label))
                        chosen = item;
                }
                m.notifyListeners(SWT.Hide, new Event());
                // When nothing matches, the future carries every item with its state, and
                // `assertNull` fails with that list.
                missing.complete(chosen == null ? items.toString() : null);
                if (chosen != null)
                    chosen.notifyListeners(SWT.Selection, new Event());
            }
            catch (RuntimeException e)
            {
                missing.completeExceptionally(e);
            }
        });
        assertNull(join(missing), label);
    }

    /**
     * Waits at most 60 seconds and turns a timeout or failure into an unchecked exception.
     */
    private static <T> T join(CompletableFuture<T> future)
    {
        try
        {
            return future.get(60, TimeUnit.SECONDS);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    static Tree tree()
    {
        // `showView` also brings the view forward; its current page is the one for the shown
        // connection.
        return ui(() -> {
            PageBookView view = (PageBookView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                    .showView(BreakpointView.ID);
            return ((BreakpointPage) view.getCurrentPage()).getTreeViewer().getTree();
        });
    }

    /** The texts of the Breakpoints view's rows. */
    static List<String> rows()
    {
        Tree tree = tree();
        return ui(() -> {
            List<String> rows = new ArrayList<String>();
            // Only top-level items are read.
            for (TreeItem item : tree.getItems())
                rows.add(item.getText());
            return rows;
        });
    }

    /** The row of the Breakpoints view whose text starts with start. */
    static TreeItem row(String start)
    {
        Tree tree = tree();
        return ui(() -> {
            for (TreeItem item : tree.getItems())
                if (item.getText().startsWith(start))
                    return item;
            // Thrown inside `ui`, so it reaches the caller wrapped in `IllegalStateException`.
            throw new AssertionError("No row " + start + " in " + rows());
        });
    }

    /** Selects the row that starts with start and chooses label in its context menu. */
    static void rowMenu(String start, String label)
    {
        TreeItem item = row(start);
        choose(() -> {
            // The Selection event lets the view's actions update their enabled state for the
            // selected row before the menu is shown.
            item.getParent().setSelection(item);
            item.getParent().notifyListeners(SWT.Selection, new Event());
            return item.getParent().getMenu();
        }, label);
    }

    /** Runs the action label of the Breakpoints view's menu or tool bar. */
    static void viewMenu(String label)
    {
        // The view is looked up on the display thread and used inside the queued task, so this
        // returns before the action runs.
        IViewPart view = ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView(BreakpointView.ID));
        Display.getDefault().asyncExec(() -> {
            List<IContributionItem> items = new ArrayList<IContributionItem>();
            items.addAll(List.of(view.getViewSite().getActionBars().getMenuManager().getItems()));
            items.addAll(List.of(view.getViewSite().getActionBars().getToolBarManager().getItems()));
            // Every matching action in the menu and the tool bar runs, not just the first one.
            for (IContributionItem item : items)
            {
                // Each page of the view contributes its actions; those of the page shown are visible.
                if (item instanceof SubContributionItem && item.isVisible())
                    item = ((SubContributionItem) item).getInnerItem();
                IAction action = item instanceof ActionContributionItem ? ((ActionContributionItem) item).getAction() : null;
                if (action == null || !label.equals(action.getText()))
                    continue;
                // A click toggles a check box action first.
                if (action.getStyle() == IAction.AS_CHECK_BOX)
                    action.setChecked(!action.isChecked());
                action.runWithEvent(new Event());
            }
        });
    }

    /** Waits for the dialog with the title, lets fill set its fields and press its buttons. */
    static void dialog(String title, Consumer<Shell> fill) throws InterruptedException
    {
        Shell[] shell = new Shell[1];
        // Polls for a visible shell with exactly that title, keeping it in the array slot, and
        // fails with the title if none appears in time.
        assertTrue(LiveConnection.await(() -> (shell[0] = ui(() -> {
            for (Shell s : Display.getDefault().getShells())
                if (s.isVisible() && title.equals(s.getText()))
                    return s;
            return null;
        })) != null), title);
        ui(() -> fill.accept(shell[0]));
    }

    /**
     * Must run on the display thread, as it does inside `dialog` and `asyncExec`; the first button
     * whose label matches after & marks are dropped gets the Selection event.
     */
    static void press(Control parent, String label)
    {
        for (Button button : all(parent, Button.class))
            if (button.getText().replace("&", "").equals(label))
            {
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
        throw new AssertionError("No button " + label);
    }

    /**
     * Opens the file chooser over the workbench window with open, types path into it and accepts it, again while
     * done is false (the keyboard may not have reached it yet).
     */
    static void chooseFile(Runnable open, String path, BooleanSupplier done) throws Exception
    {
        // The path is pasted: typed, the chooser's completion of folder names gets in between the keys.
        Rectangle window = ui(() -> {
            // The path goes on the clipboard and the window's bounds are read in one pass on the
            // display thread; the chooser is aimed at the centre of the window, e.g. x 0 and width
            // 1280 give 640.
            new Clipboard(Display.getDefault()).setContents(new Object[] { path }, new Transfer[] { TextTransfer.getInstance() });
            return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getBounds();
        });
        String x = Integer.toString(window.x + window.width / 2);
        String y = Integer.toString(window.y + window.height / 2);
        open.run();
        // At most five tries, each one made only if a native window shows at that point; a try
        // that finds none goes straight to the next.
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++)
        {
            // With no window manager the keyboard follows the pointer into the chooser.
            if (!LiveConnection.awaitNativeWindow(Integer.parseInt(x), Integer.parseInt(y)))
                continue;
            // The click focuses the chooser; Ctrl+L opens its location entry, Ctrl+A and Ctrl+V
            // replace its text with the path, and Return accepts it.
            xdotool("mousemove", x, y, "click", "1");
            xdotool("key", "ctrl+l");
            xdotool("key", "ctrl+a");
            xdotool("key", "ctrl+v");
            xdotool("key", "Return");
            Thread.sleep(2000);
        }
        // A last wait for `done` decides the result, so a late effect of the final try still
        // counts.
        assertTrue(LiveConnection.await(done), path);
    }

    private static void xdotool(String... args) throws Exception
    {
        // The output goes to the test's own, and the pause after each command lets the input reach
        // the window before the next one.
        List<String> command = new ArrayList<String>(List.of("xdotool"));
        command.addAll(List.of(args));
        new ProcessBuilder(command).inheritIO().start().waitFor();
        Thread.sleep(300);
    }

    /** The source line the target is stopped at. */
    static int line(ConnectionController connection)
    {
        try
        {
            // The first source line for the current execution address.
            return connection.commands()
                    .getSourceLinesAndWait(connection.commands().getExecutionAddressAndWait()).get(0).getLineNumber();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    static boolean exited(ConnectionController connection)
    {
        // Reads false while no thread or status exists yet, so it can be polled from the start of
        // a run.
        UXThread thread = connection.getThreadModel().getCurrentThread();
        return thread != null && thread.getExecutionStatus() != null
                && thread.getExecutionStatus().isStoppedDueToApplicationEnd();
    }
}
