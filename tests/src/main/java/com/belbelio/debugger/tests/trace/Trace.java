/*
 * Shared steps for the trace tests. open connects and prepares a page that each test class keeps
 * for all its tests; the other methods read that page or drive its actions, dialogs and widgets.
 * Work on widgets and actions goes to the UI thread through ui, which blocks until it finishes and
 * returns the result. dialog answers a modal dialog from a timer that runs inside the dialog's own
 * event loop. Waits go through LiveConnection.await, whose boolean the callers assert.
 */
package com.belbelio.debugger.tests.trace;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.PageBookView;

import com.belbelio.debug.core.interfaces.target.abstraction.arm.ARMInstructionSets;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.trace.decode.TraceRecord;
import com.belbelio.debugger.views.trace.TracePage;
import com.belbelio.debugger.views.trace.TraceView;

/**
 * The Trace view as a user works it: a connection to the stand-in Cortex-M4 running target.elf whose core trace file
 * (DTSL option) is etm.bin, the ETMv3.5 trace of 12 runs of main (tests/data/etm.py: 1260 instructions, a trigger in
 * the first run before the call to add, timestamps at 100 MHz from 1000000).
 */
final class Trace
{
    /**
     * Taken from the debugger.test.data system property; if it is unset, File treats the null
     * parent as absent and the path is just etm.bin, relative to the working directory.
     */
    static final String ETM = new File(System.getProperty("debugger.test.data"), "etm.bin").getPath();

    private Trace()
    {
    }

    /**
     * Connects, names etm.bin as the core trace file, shows the Trace view and runs to the call to add (the capture
     * holds the trace of the run once the core stops); returns the page.
     */
    static TracePage open(String name) throws Exception
    {
        // name keeps each test class's connection apart, e.g. V20 export and V20 paging.
        ConnectionController connection = LiveConnection.connect(LiveConnection.configure(name, "Simulated Cortex-M4",
                "Bare Metal Debug", "Debug Cortex-M4",
                LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE)));
        // Set before the run, so the capture read when the core stops comes from etm.bin.
        connection.getTraceConnection().getConfiguration().setOptionValue("options.sources.core.file", ETM);
        PageBookView view = ui(() -> (PageBookView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                .showView(TraceView.ID));
        assertTrue(LiveConnection.await(() -> ui(() -> view.getCurrentPage() instanceof TracePage
                && ((TracePage) view.getCurrentPage()).getController() == connection)));
        TracePage page = ui(() -> (TracePage) view.getCurrentPage());
        Breakpoint breakpoint = connection.commands().addBreakpointAndWait(ARMInstructionSets.THUMB, "target.c:25", true);
        connection.commands().resumeAndWait();
        connection.commands().waitForTargetToStopAndWait();
        // The breakpoint would stop the runs of other connections.
        connection.commands().removeBreakpointAndWait(breakpoint);
        // Fails the open if the page does not reach all 1260 instructions of etm.bin.
        assertTrue(await(page, 1260));
        // Refresh decodes the capture alone (the page keeps the records of earlier stops ahead of a run's trace).
        Object results = ui(page::getTraceResults);
        run(page.getSite().getActionBars().getMenuManager(), "Refresh");
        assertTrue(LiveConnection.await(() -> ui(page::getTraceResults) != results) && await(page, 1260));
        return page;
    }

    /** Waits until the page shows instructions instructions. */
    static boolean await(TracePage page, int instructions) throws InterruptedException
    {
        // Returns false when LiveConnection.await gives up, so callers wrap it in assertTrue.
        return LiveConnection.await(() -> ui(() -> page.getTraceResults().getInstructionCount()) == instructions);
    }

    static List<TraceRecord> records(TracePage page)
    {
        // Gives the records the page's current filter keeps, read on the UI thread.
        return ui(() -> page.getTraceResults().getFilteredRecords());
    }

    /** The text Copy puts on the clipboard for the line selected in the trace panel. */
    static String selected(TracePage page)
    {
        return ui(() -> {
            // Uses the panel's own Copy, so the text is exactly what a user would paste.
            page.getTracePanel().copy();
            Clipboard clipboard = new Clipboard(Display.getDefault());
            String text = (String) clipboard.getContents(TextTransfer.getInstance());
            // The Clipboard is disposed once it has been read; the result is null when the
            // clipboard holds no text.
            clipboard.dispose();
            return text;
        });
    }

