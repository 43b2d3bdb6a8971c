/*
 * Schedules repeated refreshes of an ITimedRefresher. In COUNTING, one task is pending; it calls
 * run() on another thread after mInterval ms, and run() calls refreshNow() and then re-checks, so
 * each refresh schedules the next one or moves to BLOCKED or DISABLED. Counting needs the enabled
 * flag, valid data and an UpdateWhen policy that matches whether the target is running, as
 * reported through setValid and setTargetRunning. The state fields are guarded by one reentrant
 * read-write lock, and listeners are refreshed on the UI thread after changes.
 */
package com.belbelio.debugger.util;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.common.Freezable;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.utility.task.UITask;

import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Utility for occasionally polling for changes in some state
 */
public class TimedRefresh implements Runnable, ITimedRefreshManager {

	// separator used in the saved options string
	private static final String SEP = ":";

	// minimum refresh, in milliseconds
	public static final long MIN_INTERVAL = 0;

	// the longest the timer will tick for, in milliseconds
	public static final long MAX_INTERVAL = 60 * 60 * 1000;

	// a string that can be used to describe the max refresh time
	public static final String MAX_INTERVAL_EXPLANATION = "60 minutes";

	// default refresh, in milliseconds
	public static final long DEFAULT_INTERVAL = 5000;

	/**
	 * Checked in canUpdate: RUNNING counts only while the target runs, and STOPPED only while it
	 * is stopped.
	 */
	public enum UpdateWhen {
		RUNNING, STOPPED, ALWAYS
	}

	/**
	 * setState cancels the pending task on DISABLED or BLOCKED and schedules one on COUNTING;
	 * while the state is UPDATING, the re-evaluating methods leave it alone.
	 */
	public enum State {
		DISABLED, COUNTING, UPDATING, BLOCKED,
	}

	/**
	 * Reentrant, so a thread holding the write lock can call the other locked methods, including
	 * the read-locked ones, without deadlocking.
	 */
	private ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

	// the import bits of information
	private UpdateWhen mUpdateWhen = UpdateWhen.STOPPED;
	private long mInterval = DEFAULT_INTERVAL;
	/**
	 * Starts false, so a new instance stays DISABLED until setEnabled(true).
	 */
	private boolean mEnabled = false;

	private State mState = State.DISABLED;
	private long mNextUpdate = 0;
	private Task mTask;
	private boolean mTargetIsRunning = false;
	/**
	 * Starts false, so enabling gives BLOCKED until setValid(true) is called.
	 */
	private boolean mValid = false;
	/**
	 * Set as a side effect of canUpdate and setValid and never cleared, so it only means something
	 * while the state is BLOCKED.
	 */
	private String mBlockedReason = null;

	// listeners to whom we notify
	HashSet<ITimedRefreshListener> mTimedRefreshListeners = new HashSet<ITimedRefreshListener>();

	// the object which does the work of actually refreshing the data
	private ITimedRefresher mRefresher;

	/**
	 * Volatile so that dispose() is seen by the unlocked early-return checks on other threads.
	 */
	private volatile boolean mDisposed;

	@Override
	public String toString() {
		return writeOptions();
	}

	/**
	 * The stored policy and interval replace the field defaults; the instance still starts
	 * DISABLED.
	 */
	public TimedRefresh(ITimedRefresher refresher) {
		mRefresher = refresher;
		mRefresher.setTimedRefresherCallback(this);
		parseOptions(refresher.getRefreshOptions());
	}

	private void setState(State state) {
		if (mDisposed)
			return;

		mLock.writeLock().lock();
		try {

			// Because of this check, setState(COUNTING) while already counting keeps the current
			// countdown; setOptions restarts the timer itself when the interval changes.
			if (mState != state) {
				mState = state;

				switch (state) {
				case DISABLED:
					stopTimer();
					break;
				case COUNTING:
					startTimer();
					break;
				case UPDATING:
					// updating can come at any time so no timer needs to be
					// started
					break;

				case BLOCKED:
					stopTimer();
					break;
				}
			}

		} finally {
			mLock.writeLock().unlock();
		}

		// Fired even when the state did not change.
		fireRefreshListeners();
	}

	public State getState() {
		mLock.readLock().lock();
		try {
			return mState;
		} finally {
			mLock.readLock().unlock();
		}
	}

	@Override
	public void setTargetRunning(boolean running) {
		if (mDisposed)
			return;
		mLock.writeLock().lock();
		try {
			mTargetIsRunning = running;
			targetStateChange();
		} finally {
			mLock.writeLock().unlock();
		}
	}

