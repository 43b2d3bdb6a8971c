/*
 * Stand-in for the maker's UI toolkit (not served): runs work on the UI thread, now, after a delay, or
 * blocking the caller. A schedule under a key that already has a task waiting joins that task.
 */
package com.belbelio.eclipse.toolkit.utility.task;

import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class UITask extends Task
{
    public UITask(Runnable runnable, String key)
    {
        super(runnable, key);
    }

    /** Posts the runnable to the UI thread. */
    public static void callOnUIThread(Runnable runnable)
    {
        Display display = getDisplay();
        if (display != null)
            display.asyncExec(guard(runnable));
    }

    /** Runs the runnable on the UI thread and waits for it. */
    public static void blockingCallOnUIThread(Runnable runnable)
    {
        Display display = getDisplay();
        if (display != null)
            display.syncExec(guard(runnable));
    }

    public static UITask scheduleOnUIThread(Runnable runnable, String key, long delay, TimeUnit unit)
    {
        return new UITask(runnable, key).start(delay, unit);
    }

    /** Posts the task to the UI thread now. */
    public void execute()
    {
        start(0, TimeUnit.MILLISECONDS);
    }

    public void schedule(long delay, TimeUnit unit)
    {
        start(delay, unit);
    }

    @Override
    void dispatch(Runnable work)
    {
        Display display = getDisplay();
        if (display != null)
            display.asyncExec(work);
    }

    /** The workbench's display, or the default one; null once disposed. */
    static Display getDisplay()
    {
        Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
        return display.isDisposed() ? null : display;
    }
}
