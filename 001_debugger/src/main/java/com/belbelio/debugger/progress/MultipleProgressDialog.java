/*
 * Shows progress for debugger jobs in two ways. Every unfinished monitor gets an Eclipse
 * UXProgressJob. Unless the workbench run-in-background preference is set, the UI thread also
 * opens a single dialog that holds one ProgressPanel per monitor. Opening a new dialog carries the
 * old dialog's unfinished monitors into it, closes the old one and records the new one in
 * INSTANCE. While it is open, an Updater polls each panel on a fixed-rate task, and the dialog
 * closes itself once every panel reports done. Cancel cancels all of its monitors, and OK stores
 * the checkbox as the background preference.
 */
package com.belbelio.debugger.progress;

import com.belbelio.debug.core.interfaces.progress.IProgressMonitor;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.SharedImages;
import com.belbelio.eclipse.toolkit.utility.task.FixedRateTask;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.utility.text.TextMeasurer;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.TripleClick;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPlugin;

public class MultipleProgressDialog extends Dialog implements DisposeListener
{
	public static final String ZERO_PERCENT = "0%"; //$NON-NLS-1$
	public static final String ONE_HUNDRED_PERCENT = "100%"; //$NON-NLS-1$
	public static final String EMPTY_STRING = ""; //$NON-NLS-1$
	public static final String PERCENT = "%"; //$NON-NLS-1$

	private List<IProgressMonitor> mJobs;
	/**
	 * Filled in createDialogArea in the same order as mJobs and read by Updater on each poll.
	 */
	List<ProgressPanel> mPanels = new ArrayList<ProgressPanel>();

	private FixedRateTask mTask;

	private Button mBackgroundCheckbox;

	/**
	 * The dialog currently open, or null. It is only read and written through the synchronized
	 * accessors, set in showProgress and cleared in close.
	 */
	private static MultipleProgressDialog INSTANCE = null;

	static synchronized MultipleProgressDialog getInstance()
	{
		return INSTANCE;
	}

	static synchronized void setInstance(MultipleProgressDialog instance)
	{
		INSTANCE = instance;
	}

	public MultipleProgressDialog(Shell shell, List<IProgressMonitor> list)
	{
		super(shell);
		mJobs = list;
		// Only a title style is given, so the dialog is left through OK, Cancel or the Updater's
		// close.
		setShellStyle(SWT.TITLE);
	}

	/**
	 * Reads the workbench's own RUN_IN_BACKGROUND key, the same key okPressed writes.
	 */
	private static boolean isRunInBackground()
	{
		return WorkbenchPlugin.getDefault().getPreferenceStore().getBoolean("RUN_IN_BACKGROUND"); //$NON-NLS-1$
	}

	private static void setRunInBackground(boolean bool)
	{
		WorkbenchPlugin.getDefault().getPreferenceStore().setValue("RUN_IN_BACKGROUND", bool); //$NON-NLS-1$
	}

	/**
	 * The adapter starts at 0% and is not cancelled, so showProgress always schedules a job for
	 * it. The returned Eclipse-style monitor writes into the same adapter that the dialog polls.
	 */
	public static org.eclipse.core.runtime.IProgressMonitor createProgressMonitor(final String name)
	{
		ProgressMonitorAdapter adapter = new ProgressMonitorAdapter(name);

		showProgress(adapter);

		return adapter.asProgressMonitor();
	}

	/**
	 * Show the MultipleProgressDialog
	 * 
	 */
	public static void showProgress(IProgressMonitor job)
	{
		// Wraps the single job in a modifiable list, because the UI runnable may insert
		// carried-over jobs into it; callers of the list overload must also pass a modifiable
		// list.
		ArrayList<IProgressMonitor> jobs = new ArrayList<IProgressMonitor>();
		jobs.add(job);
		showProgress(jobs);
	}

