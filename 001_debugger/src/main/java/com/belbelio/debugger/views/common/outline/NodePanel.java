package com.belbelio.debugger.views.common.outline;

import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.BusyHelper;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;
import com.belbelio.eclipse.toolkit.widget.outline.OutlineModel;
import com.belbelio.eclipse.toolkit.widget.outline.Row;
import com.belbelio.eclipse.toolkit.widget.selection.StdSelection;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.swt.widgets.Composite;

public abstract class NodePanel extends OutlinePanel
{
	/**
	 * Guards mData and mLoading, and every read and write of either goes through it.
	 */
	Object mLock = new Object();
	Row[] mData = null;
	/**
	 * Starts true, so waitForLoadToFinish blocks until the first updateData has finished.
	 */
	private boolean mLoading = true;

	public static abstract class NodeRow extends Row
	{
		public abstract Object getNode();
	}

	public NodePanel(Composite parent, DebuggerPage page)
	{
		super(parent, page);
	}

	/**
	 * Whether data is still being loaded
	 */
	public boolean isLoading()
	{
		synchronized (mLock)
		{
			return mLoading;
		}
	}

	/**
	 * Waits until data in the panel has loaded
	 */
	public void waitForLoadToFinish()
	{
		synchronized (mLock)
		{
			while (mLoading)
			{
				try
				{
					// Waits at most one second per pass and then re-checks. An interrupt is
					// swallowed and does not end the wait.
					mLock.wait(1000);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	public void setLoading(boolean loading)
	{
		synchronized (mLock)
		{
			mLoading = loading;
			// Wakes every thread in waitForLoadToFinish so each can re-check the flag.
			mLock.notifyAll();
		}
	}

	/**
	 * The method that is called when the panel needs to update.
	 * This is called on a thread other than the UI thread.
	 */
	protected abstract Row[] fetchData();

	/**
	 * Refresh the data being displayed in the panel, keeping the user's
	 * layout and selection.
	 */
	public void updateData()
	{
		Task.callOnAnotherThread(new Runnable()
		{
			public void run()
			{
				startBusy();
				try
				{
					setLoading(true);
					Row[] rows = fetchData();

					synchronized (mLock)
					{
						mData = rows;
					}
				}
				catch (RuntimeException e)
				{
					synchronized (mLock)
					{
						mData = null;
					}
					// Rethrown after the finally block runs, with mData left null, so the outline
					// is not repopulated.
					throw e;
				}
				finally
				{
					// Waiters are released here, before the UI thread repopulates the outline. The
					// UI task clears the flag again when it is done.
					setLoading(false);
					finishedBusy(false);

					// Refresh the actions' enablement
					getPage().updateActionEnablement();
				}

				boolean hasData = false;
				synchronized (mLock)
				{
					hasData = (mData != null);
				}

				if (!hasData)
				{
					UITask.callOnUIThread(new Runnable()
					{
						public void run()
						{
							if (!isDisposed())
							{
								redraw();
							}
						}
					});

					return;
				}

				// Populating the outline must be done on the UI thread only
				UITask.callOnUIThread(new Runnable()
				{
					public void run()
					{
						try
						{
							if (!isDisposed())
							{
								Outline outline = getOutline();

								// Save any previous config
								String config = outline.getConfig();

								OutlineModel model = outline.getModel();

								// Prevent lazy adjust from being activated
								outline.setAllowLazyAdjust(false);

								StdSelection selection = model.getSelection();

								// Save the currently selected nodes for later
								// re-selection
								int i = selection.firstSelectedIndex();
								// Selection is remembered by node, not index, because all rows are
								// replaced. Every row must be a NodeRow, and nodes must behave as
								// HashSet keys.
								HashSet<Object> selectedNodes = new HashSet<Object>();
								while (i != -1)
								{
									selectedNodes.add(((NodeRow) model.getRowAtIndex(i)).getNode());

									// Searching from i + 1 moves past the current row, and -1 ends
									// the loop.
									i = selection.nextSelectedIndex(i + 1);
								}

								model.removeAllRows();

								synchronized (mLock)
								{
									// Allow the outline to populate itself
									if (mData != null)
									{
										for (Row row : mData)
										{
											model.addRow(row, row.canHaveChildren());
										}
									}
								}

								// Config must be after data is in model
								if (config != null)
								{
									mOutline.applyConfig(config, true, true);
								}
								else
								{
									model.sort();
								}

								// Turn back on lazy adjust and update the
								// column's width
								outline.setAllowLazyAdjust(true);
								outline.sizeColumnsToFit();

								// Restore previously selected nodes
								selection.deselect();
								if (!selectedNodes.isEmpty())
								{
									int uBound = model.getRowCount();
									for (int u = 0; u < uBound; ++u)
									{
										if (selectedNodes.contains(((NodeRow) model.getRowAtIndex(u)).getNode()))
										{
											selection.select(u, true);
										}
									}
								}

								outline.getDefaultConfig();

								outline.adjustScrollBarsForContent();

								// Notify that the selection changed
								finishedBusy(true);
								selectionChanged(getOutline());
							}
						}
						finally
						{
							setLoading(false);
						}
					}
				});
			}
		});
	}

	@Override
	protected ArrayList<Row> getTopRows()
	{
		synchronized (mLock)
		{
			if (mData == null)
			{
				return new ArrayList<Row>();
			}

			// A copy, so callers cannot alter mData.
			ArrayList<Row> top = new ArrayList<Row>(mData.length);

			for (Row row : mData)
			{
				top.add(row);
			}

			return top;
		}
	}

	/**
	 * Does this panel have anything to display
	 */
	public boolean hasData()
	{
		synchronized (mLock)
		{
			return mData != null;
		}
	}

	void startBusy()
	{
		getPage().setBusyState(BusyHelper.BusyState.BUSY);
	}

	void finishedBusy(boolean redraw)
	{
		// Whether the page ends NORMAL or DISABLED depends on the controller's current
		// permissions.
		if(shouldBeEnabled(getController().getPermissions()))
			getPage().setBusyState(BusyHelper.BusyState.NORMAL);
		else
			getPage().setBusyState(BusyHelper.BusyState.DISABLED);
		if (redraw)
			redraw();
	}
}