	/**
	 * This method is called when the data becomes valid or invalid. When it is
	 * invalid we must block the timer
	 * 
	 * @param valid
	 */
	@Override
	public void setValid(boolean valid) {
		if (mDisposed)
			return;
		mLock.writeLock().lock();
		try {
			mValid = valid;
			// Invalid data blocks only when enabled and no refresh is running; during a refresh,
			// run() calls canUpdate afterwards and blocks then.
			if (mValid)
				targetStateChange();
			else {
				//mark as BLOCKED
				if (mEnabled) {
					if (mState != State.UPDATING) {
						if (mRefresher instanceof Freezable && ((Freezable)mRefresher).isFrozen())
							mBlockedReason = TimedRefresh_LS.BLOCKED_FROZEN;
						else
							mBlockedReason = TimedRefresh_LS.BLOCKED_INVALID;
						setState(State.BLOCKED);
					}
				}
			}
		} finally {
			mLock.writeLock().unlock();
		}
	}

	/**
	 * Example: with policy STOPPED and valid data, a target that starts running makes canUpdate
	 * false, so BLOCKED cancels the task; when the target stops, COUNTING starts a fresh full
	 * interval.
	 */
	private void targetStateChange() {
		if (mDisposed)
			return;
		mLock.writeLock().lock();
		try {

			if (mEnabled) {
				if (mState != State.UPDATING) {
					if (canUpdate())
						setState(State.COUNTING);
					else
						setState(State.BLOCKED);
				}
			}
		} finally {
			mLock.writeLock().unlock();
		}
	}

	/**
	 * Sets mBlockedReason even when it returns true, so the reason only holds for a false result;
	 * ALWAYS keeps the previous reason.
	 */
	private boolean canUpdate() {
		mLock.readLock().lock();
		try {
			if (mValid == false) {
				if (mRefresher instanceof Freezable && ((Freezable)mRefresher).isFrozen())
					mBlockedReason = TimedRefresh_LS.BLOCKED_FROZEN;
				else
					mBlockedReason = TimedRefresh_LS.BLOCKED_INVALID;
				return false;
			}
			switch (mUpdateWhen) {
			case RUNNING:
				mBlockedReason = TimedRefresh_LS.BLOCKED_STOPPED;
				return mTargetIsRunning;

			case STOPPED:
				mBlockedReason = TimedRefresh_LS.BLOCKED_RUNNING;
				return !mTargetIsRunning;

			case ALWAYS:
				return true;
			}
		} finally {
			mLock.readLock().unlock();
		}
		return false;
	}

	/**
	 * Absolute time in ms, or 0 when no task is pending.
	 */
	public long getNextUpdateTime() {
		mLock.readLock().lock();
		try {
			return mNextUpdate;
		} finally {
			mLock.readLock().unlock();
		}
	}

	public long getInterval() {
		mLock.readLock().lock();
		try {
			return mInterval;
		} finally {
			mLock.readLock().unlock();
		}
	}

	public UpdateWhen getUpdateWhen() {
		mLock.readLock().lock();
		try {
			return mUpdateWhen;
		} finally {
			mLock.readLock().unlock();
		}
	}

	/**
	 * Change the enablement, after seeing if we can actually update
	 * 
	 * @param enable
	 */
	public void setEnabled(boolean enable) {
		if (mDisposed)
			return;
		mLock.writeLock().lock();
		try {
			if (mEnabled == enable)
				return;
			mEnabled = enable;
			if (mEnabled) {
				// During a refresh, run() settles the state against the new flag; only the
				// listeners are told now.
				if (mState != State.UPDATING) {
					if (canUpdate())
						setState(State.COUNTING);
					else
						setState(State.BLOCKED);
				} else {
					fireRefreshListeners();
				}
			} else {
				if (mState != State.UPDATING)
					setState(State.DISABLED);
				else
					fireRefreshListeners();
			}
		} finally {
			mLock.writeLock().unlock();
		}
	}

	@Override
	public void run() {
		// Runs on the scheduler's thread. Setting UPDATING first makes concurrent changes leave
		// the state alone, and refreshNow() runs without holding the lock.
		if (mDisposed)
			return;
		setState(State.UPDATING);
		if (mRefresher != null && mRefresher.canRefresh())
			mRefresher.refreshNow();

		mLock.writeLock().lock();
		try {
			// Leaving UPDATING is a real transition, so COUNTING schedules the next task here,
			// which makes the one-shot tasks repeat.
			if (mEnabled) {
				if (canUpdate())
					setState(State.COUNTING);
				else
					setState(State.BLOCKED);
			} else {
				setState(State.DISABLED);
			}
		} finally {
			mLock.writeLock().unlock();
		}
	}

	private boolean stopTimer() {
		if (mDisposed)
			return false;
		mLock.writeLock().lock();
		try {
			if (mTask == null)
				return false;
			mTask.cancel();
			mTask = null;
			mNextUpdate = 0;
		} finally {
			mLock.writeLock().unlock();
		}
		return true;
	}

