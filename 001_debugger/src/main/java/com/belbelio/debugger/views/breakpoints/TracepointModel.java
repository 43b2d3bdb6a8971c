/*
 * Maps each connection controller to its tracepoint state and keeps a set of listeners that are
 * told when a connection's tracepoints change. state() creates the state on first use and
 * connectionRemoved drops it. Lookup and creation hold the map lock, and notification holds the
 * listener lock.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerIsDisposedException;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * Keeps the tracepoints of each connection. The per-connection state does the work (engine
 * synchronisation, annotations, persistence under "tracepoints"); this model hands it out and
 * tells listeners when a connection's tracepoints change.
 */
public class TracepointModel {
	/**
	 * A set, so a listener added twice is called once per event, in no fixed order.
	 */
	private Set<IBreakpointChangeListener> mListeners;
	private Map<ConnectionController, ConnectionTracepointState> mConnectionStateMap;

	public TracepointModel() {
		mListeners = new HashSet<IBreakpointChangeListener>();
		// The map is synchronized, yet state() still locks it explicitly so the lookup and the
		// insert happen as one step.
		mConnectionStateMap = Collections.synchronizedMap(new HashMap<ConnectionController, ConnectionTracepointState>());
	}

	/**
	 * Returns the connection's tracepoint state, creating it (and reading its saved tracepoints)
	 * on first use.
	 */
	public ConnectionTracepointState state(ConnectionController controller) throws ControllerIsDisposedException {
		Assert.isNotNull(controller);
		// A disposed controller fails before the map is touched, so no state is created for it.
		if (controller.isDisposed()) throw new ControllerIsDisposedException();
		synchronized (mConnectionStateMap) {
			ConnectionTracepointState state = mConnectionStateMap.get(controller);
			if (state == null) {
				state = new ConnectionTracepointState(controller, this);
				mConnectionStateMap.put(controller, state);
			}

			return state;
		}
	}

	public Collection<UXTracepoint> listUXTracepoints(ConnectionController controller) {
		// A copy, empty if the controller is disposed.
		ArrayList<UXTracepoint> retval = new ArrayList<UXTracepoint>();
		try {
			// A disposed controller's exception is logged, and the empty copy is returned.
			retval.addAll(this.state(controller).getTracepoints());
		} catch (ControllerIsDisposedException exception) {
			DebuggerPlugin.log(exception);
		}
		return retval;
	}

	/**
	 * Called when the engine goes away. The state has already dropped the target-specific data of
	 * its tracepoints on disconnect, so only the listeners are told.
	 */
	public void connectionClosed(ConnectionController controller) {
		Assert.isNotNull(controller);
		this.fireBreakpointChangeEvent(controller);
	}

	public void connectionRemoved(ConnectionController controller) {
		Assert.isNotNull(controller);
		synchronized (mConnectionStateMap) {
			// Drops the state; a later state() call for a live controller builds a fresh one.
			mConnectionStateMap.remove(controller);
		}
	}

	public void fireBreakpointChangeEvent(ConnectionController controller) {
		// Listeners are called while the listener lock is held.
		synchronized(mListeners) {
			// Threads adding or removing listeners wait until every listener has been called.
			for (IBreakpointChangeListener listener : mListeners) {
				listener.breakpointModelChanged(controller);
			}
		}
	}

	public void addBreakpointChangeListener(IBreakpointChangeListener listener) {
		synchronized(mListeners) {
			mListeners.add(listener);
		}
	}

	public void removeBreakpointChangeListener(IBreakpointChangeListener listener) {
		synchronized(mListeners) {
			mListeners.remove(listener);
		}
	}
}
