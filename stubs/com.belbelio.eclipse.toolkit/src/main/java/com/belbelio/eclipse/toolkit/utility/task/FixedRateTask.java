/* Stand-in for the maker's UI toolkit (not served): runs work repeatedly at a fixed rate, on the UI thread or another. */
package com.belbelio.eclipse.toolkit.utility.task;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;

public class FixedRateTask
{
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private final AtomicBoolean mQueued = new AtomicBoolean();
    private ScheduledFuture<?> mFuture;

    /** Runs the runnable after initialDelay ms, then every period ms until cancelled; a run still queued is not queued again. */
    public static FixedRateTask scheduleAtFixedRate(Runnable runnable, boolean onUIThread, long initialDelay, long period)
    {
        FixedRateTask task = new FixedRateTask();
        Runnable work = Task.guard(() -> {
            task.mQueued.set(false);
            if (!task.mCancelled.get())
                runnable.run();
        });
        Runnable tick = () -> {
            if (task.mCancelled.get() || !task.mQueued.compareAndSet(false, true))
                return;
            Display display = onUIThread ? UITask.getDisplay() : null;
            if (!onUIThread)
                Task.WORKERS.execute(work);
            else if (display != null)
                display.asyncExec(work);
        };
        synchronized (task)
        {
            task.mFuture = Task.TIMER.scheduleAtFixedRate(tick, initialDelay, Math.max(1, period), TimeUnit.MILLISECONDS);
        }
        return task;
    }

    public void cancel()
    {
        mCancelled.set(true);
        synchronized (this)
        {
            mFuture.cancel(false);
        }
    }
}
