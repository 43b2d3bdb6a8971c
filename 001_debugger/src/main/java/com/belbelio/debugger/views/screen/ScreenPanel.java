/*
 * Draws a screen image read from the debug target inside a scrolling canvas. Loads go through the
 * current ScreenParameters against a MemoryData. When data arrives, contentUpdated hands it to a
 * LoadImage task on another thread, which builds the SWT Image, swaps it in under mImageLock, and
 * asks the UI thread to redraw and resize the sliders. A sequence counter lets only the newest
 * load install its image. Freezing replaces mData with a snapshot and keeps the live data in
 * mSavedData. Debugger updates, thread-model changes and timed refreshes all lead to
 * updateFromEngine or evaluateAndUpdateFromEngine.
 */
package com.belbelio.debugger.views.screen;

import com.belbelio.debug.core.interfaces.events.DisconnectEvent;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IDisconnectEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.IWorkManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.util.IThreadModelListener;
import com.belbelio.debugger.util.ITimedRefreshManager;
import com.belbelio.debugger.util.ITimedRefresher;
import com.belbelio.debugger.views.common.DebuggerPage;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.debugger.views.memory.MemoryData;
import com.belbelio.debugger.views.memory.MemoryListener;
import com.belbelio.eclipse.toolkit.utility.CommandTarget;
import com.belbelio.eclipse.toolkit.utility.io.XMLNodeType;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;
import com.belbelio.eclipse.toolkit.widget.BusyHelper;
import com.belbelio.eclipse.toolkit.widget.Colors;
import com.belbelio.eclipse.toolkit.widget.DirectScrollCanvas;
import com.belbelio.eclipse.toolkit.widget.OriginGraphics;

