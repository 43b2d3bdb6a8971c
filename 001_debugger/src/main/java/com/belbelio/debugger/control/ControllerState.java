package com.belbelio.debugger.control;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.task.Task;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class defines state of the debugger target (reflecting whether it's connecting,
 * connected, disconnecting or closed). If target is connected, then additional information
 * is provided to reflect whether application has exited.
 * <p>
 * To get event notifications on controller state changes
 * {@link #addControllerStateChangeListener(IControllerStateChangeListener)}
 */
public class ControllerState
{
	/** The set of registered listeners. */
	private HashSet<IControllerStateChangeListener> mListeners = new HashSet<IControllerStateChangeListener>();

	/** The connection controller which this state object describes. */
	private ConnectionController mController;

	/** Print debug information */
	private boolean DEBUG = false;

	/** Protects access to the internal data. */
	private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

	/**
	 * All fields below are guarded by mLock. mState starts as CONNECTING and only changes through
	 * setState.
	 */
	private State mState;

	/**
	 * Consistency is reported only while CONNECTED. In any other state both isConsistent and
	 * isInconsistent return false.
	 */
	private boolean mIsConsistent;

	private boolean mPaused;

	/**
	 * At most one of mExitCode and mExitSignal is non-null, because every setter calls
	 * resetExitCodes first.
	 */
	private Integer mExitCode = null;

	private Integer mExitSignal = null;

	private boolean mIsApplicationExit;

	/** Once we go to disconnecting we start a ten second timeout that will force close. */
	private Task mDisconnectionTimeoutTask;

	/**
	 * States of the connection.
	 */
	public enum State
	{
		/** Controller is connecting. */
		CONNECTING,
		/** Controller is connected. */
		CONNECTED,
		/** Controller is disconnecting. */
		DISCONNECTING,
		/** Controller has been closed. */
		CLOSED,
	};

	/**
	 * Exit routines
	 */
	public enum ApplicationExitType
	{
		/** Exited from GDB.  */
		GDB,
		/** Exited from Hardware.  */
		HARDWARE,
		/** No exit registered. */
		NONE,
	}

	/**
	 * The exit type is independent of the exit code and signal. Only resetApplicationExit clears
	 * it.
	 */
	private ApplicationExitType mAppExitType = ApplicationExitType.NONE;


	/**
	 * Clear the registered exit code, exit signal and application exit flag.
	 * @return true if there was an actual state change
	 */
	private boolean resetExitCodes()
	{
		// The caller must hold the write lock. The return value lets resetApplicationExit skip the
		// event when nothing was set.
		boolean changed = false;
		if (mExitCode != null)
		{
			changed = true;
			mExitCode = null;
		}
		if (mExitSignal != null)
		{
			changed = true;
			mExitSignal = null;
		}
		if (mIsApplicationExit)
		{
			mIsApplicationExit = false;
			changed = true;
		}

		return changed;
	}


	/**
	 * Clear the registered exit type.
	 * @return true if there was an actual state change
	 */
	private boolean resetExitType()
	{
		boolean changed = false;
		if (mAppExitType != ApplicationExitType.NONE)
		{
			changed = true;
			mAppExitType = ApplicationExitType.NONE;
		}

		return changed;
	}


	/**
	 * Registers a controller state change listener.
	 * <p>
	 * Note that the listener will be notified of all changes to the controller state.
	 *
	 * @param listener The state change listener to register.
	 * It is not recommended that this function is called from within listener methods.
	 */
	public void addControllerStateChangeListener(IControllerStateChangeListener listener)
	{
		synchronized (mListeners)
		{
			mListeners.add(listener);
		}
	}

	/**
	 * Removes a controller state change listener.
	 *
	 * @param listener The state change listener to remove.
	 * It is not recommended that this function is called from within  listener methods.
	 */
	public void removeControllerStateChangeListener(IControllerStateChangeListener listener)
	{
		synchronized (mListeners)
		{
			mListeners.remove(listener);
		}
	}

	/**
	 * Notifies all registered listeners of a controller state change event.
	 */
	private void fireControllerStateChangeEvent()
	{
		// The listener set is copied under its monitor. Listeners can then add or remove
		// themselves during notification without disturbing this loop.
		HashSet<IControllerStateChangeListener> copy = null;

		synchronized (mListeners)
		{
			copy = new HashSet<IControllerStateChangeListener>(mListeners);
		}

		final ControllerState _this = this;

		for (final IControllerStateChangeListener listener : copy)
		{
			/* Each listener is notified on another thread. */
			Task.callOnAnotherThread(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						listener.controllerStateChanged(_this);
					}
					catch (Throwable t)
					{
						// A failing listener is logged and does not stop the others.
						DebuggerPlugin.log("Error captured while sending state change event", t);
					}
				}
			});
		}
	}

	/**
	 * Creates a connection state.
	 *
	 * @param controller The connection controller which this state object describes.
	 */
	public ControllerState(ConnectionController controller)
	{
		mController = controller;
		mState = State.CONNECTING;
	}

	public ControllerStatePermissions getPermissions()
	{
		return mController.getPermissions();
	}

	/**
	 * Sets the state to connecting.
	 */
	public void setConnecting()
	{
		setState(State.CONNECTING);
	}

	/**
	 * Sets the state to connected.
	 */
	public void setConnected()
	{
		setState(State.CONNECTED);
	}


	/**
	 * Sets the consistency flag.
	 */
	public void setConsistent()
	{
		// The pattern is to decide the change under the lock and notify after releasing it.
		final boolean changeState;

		try
		{
			mLock.writeLock().lock();

			changeState = !mIsConsistent;

			mIsConsistent = true;
		}
		finally
		{
			mLock.writeLock().unlock();
		}

		if (changeState)
		{
			fireControllerStateChangeEvent();
		}
	}


	/**
	 * Clears the consistency flag.
	 */
	public void setInconsistent()
	{
		final boolean changeState;

		try
		{
			mLock.writeLock().lock();

			changeState = mIsConsistent;

			mIsConsistent = false;
		}
		finally
		{
			mLock.writeLock().unlock();
		}

		if (changeState)
		{
			fireControllerStateChangeEvent();
		}
	}


	/**
	 * Sets the paused flag.
	 * @param paused New paused state.
	 */
	public void setPaused(boolean paused)
	{
		final boolean changeState;

		try
		{
			mLock.writeLock().lock();

			// XOR is true only when the new value differs, so repeated calls fire nothing.
			changeState = mPaused ^ paused;

			mPaused = paused;
		}
		finally
		{
			mLock.writeLock().unlock();
		}

		if (changeState)
		{
			fireControllerStateChangeEvent();
		}
	}


	/**
	 * Sets the application termination flag, with the given exit code.
	 * @param exitCode Application termination exit code.
	 */
	public void setApplicationExit(int exitCode)
	{
		try
		{
			mLock.writeLock().lock();

			resetExitCodes();
			mExitCode = exitCode;
			mIsApplicationExit = true;
		}
		finally
		{
			mLock.writeLock().unlock();
		}

		// This fires even when the same exit code is set again.
		fireControllerStateChangeEvent();
	}


	/**
	 * Sets the application termination flag, with the given exit signal.
	 * @param signal Application termination exit signal.
	 */
	public void setApplicationExitOnSignal(int signal)
	{
		try
		{
			mLock.writeLock().lock();

			resetExitCodes();
			mExitSignal = signal;
			mIsApplicationExit = true;
		}
		finally
		{
			mLock.writeLock().unlock();
		}

		fireControllerStateChangeEvent();
	}


	/**
	 * Sets the application termination flag.
	 */
	public void setApplicationExitAbnormal()
	{
		try
		{
			mLock.writeLock().lock();

			resetExitCodes();
			mIsApplicationExit = true;
		}
		finally
		{
			mLock.writeLock().unlock();
		}

		fireControllerStateChangeEvent();
	}


	/**
	 * Clears the application termination flag.
	 */
	public void resetApplicationExit()
	{
		boolean fireEvent = false;

		/** Clears the application termination flag and resets the exit type.*/
		try
		{
			mLock.writeLock().lock();

			fireEvent = resetExitCodes();

			if (resetExitType())
				fireEvent = true;
		}
		finally
		{
			mLock.writeLock().unlock();
		}

		if (fireEvent)
			fireControllerStateChangeEvent();
	}

	/**
	 * Sets the state to disconnecting.
	 */
	public void setDisconnecting()
	{
		final ConnectionController controller = mController;

		// setState takes the write lock again; ReentrantReadWriteLock allows this on the same
		// thread.
		mLock.writeLock().lock();

		try
		{
			// The timeout is scheduled only once; later calls do not restart the ten seconds.
			// After ten seconds forceCloseConnection runs unless setClosed cancels it first.
			if (mDisconnectionTimeoutTask == null)
				mDisconnectionTimeoutTask = Task.scheduleOnAnotherThread(new Runnable()
				{
					@Override
					public void run()
					{
						controller.forceCloseConnection();
					}
				}, null, 10, TimeUnit.SECONDS);

			setState(State.DISCONNECTING);
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}

	/**
	 * Sets the state to closed.
	 */
	public void setClosed()
	{
		mLock.writeLock().lock();

		try
		{
			if (mDisconnectionTimeoutTask != null)
			{
				// The timeout is cancelled before entering CLOSED so a normal close is not
				// followed by a forced one.
				mDisconnectionTimeoutTask.cancel();
				mDisconnectionTimeoutTask = null;
			}

			setState(State.CLOSED);
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}

	/**
	 * @return True if the controller is connecting; false otherwise.
	 */
	public boolean isConnecting()
	{
		try
		{
			mLock.readLock().lock();

			return mState == State.CONNECTING;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}

	/**
	 * @return True if the controller is connected; false otherwise.
	 */
	public boolean isConnected()
	{
		try
		{
			mLock.readLock().lock();

			return mState == State.CONNECTED;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}

	/**
	 * @return True if the controller is disconnecting; false otherwise.
	 */
	public boolean isDisconnecting()
	{
		try
		{
			mLock.readLock().lock();

			return mState == State.DISCONNECTING;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}

	/**
	 * @return True if the controller is closed; false otherwise.
	 */
	public boolean isClosed()
	{
		try
		{
			mLock.readLock().lock();

			return mState == State.CLOSED;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}

	/**
	 * @return True if the application has terminated; false otherwise.
	 */
	public boolean isApplicationExit()
	{
		try
		{
			mLock.readLock().lock();

			// An exit flag left over from an earlier state is not reported outside CONNECTED.
			return mState == State.CONNECTED && mIsApplicationExit;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}

	/**
	 * @return True if the connection is in a consistent state; false otherwise.
	 */
	public boolean isConsistent()
	{
		try
		{
			mLock.readLock().lock();

			return mState == State.CONNECTED && mIsConsistent;

		}
		finally
		{
			mLock.readLock().unlock();
		}
	}

	/**
	 * @return True if the connection is not in a consistent state; false otherwise.
	 */
	public boolean isInconsistent()
	{
		try
		{
			mLock.readLock().lock();

			return mState == State.CONNECTED && !mIsConsistent;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}

	/**
	 * @return True if the paused flag is set; false otherwise.
	 */
	public boolean isPaused()
	{
		try
		{
			mLock.readLock().lock();

			return mPaused;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}

	/**
	 * Sets the controller state.
	 *
	 * @param state The state to change to.
	 */
	private void setState(State state)
	{
		boolean stateChanged = false;

		try
		{
			mLock.writeLock().lock();

			if (DEBUG)
			{
				System.out.println("ControllerState.setState(" + mState + " --> " + state + ")");
			}

			// Illegal or same-state transitions are ignored silently and fire no event.
			if (isLegal(mState, state))
			{
				stateChanged = true;
				mState = state;
			}
		}
		finally
		{
			mLock.writeLock().unlock();
		}

		if (stateChanged)
		{
			fireControllerStateChangeEvent();
		}
	}

	/**
	 * @return The controller state.
	 */
	public State getState()
	{
		try
		{
			mLock.readLock().lock();

			return mState;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}

	/**
	 * Determines if a controller state transition is legal.
	 *
	 * @param start The current state.
	 * @param end The new state.
	 * @return True if the transition from the current state to the new state is legal.
	 */
	public static boolean isLegal(State start, State end)
	{
		// A transition to the same state is not a change.
		if (start == end)
		{
			return false;
		}

		// CONNECTING can move to any state. CONNECTED can move to anything but CONNECTING.
		// DISCONNECTING can move only to CLOSED. CLOSED is final.
		switch (start)
		{
			case CONNECTING:
			{
				// Connecting can go to any other state.
				return true;
			}
			case CONNECTED:
			{
				// Connected cannot go back to connecting.
				if (end == State.CONNECTING)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			case DISCONNECTING:
			{
				// Disconnecting can only go to closed.
				if (end == State.CLOSED)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
			case CLOSED:
			{
				// Once closed => always closed; no transitions are allowed.
				return false;
			}
		}

		// No enum value reaches this line; a null start fails at the switch instead.
		return false;
	}

	/**
	 * Returns a human readable state description.
	 *
	 * @return Human readable state description.
	 */
	public String getDisplayState()
	{
		try
		{
			mLock.readLock().lock();

			switch (mState)
			{
				case CONNECTING:
				{
					return ControllerState_LS.CONNECTING;
				}
				case CONNECTED:
				{
					// Exit information overrides consistency. An exit code is shown in preference
					// to a signal.
					if (mIsApplicationExit)
					{
						if (mExitCode != null)
						{
							return MessageFormat.format(ControllerState_LS.APPLICATION_EXIT_CODE, mExitCode);
						}
						else if (mExitSignal != null)
						{
							return MessageFormat.format(ControllerState_LS.APPLICATION_EXIT_SIGNAL, mExitSignal);
						}
						else
						{
							return ControllerState_LS.APPLICATION_EXIT_ABNORMAL;
						}
					}
					else
					{
						return mIsConsistent ? ControllerState_LS.CONSISTENT : ControllerState_LS.INCONSISTENT;
					}
				}
				case DISCONNECTING:
				{
					return ControllerState_LS.DISCONNECTING;
				}
				case CLOSED:
				{
					return ControllerState_LS.CLOSED;
				}
				default:
				{
					return "";
				}
			}
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}


	/**
	 * Unregisters all listeners.
	 */
	public void dispose()
	{
		synchronized (mListeners)
		{
			// Notifications already handed to other threads still run.
			mListeners.clear();
		}
	}


	/**
	 * Summary of the controller state.
	 */
	@Override
	public String toString()
	{
		try
		{
			mLock.readLock().lock();

			// This mirrors getDisplayState with fixed, untranslated text.
			switch (mState)
			{
				case CONNECTING:
				{
					return "connecting"; //$NON-NLS-1$
				}
				case CONNECTED:
				{
					if (mIsApplicationExit)
					{
						if (mExitCode != null)
						{
							return MessageFormat.format("exit code: {0}", mExitCode); //$NON-NLS-1$
						}
						else if (mExitSignal != null)
						{
							return MessageFormat.format("application exit signal: {0}", mExitSignal); //$NON-NLS-1$
						}
						else
						{
							return "abnormal exit"; //$NON-NLS-1$
						}
					}
					else
					{
						return mIsConsistent ? "connected (consistent)" : "connected (inconsistent)"; //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				case DISCONNECTING:
				{
					return "disconnecting"; //$NON-NLS-1$
				}
				case CLOSED:
				{
					return "closed"; //$NON-NLS-1$
				}
				default:
				{
					return "";
				}
			}
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}


	/**
	 * @return The connection controller which this state object describes.
	 */
	public ConnectionController getController()
	{
		return mController;
	}


	public void setApplicationExitType(ApplicationExitType type)
	{
		try
		{
			mLock.writeLock().lock();

			if (mAppExitType != type)
			{
				mAppExitType = type;
				// Unlike the other setters, this one fires while holding the write lock. Listeners
				// reading the state block until it is released.
				fireControllerStateChangeEvent();
			}
		}
		finally
		{
			mLock.writeLock().unlock();
		}
	}


	public ApplicationExitType getApplicationExitType()
	{
		try
		{
			mLock.readLock().lock();
			return mAppExitType;
		}
		finally
		{
			mLock.readLock().unlock();
		}
	}
}