	/**
	 * Show the MultipleProgressDialog
	 * 
	 */
	public static void showProgress(final List<IProgressMonitor> jobs)
	{
		for (IProgressMonitor job : jobs)
		{
			// Cancelled or finished monitors get no Eclipse job, though they may still be shown in
			// the dialog.
			if (!job.isCancelled() && job.getPercentDone() < 100)
			{
				UXProgressJob progress = new UXProgressJob(job);
				progress.setUser(false);
				progress.setSystem(false);

				progress.schedule();
			}
		}

		// With the preference set, the scheduled Eclipse jobs are the only progress display.
		if (isRunInBackground())
		{
			return;
		}

		// INSTANCE is read and replaced inside this runnable, on the UI thread.
		UITask.callOnUIThread(new Runnable()
		{
			public void run()
			{
				// Carry over running jobs from an existing dialog, and check if we need to show a dialog.

				boolean needed = true;

				MultipleProgressDialog dialog = MultipleProgressDialog.getInstance();
				if (dialog != null)
				{
					Collection<IProgressMonitor> existingJobs = dialog.getJobs();

					for (IProgressMonitor job : existingJobs)
					{
						if (!job.isCancelled() && job.getPercentDone() < 100)
						{
							// Each carried job is inserted at index 0. For example, existing jobs
							// [A, B] and new jobs [C] become [B, A, C]: the old jobs come first,
							// in reverse order.
							jobs.add(0, job);
						}
					}
				}
				else
				{
					// Only show a dialog if there are jobs still running.

					needed = false;

					for (IProgressMonitor job : jobs)
					{
						if (!job.isCancelled() && job.getPercentDone() < 100)
						{
							needed = true;
							break;
						}
					}
				}

				// When a dialog already exists, needed stays true, so that dialog is always
				// replaced, even if none of the jobs are still running.
				if (needed)
				{
					dialog = MultipleProgressDialog.getInstance();
					if (dialog != null)
					{
						// Close the old dialog; its running jobs are shown in the new one
						dialog.close();
					}

					// The new dialog is parented to whichever shell is active at that moment.
					dialog = new MultipleProgressDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), jobs);
					setInstance(dialog);
					dialog.open();
				}
			}
		});
	}

	@Override
	public boolean close()
	{
		// INSTANCE is cleared on every close, so a later showProgress does not carry jobs from a
		// closed dialog.
		boolean retval = super.close();

		setInstance(null);

		return retval;
	}

	/**
	 * Returns the list that showProgress built, including any carried-over jobs.
	 */
	protected Collection<IProgressMonitor> getJobs()
	{
		return mJobs;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite control = (Composite) super.createDialogArea(parent);

		Shell shell = control.getShell();

		shell.setText(MultipleProgressDialog_LS.PROGRESS_TITLE);
		shell.setImage(DebuggerPlugin.getImage("Debugger.png")); //$NON-NLS-1$

		// Each panel reads its monitor right away through setProgressMonitor, so the first state
		// shows before the first poll.
		for (IProgressMonitor job : mJobs)
		{
			ProgressPanel panel = new ProgressPanel(control, SWT.NONE);
			panel.setProgressMonitor(job);
			mPanels.add(panel);
		}

		mBackgroundCheckbox = new Button(control, SWT.CHECK);
		mBackgroundCheckbox.setText(MultipleProgressDialog_LS.BACKGROUND_CHECKBOX);
		mBackgroundCheckbox.setSelection(isRunInBackground());

		// Polling starts only after all panels exist. The task is kept so widgetDisposed can
		// cancel it.
		mTask = FixedRateTask.scheduleAtFixedRate(new Updater(), false, 500, 500);

		// Listening for the parent's disposal stops the polling however the dialog closes, whether
		// by a button or by Updater.
		parent.addDisposeListener(this);

		return control;
	}

	public void widgetDisposed(DisposeEvent e)
	{
		if (mTask != null)
		{
			mTask.cancel();
			mTask = null;
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OK is labelled as run in background: it closes the dialog, while the jobs keep reporting
		// through their UXProgressJobs.
		createButton(parent, IDialogConstants.OK_ID, MultipleProgressDialog_LS.RUN_IN_BACKGROUND, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed()
	{
		// The checkbox is saved only on OK; Cancel leaves the preference unchanged.
		setRunInBackground(mBackgroundCheckbox.getSelection());

		super.okPressed();
	}

	@Override
	protected void cancelPressed()
	{
		// Closes first, then cancels every job not yet cancelled; this also ends the loops of
		// their UXProgressJobs.
		super.cancelPressed();

		for (IProgressMonitor job : mJobs)
		{
			if (!job.isCancelled())
			{
				job.cancel();
			}
		}
	}

	/**
	 * Three rows: icon and title, bar and stop button, message and percent. updateMonitor compares
	 * the monitor with the last values it saw and can run off the UI thread; widgets are touched
	 * only in internalUpdateMonitor on the UI thread.
	 */
	private static class ProgressPanel extends Composite
	{
		private Label mTitle;
		private Label mImageLabel;
		private Text mMessage;
		private Text mPercent;
		private Button mCancelButton;
		private ProgressIndicator mIndicator;

		IProgressMonitor mMonitor;
		/**
		 * Written by updateMonitor on the polling thread and read through isDone by Updater, hence
		 * volatile.
		 */
		private volatile int lastUnits = 0;
		private volatile String lastMessage = ""; //$NON-NLS-1$

		private volatile boolean mDone = false;

		public ProgressPanel(Composite parent, int style)
		{
			super(parent, style);

			setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).create());
			setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

			Composite topLine = createLine(this);

			mImageLabel = new Label(topLine, SWT.NONE);
			mImageLabel.setImage(getSWTImage(SWT.ICON_WORKING));

			mTitle = new Label(topLine, SWT.NONE);

			Composite middleLine = createLine(this);

			mIndicator = new ProgressIndicator(middleLine);
			// A 0 to 100 range lets percent differences go straight into worked().
			mIndicator.beginTask(100);
			mIndicator.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(400, 14).create());

			mCancelButton = new Button(middleLine, SWT.PUSH);
			mCancelButton.setImage(SharedImages.getImage("IMG_ELCL_STOP")); //$NON-NLS-1$
			mCancelButton.addSelectionListener(new SelectionListener()
			{
				public void widgetDefaultSelected(SelectionEvent event)
				{
					widgetSelected(event);
				}

				public void widgetSelected(SelectionEvent event)
				{
					// Cancels only this panel's monitor. The next poll sees isCancelled and marks
					// the panel done.
					mMonitor.cancel();
				}
			});
			mCancelButton.setLayoutData(GridDataFactory.fillDefaults().grab(false,  false).hint(23,23).create());

			Composite bottomLine = createLine(this);

			mMessage = createReadOnlyText(bottomLine);
			mMessage.setText(EMPTY_STRING);
			mMessage.setLayoutData(GridDataFactory.swtDefaults().hint(400, SWT.DEFAULT).grab(true, false).create());

			mPercent = createReadOnlyText(bottomLine);
			mPercent.setText(ZERO_PERCENT);
			// The width hint is the width of "100%" in the panel font, so the column does not
			// widen as the number grows.
			mPercent.setLayoutData(GridDataFactory.swtDefaults().hint(TextMeasurer.getExtent(this.getFont(), ONE_HUNDRED_PERCENT).x, SWT.DEFAULT).align(SWT.END, SWT.CENTER).create());
		}

		/**
		 * Make a suitable text widget for constructing readable text
		 */
		private Text createReadOnlyText(Composite parent)
		{
			Text text = TripleClick.createText(parent, SWT.NONE);
			text.setBackground(Colors.getSystemWidgetBackground());
			text.setEditable(false);
			return text;
		}

		/**
		 * Make a new Composite which represents a single line, including a grid with two
		 * columns of unequal width
		 */
		private Composite createLine(Composite parent)
		{
			Composite comp = new Composite(parent, SWT.NONE);
			comp.setLayout(GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(2).create());
			comp.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			return comp;
		}

		public void setProgressMonitor(IProgressMonitor monitor)
		{
			mMonitor = monitor;

			if (mMonitor != null)
			{
				mTitle.setText(mMonitor.getName());
			}

			updateMonitor();
		}

		public boolean isDone()
		{
			return mDone;
		}

		/**
		 * Posts a UI update only when the percent rises, the message changes or the job is
		 * cancelled. A falling percent with an unchanged message is ignored.
		 */
		public void updateMonitor()
		{
			if (mMonitor == null)
			{
				return;
			}

			int newUnits = mMonitor.getPercentDone();
			String newMessage = mMonitor.getMessage();

			// && binds tighter than ||, so the isDisposed check guards only the message clause.
			// For example, 40% rising to 55% posts an update with worked 15 even on a disposed
			// panel; internalUpdateMonitor checks disposal again.
			if (newUnits > lastUnits || !mDone && mMonitor.isCancelled() || objectsEqual(newMessage, lastMessage) == false && !isDisposed())
			{
				final int worked = newUnits - lastUnits;
				final int percent = mMonitor.getPercentDone();
				final String finalMessage = newMessage;

				lastMessage = newMessage;
				lastUnits = newUnits;
				// mDone is set here, before the UI update runs, so Updater sees the panel as done
				// on this same poll.
				if (lastUnits >= 100 || mMonitor.isCancelled())
				{
					mDone = true;
				}

				UITask.callOnUIThread(new Runnable()
				{
					public void run()
					{
						// The cancelled state is read again when the runnable runs on the UI
						// thread.
						internalUpdateMonitor(worked, finalMessage, percent, mMonitor.isCancelled());
					}
				});
			}
		}

		void internalUpdateMonitor(int worked, String newMessage, int percent, boolean cancelled)
		{
			if (isDisposed())
			{
				return;
			}

			mIndicator.worked(worked);

			if (cancelled)
			{
				mMessage.setText(MultipleProgressDialog_LS.CANCELLED);
				mPercent.setText(EMPTY_STRING);
			}
			else
			{
				mPercent.setText(percent + PERCENT);
				mMessage.setText(newMessage == null ? EMPTY_STRING : newMessage);
			}

			// A finished or cancelled panel disables its stop button.
			if (mDone)
			{
				mCancelButton.setEnabled(false);
			}
		}

		/**
		 * Returns null once the shell is gone or disposed.
		 */
		public Image getSWTImage(final int imageID)
		{
			Shell shell = getShell();

			if (shell == null || shell.isDisposed())
			{
				return null;
			}

			return shell.getDisplay().getSystemImage(imageID);
		}
	}

	/**
	 * Runs each tick of the FixedRateTask. It updates every live panel and closes the dialog once
	 * none reports unfinished work.
	 */
	private class Updater implements Runnable
	{
		public Updater()
		{
		}

		public void run()
		{
			boolean allDone = true;

			//
			// Check if all the jobs are done. If they are, close the dialog.
			//

			for (ProgressPanel panel : mPanels)
			{
				if (!panel.isDisposed())
				{
					panel.updateMonitor();

					if (!panel.isDone())
					{
						allDone = false;
					}
				}
			}

			// allDone also stays true when every panel is disposed or there are none, which closes
			// the dialog.
			if (allDone)
			{
				// Pause briefly before closing the dialog.
				try
				{
					// A 250 ms pause on the polling thread lets the last posted update show before
					// closing.
					Thread.sleep(250L);
				}
				catch (InterruptedException ex)
				{
				}

				// close must run on the UI thread. Until disposal cancels the task, later ticks
				// may post it again.
				UITask.callOnUIThread(new Runnable()
				{
					public void run()
					{
						close();
					}
				});
			}
		}

	}

	/**
	 * Null-safe equality: two nulls are equal, and one null against a value is not.
	 */
	public static boolean objectsEqual(Object a, Object b)
	{
		if (a == b)
		{
			return true;
		}

		if (a == null && b == null)
		{ // Sanity check
			return true;
		}

		if (a == null || b == null)
		{
			return false;
		}

		return a.equals(b);
	}

}