import java.io.IOException;
import java.io.StringReader;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class ScreenPanel extends DirectScrollCanvas implements DisposeListener,
		Freezable, MemoryListener<ScreenParameters>, CommandTarget,
		IDisconnectEventListener, ITimedRefresher, IThreadModelListener
{
	private ConnectionController						mController;
	private MemoryData<ScreenParameters>				mData;
	/**
	 * Holds the live data while the view is frozen, and is null otherwise.
	 */
	private MemoryData<ScreenParameters>				mSavedData;

	/**
	 * These parameters drive every load and computeSize; they are replaced by a finished LoadImage
	 * or by setParameters.
	 */
	ScreenParameters									mParameters;
	Image												mImage;
	/**
	 * Raised for each content update; a LoadImage whose number no longer matches drops its work.
	 */
	private int											mSequence;
	DebuggerPage										mPage;
	/**
	 * Set when a forced refresh of a frozen view loads mSavedData, so the next contentUpdated
	 * decodes that data instead of the snapshot.
	 */
	private volatile boolean							mUsingSavedData	= false;
	ITimedRefreshManager								mTimedRefreshManager;
	/**
	 * Guards mImage, which the loader thread, painting and disposal all touch.
	 */
	ReentrantReadWriteLock								mImageLock		= new ReentrantReadWriteLock();

	public ScreenPanel(Composite parent, ConnectionController controller,
			DebuggerPage page)
	{
		super(parent);
		setAutoHideScrollBars(true);
		mPage = page;
		mController = controller;
		mPage.setBusyControl(this);
		mData = new MemoryData<ScreenParameters>(mPage.getAnchor(), this);

		// Saved parameters must be in place before the first load below, which uses them.
		mParameters = readState();
		getVerticalSlider().setIncrement(10);
		getHorizontalSlider().setIncrement(10);

		addDisposeListener(this);
		mController.addDebuggerEventListener(this);
		mController.getThreadModel().addThreadModelListener(this);
		// The first load is allowed to use cached data.
		updateFromEngine(IWorkManager.NULL_MANAGER, false, true, false);

		setBackground(Colors.getSystemWhite());
	}

	@Override
	public synchronized void widgetDisposed(DisposeEvent event)
	{
		mController.removeDebuggerEventListener(this);
		mController.getThreadModel().removeThreadModelListener(this);
		mTimedRefreshManager.setValid(false);
		// The write lock keeps a concurrent paint or LoadImage from using the image while it is
		// disposed.
		mImageLock.writeLock().lock();
		try {
			if (mImage != null)
				mImage.dispose();
			mImage = null;
		} finally {
			mImageLock.writeLock().unlock();
		}
	}

	public Commands getCommands()
	{
		return (mData.getCommands());
	}

	public ConnectionController getController()
	{
		return (mController);
	}

	@Override
	public void loadingContent(ScreenParameters userRef)
	{
		mPage.setBusyState(BusyHelper.BusyState.BUSY);
	}

	@Override
	public synchronized void contentUpdated(final ScreenParameters parameters)
	{
		// A forced refresh while frozen loaded the saved live data, so that data is decoded once.
		// The flag is then cleared so later updates decode the snapshot again.
		if (mUsingSavedData) {
			mUsingSavedData = false;
			// Taking a new sequence number here makes any LoadImage still running obsolete.
			Task.callOnAnotherThread(new LoadImage(acquireSequence(),
					parameters, mSavedData));
		} else {
			Task.callOnAnotherThread(new LoadImage(acquireSequence(),
					parameters, mData));
		}
		// Timed refresh stays valid only while the view is not frozen.
		mTimedRefreshManager.setValid(!isFrozen());
	}

	@Override
	public void contentUpdateFailed(ScreenParameters userRef)
	{
		mTimedRefreshManager.setValid(false);
		mUsingSavedData = false;
	}

	@Override
	public void setRefreshOptions(String data)
	{
		if (mParameters != null) {
			mParameters.setTimedRefreshData(data);
			mParameters.saveState(this);
		}
	}

	@Override
	public String getRefreshOptions()
	{
		if (mParameters != null)
			return (mParameters.getTimedRefreshData());
		return (null);
	}

	@Override
	public void setTimedRefresherCallback(ITimedRefreshManager callback)
	{
		mTimedRefreshManager = callback;
		updateTargetStateForRefreshManager();
	}

	public void updateTargetStateForRefreshManager()
	{
		if (mTimedRefreshManager != null) {
			final UXThread current = mController.getThreadModel()
					.getCurrentThread();
			if (current != null)
				mTimedRefreshManager.setTargetRunning(current.isRunning());
		}
	}

	/**
	 * Builds the image off the UI thread. The sequence is checked before decoding, before creating
	 * the Image and before installing it, so a load overtaken by a newer one stops early. For
	 * example, if updates 3 and 4 arrive close together, load 3 finds mSequence is 4 and keeps
	 * nothing.
	 */
	private class LoadImage implements Runnable
	{
		private int							mLoadImageSequence;
		private ScreenParameters			mLoadImageParameters;
		private MemoryData<ScreenParameters>	mLoadImageData;

		LoadImage(int sequence, ScreenParameters parameters,
				MemoryData<ScreenParameters> data)
		{
			mLoadImageSequence = sequence;
			mLoadImageParameters = parameters;
			mLoadImageData = data;
		}

		@Override
		public void run()
		{
			if (isCurrentSequence(mLoadImageSequence)) {
				try {
					ImageData imageData = mLoadImageParameters
							.createImageData(mLoadImageData);
					if (isCurrentSequence(mLoadImageSequence)) {
						Image img = null;
						if (imageData != null)
							img = new Image(getDisplay(), imageData);
						if (isCurrentSequence(mLoadImageSequence)) {
							synchronized (this) {
								mParameters = mLoadImageParameters;
							}
							// The old image is disposed and replaced under the write lock, so
							// paintCanvas never draws a disposed image.
							mImageLock.writeLock().lock();
							try {
								if (mImage != null)
									mImage.dispose();
								mImage = img;
							} finally {
								mImageLock.writeLock().unlock();
							}
							displayImage();
						}
						// Slider ranges depend on the new image size and must be set on the UI
						// thread.
						UITask.callOnUIThread(new Runnable() {
							@Override
							public void run()
							{
								adjustSlidersHelper();
							}
						});
					}
				} catch (Exception exception) {
					DebuggerPlugin.log(exception);
				}
			}
		}
	}

	void adjustSlidersHelper()
	{
		adjustSliders();
	}

	void displayImage()
	{
		UITask.callOnUIThread(new Runnable() {
			@Override
			public void run()
			{
				// The panel may be disposed before this runnable runs.
				if (!isDisposed()) {
					mPage.setBusyState(BusyHelper.BusyState.NORMAL);
					redraw();
				}
			}
		});
	}

	@Override
	public void obeyCommand(String command)
	{
		if ("SET_SCREEN_PARAMETERS".equals(command)) {
			final ScreenEditDialog dialog = new ScreenEditDialog(this);
			dialog.open();
		}
	}

	@Override
	public synchronized Point computeSize(int wHint, int hHint, boolean changed)
	{
		// The preferred size is the screen size from the parameters, whatever the hints are.
		return new Point(mParameters.getScreenWidth(),
				mParameters.getScreenHeight());
	}

	@Override
	protected void paintCanvas(OriginGraphics gc)
	{
		mImageLock.readLock().lock();
		try {
			// Fills the clipped area with the background first; with no image, only the background
			// shows.
			gc.fillRectangle(gc.getClipping());
			if (mImage != null)
				gc.drawImage(mImage, 0, 0);
		} finally {
			mImageLock.readLock().unlock();
		}
	}

	@Override
	public synchronized boolean isFrozen()
	{
		// The view counts as frozen when mData is a snapshot.
		return (mData.isSnapshot());
	}

	@Override
	public synchronized void setFrozen(boolean frozen)
	{
		// A call that asks for the current state does nothing.
		if (frozen != isFrozen()) {
			if (frozen) {
				mTimedRefreshManager.setValid(false);
				// Keeps the live data aside and makes mData a snapshot built from it.
				mSavedData = mData;
				mData = new MemoryData<ScreenParameters>(mPage.getAnchor(),
						mData, this);
			} else {
				mData = mSavedData;
				mSavedData = null;
			}
			// Reloads from whichever data is now current, allowing the cache, then refreshes the
			// page's actions.
			updateFromEngine(IWorkManager.NULL_MANAGER, false, true, false);
			if (mPage instanceof ScreenPage)
				((ScreenPage) mPage).updateActionEnablement();
		}
	}

	@Override
	public void refreshNow()
	{
		// A refresh now forces a load, skips the cache and blocks. doARefresh does the same
		// without blocking.
		updateFromEngine(IWorkManager.NULL_MANAGER, true, false, true);
	}

	@Override
	public void doARefresh()
	{
		updateFromEngine(IWorkManager.NULL_MANAGER, true, false, false);
	}

	/**
	 * While live, this loads into mData. While frozen, only a forced refresh loads, and it loads
	 * into mSavedData and raises mUsingSavedData so contentUpdated decodes that data. If issueLoad
	 * returns false, the flag is lowered again.
	 */
	public void updateFromEngine(IWorkManager manager, boolean force,
			boolean useCache, boolean block)
	{
		if (!isFrozen())
			mParameters.issueLoad(mData, manager, useCache, block);
		else {
			MemoryData<ScreenParameters> savedData = null;

			synchronized (this) {
				savedData = mSavedData;
			}
			if (force && savedData != null) {
				mUsingSavedData = true;
				if (!mParameters.issueLoad(savedData, manager, useCache, block))
					mUsingSavedData = false;
			}
		}
	}

	@Override
	public boolean canRefresh()
	{
		return (true);
	}

	private synchronized void evaluateAndUpdateFromEngine(IWorkManager manager)
	{
		updateTargetStateForRefreshManager();
		// Updates the running state for timed refresh before loading again.
		mParameters.evaluateAndIssueLoad(mData, manager, true);
	}

	public synchronized ScreenParameters getParameters()
	{
		return (mParameters);
	}

	public synchronized void setParameters(ScreenParameters parameters)
	{
		mParameters = parameters;
		// New parameters take effect at once with a cached, non-blocking load.
		parameters.issueLoad(mData, IWorkManager.NULL_MANAGER, true, false);
	}

	@Override
	public void observeEvent(ConnectionController controller,
			final DisconnectEvent event)
	{
		if (controller == mController) {
			UITask.callOnUIThread(new Runnable() {
				@Override
				public void run()
				{
					// On disconnect the page shows as disabled, unless a load is still marked
					// busy.
					if (mPage.getBusyState() != BusyHelper.BusyState.BUSY) {
						mPage.setBusyState(BusyHelper.BusyState.DISABLED);
					}
				}
			});
		}
	}

	@Override
	public void observeEvent(ConnectionController controller,
			final UpdateEvent event)
	{
		if (controller == mController) {
			updateFromEngine(event.getManager(), false, false, false);
		}
	}

	@Override
	public IDebuggerEventListener.Priority getPriority()
	{
		return (IDebuggerEventListener.Priority.NORMAL);
	}

	private synchronized int acquireSequence()
	{
		// Pre-increment, so the first number handed out is 1.
		return (++mSequence);
	}

	synchronized boolean isCurrentSequence(int sequence)
	{
		if (mSequence == sequence)
			return (true);
		else
			return (false);
	}

	private ScreenParameters readState()
	{
		try {
			String secondary = mPage.getView().getViewSite()
					.getSecondaryId();
			String attributeName = "debugger.view.ScreenView";
			// When the view has a secondary id, that id is the attribute name, so each screen view
			// instance keeps its own settings.
			if (secondary != null) {
				attributeName = secondary;
			}
			String xml = mController.getConfigurationData().getAttribute(
					attributeName, (String) null);
			if (xml != null) {
				StringReader stringReader = new StringReader(xml);
				XMLReader reader = new XMLReader(stringReader);
				return (readState(reader));
			}

		} catch (Exception ex) {
			DebuggerPlugin.log(ex);
		}
		// Falls back to default parameters when nothing is stored or reading fails.
		return (new ScreenParameters(mPage.getAnchor()));
	}

	public ScreenParameters readState(XMLReader reader) throws IOException
	{
		// Looks for the first screenParameters start tag, skipping other elements whole, and lets
		// ScreenParameters parse it. If the document ends without one, defaults are returned.
		XMLNodeType type = reader.next();
		while (type != XMLNodeType.END_DOCUMENT) {
			if (type == XMLNodeType.START_TAG) {
				final String name = reader.getName();
				if ("screenParameters".equals(name)) {
					return (ScreenParameters.readState(mPage.getAnchor(),
							reader));
				}
				reader.skipTag(name);
				type = reader.getType();
			} else
				type = reader.next();
		}
		reader.close();
		return (new ScreenParameters(mPage.getAnchor()));
	}

	public DebuggerPage getPage()
	{
		return (mPage);
	}

	@Override
	public void currentStackElementChanged(ConnectionController controller,
			UXThread currentThread)
	{
		// Thread and stack changes reload only while the view is live; a frozen view keeps its
		// snapshot.
		if (controller == mController && !isFrozen())
			evaluateAndUpdateFromEngine(IWorkManager.NULL_MANAGER);
	}

	@Override
	public void currentThreadChanged(ConnectionController controller,
			UXThread currentThread)
	{
		if (controller == mController && !isFrozen())
			evaluateAndUpdateFromEngine(IWorkManager.NULL_MANAGER);
	}

	@Override
	public void threadModelChanged(ConnectionController controller,
			IWorkManager manager)
	{
		if (controller == mController && !isFrozen())
			evaluateAndUpdateFromEngine(manager);
	}

	@Override
	public void threadsChanged(ConnectionController controller,
			UXThread[] threads)
	{
		// Only an entry for the current thread updates the running state.
		for (UXThread thread : threads) {
			if (thread.isCurrentThread())
				updateTargetStateForRefreshManager();
		}
	}

	@Override
	public void clearEngineCaches()
	{
		if (mController != null)
			mController.handleClearEngineCaches(false);
	}
}
