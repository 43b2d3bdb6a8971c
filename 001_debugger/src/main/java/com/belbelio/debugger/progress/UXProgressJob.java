/*
 * Mirrors one IProgressMonitor into an Eclipse Job so it shows in the workbench progress views.
 * run polls the monitor every 500 ms. It forwards percent increases as worked units and message
 * changes as subtasks, until the percent reaches 100 or either side is cancelled. Cancelling the
 * Eclipse job cancels the monitor.
 */
package com.belbelio.debugger.progress;

import com.belbelio.debug.core.interfaces.progress.IProgressMonitor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class UXProgressJob extends Job
{
	private IProgressMonitor mJob;

	private volatile int mLastUnits = 0;
	private volatile String mLastMessage = ""; //$NON-NLS-1$

	private volatile boolean done = false;

	public boolean isCancelled()
	{
		return mJob.isCancelled();
	}

	public UXProgressJob(IProgressMonitor job)
	{
		super(job.getName());
		mJob = job;
		// The starting percent is reported at once in run, so the Eclipse bar begins where the job
		// already is.
		mLastUnits = job.getPercentDone();

		super.setPriority(Job.LONG);
		super.setUser(false);
		super.setSystem(false);
	}

	public boolean isDone()
	{
		if (!done && mJob.getPercentDone() < 100)
		{
			return false;
		}
		return true;
	}

	public int getUnits()
	{
		return 100;
	}

	public int getWorked()
	{
		return mLastUnits;
	}

	public IStatus run(org.eclipse.core.runtime.IProgressMonitor monitor)
	{
		monitor.beginTask(getName(), getUnits());
		monitor.worked(mLastUnits);

		try
		{
			// If only mJob is cancelled, the loop ends and run returns OK, not CANCEL.
			while (!monitor.isCanceled() && !mJob.isCancelled() && mLastUnits < 100)
			{
				int newUnits = mJob.getPercentDone();
				String newMessage = mJob.getMessage();

				if (newMessage == null)
				{
					newMessage = ""; //$NON-NLS-1$
				}

				if (newUnits > mLastUnits)
				{
					monitor.worked(newUnits - mLastUnits);
					mLastUnits = newUnits;
				}

				if (!newMessage.equals(mLastMessage))
				{
					monitor.subTask(newMessage);
					mLastMessage = newMessage;
				}

				if (mLastUnits >= 100)
				{
					break;
				}

				try
				{
					Thread.sleep(500l);
				}
				catch (InterruptedException ex)
				{
				}
			}

			if (monitor.isCanceled())
			{
				mJob.cancel();
				return Status.CANCEL_STATUS;
			}
		}
		finally
		{
			// Set in finally, so isDone is true however run ends.
			done = true;
			monitor.done();
		}

		return Status.OK_STATUS;
	}
}
