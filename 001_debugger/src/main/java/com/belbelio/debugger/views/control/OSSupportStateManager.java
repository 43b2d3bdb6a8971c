/*
 * Tracks the most recent operating-system name and support state that one connection controller
 * reports, and tells registered listeners whenever that state changes or the controller closes.
 * The constructor subscribes the manager to the controller's debugger events, to its state changes
 * and to the connection manager. When its own controller is disposed, the manager drops the
 * controller and all listeners, after which it reports no state. When the state becomes ENABLED
 * and the matching preference is set, it also fetches the data model off the UI thread and
 * activates the data view if that model has tables.
 */
package com.belbelio.debugger.views.control;

import com.belbelio.debug.core.interfaces.datamodel.IDataModel;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.debug.core.interfaces.target.operatingsystem.OSSupportStateChangedEvent;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IOSSupportStateChangedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IConnectionListener;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.DebuggerPagedView;
import com.belbelio.debugger.views.data.DataController;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PartInitException;

public class OSSupportStateManager implements IControllerStateChangeListener,
		IOSSupportStateChangedEventListener, IConnectionListener
{
	/**
	 * Has no arguments, so a listener must read the new values back through getOsName and
	 * getOSSupportState; it is called on whichever thread delivered the triggering event.
	 */
	public interface IOSSupportStateListener
	{
		public void osSupportStateChanged();
	}

	private String								mOsName;
	private OSSupportStateChangedEvent.OSSupportState	mOsState;
	private ConnectionController				mController;
	/**
	 * The monitor of this set also guards mOsName, mOsState and mController.
	 */
	private HashSet<IOSSupportStateListener>	mListeners = new HashSet<IOSSupportStateListener>();

	public OSSupportStateManager(ConnectionController controller)
	{
		mController = controller;
		controller.addDebuggerEventListener(this);
		controller.getState().addControllerStateChangeListener(this);
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		connectionManager.addConnectionListener(this);
	}

	/**
	 * After dispose, mController is null, so a registration is silently ignored; being a set, a
	 * listener that is added twice is still notified once.
	 */
	public void addSupportStateListener(IOSSupportStateListener listener)
	{
		synchronized (mListeners)
		{
			if (mController != null)
				mListeners.add(listener);
		}
	}

	public void removeSupportStateListener(IOSSupportStateListener listener)
	{
		synchronized (mListeners)
		{
			mListeners.remove(listener);
		}
	}

	/**
	 * Copies the set under the lock and notifies outside it, so a listener may add or remove
	 * listeners during the callback without disturbing the loop or holding the lock while it runs
	 * foreign code.
	 */
	private void fireStateChangedEvent()
	{
		HashSet<IOSSupportStateListener> listeners = null;

		synchronized (mListeners)
		{
			listeners = new HashSet<IOSSupportStateListener>(mListeners);
		}

		for (IOSSupportStateListener listener : listeners)
			listener.osSupportStateChanged();
		
		if (mOsState == OSSupportStateChangedEvent.OSSupportState.ENABLED)
		{
			DebuggerPlugin plugin = DebuggerPlugin.getInstance();
			
			if (plugin == null)
				return;
			
			IPreferenceStore store = plugin.getPreferenceStore();
			
			// Fetching the model can block, so only the fetch runs on a worker thread, and the
			// view is activated on the UI thread only when the model exists and has at least one
			// table; failures are logged, not rethrown.
			if (store.getBoolean("debugger.auto.open.data.view.preference"))
			{
				final ConnectionController controller = mController;
				
				
				// This can block so do it on another thread.
				Task.callOnAnotherThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Try to get the data model, then show the view on the UI thread, if fetch gives a valid model
						// with tables available.
						try
						{
							IDataModel model = DataController.fetchDataModel(controller);
							
							if (model != null)
							{
								List<? extends IDataModelTable> tables = model.getTables();
								
								if ((tables != null) && (!tables.isEmpty()))
								{
									UITask.callOnUIThread(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												DebuggerPagedView.autoActivate("debugger.view.DataView");
											}
											catch (PartInitException e)
											{
												DebuggerPlugin.log(e);
											}
										}
									});
								}
							}
						}
						catch (InterruptedException interruptedException)
						{
							DebuggerPlugin.log(interruptedException);
						}
						catch (ExecutionException executionException)
						{
							DebuggerPlugin.log(executionException);
						}
					}
				});
			}
		}
	}

	@Override
	public void observeEvent(ConnectionController controller, OSSupportStateChangedEvent event)
	{
		// Events for other controllers are ignored; both fields are written under the same lock
		// the getters take, and listeners are notified after it is released.
		if (controller == mController)
		{
			synchronized (mListeners)
			{
				mOsName = event.getOSName();
				mOsState = event.getOSSupportState();
			}
			fireStateChangedEvent();
		}
	}

	public String getOsName()
	{
		synchronized (mListeners)
		{
			return mOsName;
		}
	}

	/**
	 * Returns null once the manager is disposed or the controller's permissions report it as not
	 * alive, which callers treat as having no state.
	 */
	public OSSupportStateChangedEvent.OSSupportState getOSSupportState()
	{
		synchronized (mListeners)
		{
			if (mController == null || !mController.getPermissions().isNotDead())
				return null;

			return mOsState;
		}
	}

	@Override
	public IDebuggerEventListener.Priority getPriority()
	{
		return IDebuggerEventListener.Priority.NORMAL;
	}

	@Override
	public void observeEvent(ConnectionController controller, UpdateEvent event)
	{
	}

	@Override
	public void controllerStateChanged(ControllerState state)
	{
		// Only CLOSED triggers a notification; the stored state is left as it is, and listeners
		// re-read it through getOSSupportState, whose liveness check decides what they see.
		if (state.getController() == mController)
		{
			switch (state.getState())
			{
			case CLOSED:
				fireStateChangedEvent();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Unregisters the two controller subscriptions and clears the controller, so a later event or
	 * disposal notice for that controller no longer matches and dispose is not reached again.
	 */
	private void dispose()
	{
		synchronized (mListeners)
		{
			mController.removeDebuggerEventListener(this);
			mController.getState().removeControllerStateChangeListener(this);

			mController = null;

			mListeners.clear();
		}
	}

	@Override
	public void connectionCreated(ConnectionController controller)
	{
	}

	@Override
	public void connectionDisposed(ConnectionController controller)
	{
		// Reacts only to the disposal of this manager's own controller.
		if (controller == mController)
		{
			dispose();
		}
	}

	@Override
	public void currentConnectionChanged(ConnectionController previous,
			ConnectionController next)
	{
	}

	@Override
	public void connectionModified(ConnectionController controller)
	{
	}
}
