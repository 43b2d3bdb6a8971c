/*
 * Holds the progress state of one task: total units, units worked, message, and completion and
 * cancel flags. The dialog and UXProgressJob read these through getPercentDone, getMessage and
 * isCancelled. asProgressMonitor exposes the same fields to Eclipse-style callers. Sub-monitors
 * add their unit count to this adapter when they finish. Only the listener set is synchronized.
 */
package com.belbelio.debugger.progress;

import com.belbelio.debug.core.interfaces.progress.IProgressMonitor;
import com.belbelio.debug.core.interfaces.progress.IUpdatableProgressMonitor;
import com.belbelio.text.IFormattedMessage;

import java.util.HashSet;

public class ProgressMonitorAdapter implements IUpdatableProgressMonitor
{
	String mName;
	long mUnits;
	long mUnitsWorked;
	String mMessage;
	boolean mComplete;
	boolean mCancelled = false;

	HashSet<IProgressMonitor.ICompletionListener> mCompletionListeners = new HashSet<IProgressMonitor.ICompletionListener>();

	public ProgressMonitorAdapter(String name)
	{
		mName = name;
	}

	public String getName()
	{
		return mName;
	}

	/**
	 * Returns 100 after done, and 0 while no positive total is set. Otherwise the value is
	 * truncated, e.g. 30 of 120 gives 25.
	 */
	public int getPercentDone()
	{
		if (mComplete)
		{
			return 100;
		}

		if (mUnits <= 0)
		{
			return 0;
		}

		return (int) ((double) mUnitsWorked / (double) mUnits * 100.0d);
	}

	public String getMessage()
	{
		return mMessage;
	}

	public boolean isIndeterminate()
	{
		if (mUnits <= 0)
		{
			return true;
		}

		return false;
	}

	public boolean isCancelled()
	{
		return mCancelled;
	}

	public void cancel()
	{
		mCancelled = true;
	}

	public void addCompletionListener(IProgressMonitor.ICompletionListener listener)
	{
		synchronized (mCompletionListeners)
		{
			mCompletionListeners.add(listener);
		}
	}

	public void start(long total)
	{
		mUnits = total;
	}

	public void message(IFormattedMessage message)
	{
		if (message == null)
		{
			mMessage = null;
		}
		else
		{
			mMessage = message.getLocalisedValue();
		}
	}

	public void increment(long units)
	{
		mUnitsWorked += units;
	}

	public void completed(long units)
	{
		mUnitsWorked = units;
	}

	/**
	 * After done, returns the total instead of the units worked.
	 */
	public long completed()
	{
		if (mComplete)
		{
			return mUnits;
		}
		return mUnitsWorked;
	}

	/**
	 * Notifies every listener on each call.
	 */
	public void done()
	{
		mComplete = true;

		synchronized (mCompletionListeners)
		{
			for (IProgressMonitor.ICompletionListener listener : mCompletionListeners)
			{
				listener.monitorComplete();
			}
		}
	}

	/**
	 * The child's total is units. When the child finishes, this adapter gains units; for example,
	 * a child of 40 adds 40, whatever the child itself reported.
	 */
	public IUpdatableProgressMonitor newSubMonitor(final long units)
	{
		ProgressMonitorAdapter monitor = new ProgressMonitorAdapter(getName());
		monitor.start(units);

		monitor.addCompletionListener(new IProgressMonitor.ICompletionListener()
		{
			public void monitorComplete()
			{
				increment(units);
			}
		});

		return monitor;
	}

	public IUpdatableProgressMonitor newSubMonitor(IFormattedMessage name, final long units)
	{
		ProgressMonitorAdapter monitor = new ProgressMonitorAdapter(name.getLocalisedValue());
		monitor.start(units);

		monitor.addCompletionListener(new IProgressMonitor.ICompletionListener()
		{
			public void monitorComplete()
			{
				increment(units);
			}
		});

		return monitor;
	}

	public org.eclipse.core.runtime.IProgressMonitor asProgressMonitor()
	{
		final ProgressMonitorAdapter _this = this;

		return new org.eclipse.core.runtime.IProgressMonitor()
		{
			public void beginTask(String name, int totalWork)
			{
				// beginTask puts the task name into the message shown under the bar and sets the
				// total.
				_this.mMessage = name;
				_this.start(totalWork);
			}

			public void done()
			{
				_this.done();
			}

			// Fractional work is ignored; only worked() advances progress.
			public void internalWorked(double work)
			{
			}

			public boolean isCanceled()
			{
				return _this.mCancelled;
			}

			public void setCanceled(boolean value)
			{
				_this.mCancelled = value;
			}

			public void setTaskName(String name)
			{
				_this.mName = name;
			}

			public void subTask(String name)
			{
				_this.mMessage = name;
			}

			public void worked(int work)
			{
				_this.increment(work);
			}
		};
	}
}
