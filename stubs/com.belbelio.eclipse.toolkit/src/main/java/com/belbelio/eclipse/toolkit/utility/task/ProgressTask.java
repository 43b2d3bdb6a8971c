/* Stand-in for the maker's UI toolkit (not served): runs work under a progress dialog. */
package com.belbelio.eclipse.toolkit.utility.task;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

public class ProgressTask
{
    /** Runs the work on another thread while a progress dialog shows; wait blocks the caller until it ends. */
    public static void runWithProgressInAnotherThread(boolean wait, boolean cancelable, IRunnableWithProgress work)
    {
        run(wait, true, cancelable, work);
    }

    /** Runs the work on the UI thread while a progress dialog shows; wait blocks the caller until it ends. */
    public static void runWithProgressInUIThread(boolean wait, boolean cancelable, IRunnableWithProgress work)
    {
        run(wait, false, cancelable, work);
    }

    private static void run(boolean wait, boolean fork, boolean cancelable, IRunnableWithProgress work)
    {
        Runnable ui = () -> {
            Display display = Display.getCurrent();
            try
            {
                new ProgressMonitorDialog(display.getActiveShell()).run(fork, cancelable, work);
            }
            catch (InvocationTargetException e)
            {
                ToolkitPlugin.log(e.getCause());
            }
            catch (InterruptedException e)
            {
                // cancelled by the user
            }
        };
        if (wait)
            UITask.blockingCallOnUIThread(ui);
        else
            UITask.callOnUIThread(ui);
    }
}
