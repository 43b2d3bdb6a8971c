/*
 * Stand-in for the maker's UI toolkit (not served): runs work on pooled background threads, now or after a
 * delay. A schedule under a key that already has a task waiting joins that task instead of adding another.
 */
package com.belbelio.eclipse.toolkit.utility.task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import com.belbelio.eclipse.toolkit.plugin.ToolkitPlugin;

public class Task
{
    static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(daemon("Task timer")); //$NON-NLS-1$
    static final ExecutorService WORKERS = Executors.newCachedThreadPool(daemon("Task")); //$NON-NLS-1$

    private static final Map<String, Task> sWaiting = new HashMap<>();
    private static final AtomicLong sNextKey = new AtomicLong();

    private static final int WAITING = 0;
    private static final int STARTED = 1;
    private static final int CANCELLED = 2;

    private final Runnable mRunnable;
    private final String mKey;
    private final AtomicInteger mState = new AtomicInteger(WAITING);
    private ScheduledFuture<?> mFuture;

    Task(Runnable runnable, String key)
    {
        mRunnable = runnable;
        mKey = key;
    }

    public static void callOnAnotherThread(Runnable runnable)
    {
        WORKERS.execute(guard(runnable));
    }

    /** Runs the runnable on another thread after the delay; a task waiting under the same key takes its place. */
    public static Task scheduleOnAnotherThread(Runnable runnable, String key, long delay, TimeUnit unit)
    {
        return new Task(runnable, key).start(delay, unit);
    }

    /** A key no other caller has. */
    public static String getNextUniqueKey()
    {
        return "task-" + sNextKey.incrementAndGet(); //$NON-NLS-1$
    }

    /** Stops the task if it has not started; true if it will not run. */
    public boolean cancel()
    {
        if (!mState.compareAndSet(WAITING, CANCELLED))
            return mState.get() == CANCELLED;
        release();
        synchronized (this)
        {
            if (mFuture != null)
                mFuture.cancel(false);
        }
        return true;
    }

    /** Waits for the delay, then hands the task to its thread; returns the task that will run. */
    @SuppressWarnings("unchecked")
    <T extends Task> T start(long delay, TimeUnit unit)
    {
        if (mKey != null)
        {
            synchronized (sWaiting)
            {
                Task waiting = sWaiting.get(mKey);
                if (waiting != null && waiting.getClass() == getClass())
                    return (T) waiting;
                sWaiting.put(mKey, this);
            }
        }
        synchronized (this)
        {
            mFuture = TIMER.schedule(() -> dispatch(this::runOnce), delay, unit);
        }
        return (T) this;
    }

    /** Hands the work to the thread it runs on. */
    void dispatch(Runnable work)
    {
        WORKERS.execute(work);
    }

    void runOnce()
    {
        if (!mState.compareAndSet(WAITING, STARTED))
            return;
        release();
        guard(mRunnable).run();
    }

    private void release()
    {
        if (mKey == null)
            return;
        synchronized (sWaiting)
        {
            if (sWaiting.get(mKey) == this)
                sWaiting.remove(mKey);
        }
    }

    static Runnable guard(Runnable runnable)
    {
        return () -> {
            try
            {
                runnable.run();
            }
            catch (Throwable t)
            {
                ToolkitPlugin.log(t);
            }
        };
    }

    private static ThreadFactory daemon(String name)
    {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + " " + count.incrementAndGet()); //$NON-NLS-1$
            thread.setDaemon(true);
            return thread;
        };
    }
}