    /** The action of the tool bar or menu whose text or tool tip is text. */
    static IAction action(IContributionManager manager, String text)
    {
        // Only ActionContributionItems directly in the manager are searched, not submenus.
        // Matching the tool tip as well lets tool bar items be found by the tip a user sees.
        for (IContributionItem item : manager.getItems())
            if (item instanceof ActionContributionItem)
            {
                IAction action = ((ActionContributionItem) item).getAction();
                if (text.equals(action.getText()) || text.equals(action.getToolTipText()))
                    return action;
            }
        throw new AssertionError("No action " + text);
    }

    /** Runs the action of manager whose text or tool tip is text, on the UI thread. */
    static void run(IContributionManager manager, String text)
    {
        // The action runs on the UI thread; if it opens a modal dialog, ui does not return until
        // that dialog closes, which is why dialog exists.
        ui(() -> {
            action(manager, text).run();
            return null;
        });
    }

    /** Runs open (e.g. an action) on the UI thread and answers the dialog it opens with answer; a failed answer closes it. */
    static void dialog(Runnable open, Consumer<Shell> answer)
    {
        Display display = Display.getDefault();
        RuntimeException[] failure = new RuntimeException[1];
        ui(() -> {
            // The timer is scheduled before open.run because open.run blocks in the dialog's
            // nested event loop. The timer fires inside that loop every 200 ms until a dialog
            // shell is visible.
            display.timerExec(200, new Runnable()
            {
                @Override
                public void run()
                {
                    // A dialog shell is recognised by a JFace Window in its data, being visible,
                    // and not being the workbench window; the first such shell is answered and
                    // polling stops.
                    for (Shell shell : display.getShells())
                        if (shell.getData() instanceof Window && shell.isVisible()
                                && shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell())
                        {
                            try
                            {
                                answer.accept(shell);
                            }
                            catch (RuntimeException | AssertionError e)
                            {
                                // Any failure in answer is kept and the dialog is closed, so
                                // open.run returns and ui ends; the failure is then thrown on the
                                // test thread below.
                                failure[0] = new IllegalStateException(e);
                                ((Window) shell.getData()).close();
                            }
                            return;
                        }
                    // Reschedules itself while no dialog is showing yet.
                    display.timerExec(200, this);
                }
            });
            open.run();
            return null;
        });
        if (failure[0] != null)
            throw failure[0];
    }

    /** The first control of type in control whose text or tool tip is text (any when null). */
    static <T extends Control> T find(Control control, Class<T> type, String text)
    {
        // Unlike a search by text alone, this also matches the tool tip, so a Text field with no
        // text can be found by its tip. Visibility is not checked, and a null text matches any
        // control of the type.
        if (type.isInstance(control) && (text == null || text.equals(text(control)) || text.equals(control.getToolTipText())))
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
            // getText is called by reflection because controls declare it without a shared
            // supertype; a control without it gives null.
            return (String) control.getClass().getMethod("getText").invoke(control);
        }
        catch (ReflectiveOperationException e)
        {
            return null;
        }
    }

    /** Presses the button labelled label in control (a check box or radio button: checks it). */
    static void press(Control control, String label)
    {
        // A push button keeps its state and only gets Selection; a check box or radio button is
        // set to checked first.
        check(control, label, true);
    }

    /** Sets the check box labelled label in control to checked, as a click does. */
    static void check(Control control, String label, boolean checked)
    {
        Button button = find(control, Button.class, label);
        // Only check boxes and radio buttons take a selection state; for other buttons only the
        // Selection event is sent.
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
            button.setSelection(checked);
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Blocks until callable has run on the UI thread. Checked exceptions are wrapped in
     * IllegalStateException so callers need not declare them; the result travels out through the
     * array.
     */
    static <T> T ui(Callable<T> callable)
    {
        Object[] result = new Object[1];
        Display.getDefault().syncExec(() -> {
            try
            {
                result[0] = callable.call();
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }
}