	private void startTimer() {
		if (mDisposed)
			return;
		mLock.writeLock().lock();
		try {
			if (mTask != null)
				mTask.cancel();
			// Example: an interval of 5000 at time T gives mNextUpdate of T + 5000; an interval of
			// 0 schedules with no delay.
			mNextUpdate = System.currentTimeMillis() + mInterval;
			mTask = Task.scheduleOnAnotherThread(this, null, this.mInterval, TimeUnit.MILLISECONDS);
		} finally {
			mLock.writeLock().unlock();
		}
	}

	public boolean isEnabled() {
		mLock.readLock().lock();
		try {
			return mEnabled;
		} finally {
			mLock.readLock().unlock();
		}
	}

	public void saveState() {
		if (mDisposed)
			return;
		mRefresher.setRefreshOptions(writeOptions());
		// notify the listeners
		fireRefreshListeners();
	}

	/**
	 * Expects "NAME:interval". Fewer than two tokens keep the current values, and empty tokens are
	 * skipped, so "RUNNING::-10" gives RUNNING and 0. A bad name or number is logged; if only the
	 * number is bad, the policy has already changed.
	 */
	private void parseOptions(String data) {
		if (mDisposed)
			return;
		if (data != null && !data.isEmpty()) {
			mLock.writeLock().lock();
			try {
				StringTokenizer stok = new StringTokenizer(data, SEP);
				if (stok.countTokens() >= 2) {
					mUpdateWhen = UpdateWhen.valueOf(stok.nextToken());
					mInterval = Long.parseLong(stok.nextToken());
					if (mInterval < 0)
						mInterval = 0;
				}
			} catch (Exception e) {
				DebuggerPlugin.log("Unable to parse timed refresh options", e);
			} finally {
				mLock.writeLock().unlock();
			}
		}
		fireRefreshListeners();
	}

	/**
	 * A changed interval while counting restarts the countdown from now; otherwise
	 * setState(COUNTING) keeps any countdown already running. saveState then notifies the
	 * listeners a second time.
	 */
	public void setOptions(UpdateWhen updateWhen, long interval) {
		if (mDisposed)
			return;
		mLock.writeLock().lock();
		try {
			long oldInterval = mInterval;
			mUpdateWhen = updateWhen;
			mInterval = interval;
			if (mInterval < 0)
				mInterval = 0;

			if (mEnabled) {
				if (mState != State.UPDATING) {
					if (canUpdate()) {
						// are we changing the interval? if so, reset the timer
						if (oldInterval != mInterval && mState == State.COUNTING) {
							stopTimer();
							startTimer();
						} else
							setState(State.COUNTING);
					} else
						setState(State.BLOCKED);
				}
			}
		} catch (Exception e) {
			DebuggerPlugin.log("Unable to parse timed refresh options", e);
		} finally {
			mLock.writeLock().unlock();
		}
		// notify the listeners
		fireRefreshListeners();
		saveState();
	}

	public void setInterval(long interval) {
		mLock.writeLock().lock();
		try {
			setOptions(getUpdateWhen(), interval);
		} finally {
			mLock.writeLock().unlock();
		}
	}

	public void setUpdateWhen(UpdateWhen when) {
		mLock.writeLock().lock();
		try {
			setOptions(when, getInterval());
		} finally {
			mLock.writeLock().unlock();
		}
	}

	private String writeOptions() {
		mLock.readLock().lock();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(mUpdateWhen.name()).append(SEP);
			sb.append(mInterval);
			return sb.toString();
		} finally {
			mLock.readLock().unlock();
		}
	}

	public void addRefreshListener(ITimedRefreshListener listener) {
		if (mDisposed)
			return;
		synchronized (mTimedRefreshListeners) {
			mTimedRefreshListeners.add(listener);
		}
		// refresh it in case we have to update some text or whatever
		listener.refresh();
	}

	public void removeRefreshListener(ITimedRefreshListener listener) {
		if (mDisposed)
			return;
		synchronized (mTimedRefreshListeners) {
			mTimedRefreshListeners.remove(listener);
		}
	}

	private void fireRefreshListeners() {
		if (mDisposed)
			return;
		// Holding the set's monitor while iterating makes add, remove and dispose wait until the
		// loop ends.
		UITask.callOnUIThread(new Runnable() {
			@Override
			public void run() {
				synchronized (mTimedRefreshListeners) {
					for (ITimedRefreshListener listener : mTimedRefreshListeners)
						listener.refresh();
				}
			}
		});
	}

	public void runStop() {
		if (mDisposed)
			return;
		setEnabled(!isEnabled());
	}
	
	public String getBlockedReason() {
		mLock.readLock().lock();
		try {
			return mBlockedReason;
		} finally {
			mLock.readLock().unlock();
		}
	}
	public void dispose() {
		// Set first so that other methods stop before the refresher is dropped; a pending task
		// still fires, but run() returns at once.
		mDisposed = true;
		synchronized (mTimedRefreshListeners) {
			mTimedRefreshListeners.clear();
		}
		mRefresher = null;
	}
}
