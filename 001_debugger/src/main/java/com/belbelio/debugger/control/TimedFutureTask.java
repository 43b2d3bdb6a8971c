/*
 * Extends FutureTask to record System.nanoTime at construction, when run or runAndReset starts,
 * and at completion. When the task completes, it prints the run time and total time in
 * milliseconds to standard output.
 */
package com.belbelio.debugger.control;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * TimedFutureTask.java
 * 
 * Task/FutureTask subclass that reports on timing when completed.
 *
 */
public class TimedFutureTask<T> extends FutureTask<T>
{
    /**
     * A value of 0 means the time has not been recorded yet, and the duration getters report -1
     * while either endpoint is missing.
     */
    private long mCreateTime = 0;
    private long mStartTime = 0;
    private long mStopTime = 0;
    private String mName;

    /**
     * @param callable
     */
    public TimedFutureTask(String name, Callable<T> callable)
    {
        super(callable);
        mName = name;
        mCreateTime = System.nanoTime();
    }

    /**
     * @param runnable
     * @param result
     */
    public TimedFutureTask(String name, Runnable runnable, T result)
    {
        super(runnable, result);
        mName = name;
        mCreateTime = System.nanoTime();
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.FutureTask#done()
     */
    @Override
    protected void done()
    {
        // FutureTask calls done on normal completion, on exception and on cancellation. For a task
        // cancelled before run, mStartTime stays 0 and runMillis prints 0.
        super.done();
        mStopTime = System.nanoTime();
        print();
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.FutureTask#run()
     */
    @Override
    public void run()
    {
        mStartTime = System.nanoTime();
        super.run();
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.FutureTask#runAndReset()
     */
    @Override
    protected boolean runAndReset()
    {
        // A successful runAndReset leaves the task incomplete, so done and print are not reached
        // for that run.
        mStartTime = System.nanoTime();
        return super.runAndReset();
    }

    public long totalNanos()
    {
        // For example, a task created at 2,000,000 ns and stopped at 9,500,000 ns returns
        // 7,500,000.
        if ((mStopTime >= mCreateTime) && (mCreateTime > 0))
        {
            return mStopTime - mCreateTime;
        }
        else
        {
            return -1;
        }
    }

    public long totalMillis()
    {
        // Integer division truncates, so 7,500,000 ns gives 7, and the -1 sentinel gives 0.
        return totalNanos() / 1000000l;
    }

    public long runNanos()
    {
        if ((mStopTime >= mStartTime) && (mStartTime > 0))
        {
            return mStopTime - mStartTime;
        }
        else
        {
            return -1;
        }
    }

    public long runMillis()
    {
        return runNanos() / 1000000l;
    }
    
    private void print()
    {
        System.out.println("Task [" + mName + "]: execution time:" + runMillis() + " millis of " + totalMillis() + " millis, total");
    }
}
