/*
 * Keeps, for each ConnectionController, the watchpoints the user sees (UXWatchpoint) and pairs
 * them with the engine's Watchpoint objects. It stores them as XML in the controller's
 * configuration data. Per-controller state is created lazily by state(), which also loads any
 * saved XML the first time a controller is seen. Most public methods reach the state through it,
 * then save and notify the registered change listeners. Engine results arrive through
 * updateFromEngine and setWatchpoint, which look for a matching UX watchpoint before creating one.
 * Saving and loading share the readingState flag, so nothing is written back while saved state is
 * being read.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debug.service.breakpoints.WatchpointLocation;
import com.belbelio.debug.service.variables.AddressLocation;
import com.belbelio.debug.service.variables.Location;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerIsDisposedException;
import com.belbelio.debugger.model.BaseValue;
import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.io.XMLNodeType;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

public class WatchpointModel {
	private static final String WATCHPOINT_TAG = "watchpoint";
	
	/**
	 * Listeners are guarded by synchronizing on the set itself, both when changing it and while
	 * events are delivered.
	 */
	private Set<IBreakpointChangeListener> mListeners;
	/**
	 * Wrapped as a synchronized map, but state() and connectionRemoved also lock it explicitly so
	 * that a lookup followed by an insert stays atomic.
	 */
	private Map<ConnectionController, ConnectionWatchpointState> mConnectionStateMap;
	private Object readLock;
	/**
	 * True only while readState(XMLReader, ...) runs. Both saveState overloads return without
	 * writing while it is set, so a save triggered during loading cannot overwrite the stored XML.
	 */
	private boolean readingState;
	
	public WatchpointModel() {
		mListeners = new HashSet<IBreakpointChangeListener>();
		mConnectionStateMap = Collections.synchronizedMap(new HashMap<ConnectionController, ConnectionWatchpointState>());
		readLock = new Object();
		readingState = false;
	}

	/**
	 * This creates a logical watchpoint. The watchpoint is specified by ux watchpoint details and isn't connected
	 * to the engine at this point.
	 * @param controller
	 * @param watchpoint
	 */
	public void setWatchpoint(ConnectionController controller, UXWatchpoint watchpoint) {
		Assert.isNotNull(watchpoint);
		Assert.isNotNull(controller);
		
		try {
			// state() throws for a disposed controller, so the save and the event are skipped and
			// only the exception is logged.
			state(controller).add(watchpoint);
			this.saveState(controller);
			this.fireWatchpointChangeEvent(controller);
		} catch (ControllerIsDisposedException exception) {
			DebuggerPlugin.log(exception);
		}
	}
	
	public Collection<UXWatchpoint> listUXWatchpoints(ConnectionController controller) {
		ArrayList<UXWatchpoint> retval = new ArrayList<UXWatchpoint>();
		try {
			// The result is a fresh list, so callers may iterate it while the state changes. For a
			// disposed controller the list is empty.
			retval.addAll(this.state(controller).listUXWatchpoints());
		} catch (ControllerIsDisposedException exception) {
			DebuggerPlugin.log(exception);
		}
		return retval;
	}
	
	private ConnectionWatchpointState state(ConnectionController controller) throws ControllerIsDisposedException {
		Assert.isNotNull(controller);
		// Checked before the map is touched, so a disposed controller never gets a new entry.
		if (controller.isDisposed()) throw new ControllerIsDisposedException();
		synchronized (mConnectionStateMap) {
			ConnectionWatchpointState state = mConnectionStateMap.get(controller);
			if (state == null) {
				
				state = new ConnectionWatchpointState(controller);
				// The entry is put into the map before the saved XML is read. readWatchpoints is
				// reached through readState and calls state() again, and it must find this entry
				// rather than create and load a second one.
				mConnectionStateMap.put(controller, state);
				
				try {
					// Read failures are only logged, so the caller still gets the state, possibly
					// empty or partly filled.
					this.readState(state);
				} catch (CoreException exception) {
					DebuggerPlugin.log(exception);
				} catch (IOException exception) {
					DebuggerPlugin.log(exception);
				}
			}
			
			return state;
		}
	}
	
	/**
	 * This function updates the watchpoint model from the engine. It attempts to map backend watchpoints to frontend
	 * watchpoints.
	 * 
	 * @param controller
	 */
	public void updateFromEngine(ConnectionController controller) {
		List<Watchpoint> watchpoints = null;
		
		try {
			ConnectionWatchpointState state = state(controller);
			synchronized (state) {
				// The engine query runs while holding the state's lock, so other model updates for
				// this controller wait until the mapping is complete.
				watchpoints = controller.commands(false, false).listWatchpointsAndWait();
				HashSet<UXWatchpoint> validBreakpoints = new HashSet<UXWatchpoint>();
				for (Watchpoint wp: watchpoints) {
					UXWatchpoint ux = state.find(wp);
					// An engine watchpoint that matches no existing UX watchpoint gets a new one
					// built from the engine data.
					if (ux == null) ux = new UXWatchpoint(controller, wp);
					
					validBreakpoints.add(ux); 
					state.replace(ux, wp, true);
				}
				
				// Watchpoints no longer known to the engine lose their engine watchpoint
				for (UXWatchpoint point: state.listUXWatchpoints()) {
					if (!validBreakpoints.contains(point)) point.setEngineWatchpoint(null, false);
				}
			}
			
			// Saving and notifying happen outside the state lock. Any exception, including a
			// failed engine query, is caught below and logged, and the model is left as far as the
			// loop got.
			this.saveState(controller);
			this.fireWatchpointChangeEvent(controller);
		} catch (Exception exception) {
			DebuggerPlugin.log("Unable to update watchpoints", exception);
		}
	}
	
	/**
	 * This is notification that we have received from the engine. Therefore the user is wanting
	 * to map the watchpoint to a ux watchpoint from the old model. So first thing we do is see if we can find an exact match in the model.
	 * <p>
	 * This is to handle the case that the same watchpoint maybe specified in multiple ways.
	 * <p>
	 * If the watchpoint isn't found then:
	 *  - If create is true, then create a new default ux watchpoint
	 *  - Otherwise, just return null.
	 * <p>
	 * @param watchpoint the watchpoint notification received from the engine
	 * @param create true if a new ux watchpoint should be created when none matches
	 */
	public UXWatchpoint setWatchpoint(ConnectionController controller, Watchpoint watchpoint, boolean create) {
		// Notifications arriving while the connection is going down are ignored, and the state is
		// not created or read for them.
		if (controller.getState().isDisconnecting() || controller.getState().isClosed()) return null;
		UXWatchpoint ux = null;
		
		try {
			ConnectionWatchpointState state = state(controller);
			synchronized (state) {
				ux = state.find(watchpoint);
				if (ux == null) {
					if (create) ux = new UXWatchpoint(controller, watchpoint);
				}
				
				if (ux != null) state.replace(ux, watchpoint, true);
			}
			
			// Saves and fires an event even when no UX watchpoint was found and create was false.
			this.saveState(controller);
			this.fireWatchpointChangeEvent(controller);
		} catch (ControllerIsDisposedException exception) {
			DebuggerPlugin.log(exception);
		}
		
		return ux;
	}
	
	public void assignWatchpoint(ConnectionController controller, UXWatchpoint watchpoint, Watchpoint wp) {
		try {
			// Passes false as the third argument, where the engine-driven paths pass true. Unlike
			// them it fires no change event.
			state(controller).replace(watchpoint, wp, false);
			this.saveState(controller);
		} catch (ControllerIsDisposedException exception) {
			DebuggerPlugin.log(exception);
		}
	}
	
	/**
	 * Removes the watchpoint from the model.
	 * @param controller the controller
	 * @param bp a watchpoint sent from the engine
	 */
	public void removeWatchpoint(ConnectionController controller, Watchpoint bp) {
		try {
			ConnectionWatchpointState state = state(controller);
			synchronized (state) {
				UXWatchpoint ux = state.find(bp);
				// With a matching UX watchpoint, that watchpoint is marked deleted and removed.
				// Otherwise the state is asked to drop the engine watchpoint itself.
				if (ux != null) {
					ux.setDeleted(true);
					state.remove(ux);
				} else {
					state.remove(bp);
				}
			}
			
			this.saveState(controller);
			this.fireWatchpointChangeEvent(controller);
		} catch (ControllerIsDisposedException exception) {
			DebuggerPlugin.log(exception);
		}
	}
	
	/**
	 * Called when the engine goes away. The model's connection to each of the points is cleared,
	 * so that nothing is attempted with the model since none of the objects will have
	 * a connection.
	 * <p>
	 * @param controller
	 */
	public void connectionClosed(ConnectionController controller) {
		Assert.isNotNull(controller);
		try {
			// Only the engine side is cleared. The UX watchpoints stay, and nothing is saved.
			state(controller).clearEngineWatchpoints();
			this.fireWatchpointChangeEvent(controller);
		} catch (ControllerIsDisposedException exception) {
			DebuggerPlugin.log(exception);
		}
	}

	/**
	 * Drops the cached state. A later state() call for the same controller, if it is not disposed,
	 * builds a new state and reloads it from the configuration data.
	 */
	public void connectionRemoved(ConnectionController controller) {
		Assert.isNotNull(controller);
		synchronized (mConnectionStateMap) {
			mConnectionStateMap.remove(controller);
		}
	}
	
	public Collection<Watchpoint> listEngineWatchpoints(ConnectionController controller) {
		try {
			return state(controller).listEngineWatchpoints();
		} catch (ControllerIsDisposedException exception) {
			DebuggerPlugin.log(exception);
		}
		
		// Reached only when the controller is disposed, so callers always get a collection, never
		// null.
		return new ArrayList<Watchpoint>();
	}
	
	public Collection<Watchpoint> listEngineWatchpointsFor(ConnectionController controller, IAddress address) {
		ArrayList<Watchpoint> matches = new ArrayList<Watchpoint>();
		Collection<Watchpoint> engineWatchpoints = this.listEngineWatchpoints(controller);
		for (Watchpoint bp: engineWatchpoints) {
			// Engine watchpoints whose location is null never match.
			if (this.matches(bp, address)) matches.add(bp);
		}
		return matches;
	}
	
	public Collection<UXWatchpoint> getUXWatchpointsFor(ConnectionController controller, VTNode node) {
		HashSet<UXWatchpoint> watchpoints = new HashSet<UXWatchpoint>();
		if (controller == null) return watchpoints;
		if (node == null) return watchpoints;

		BaseValue value = node.getValue();
		if (value == null) return watchpoints;
		
		Location location = value.getLocation();
		if (location == null) return watchpoints;
					
		for (AddressLocation loc : location.getAddressLocations()) {
			IAddress address = loc.getAddress();
			// A range of 1 means only the exact address of each address location is matched. The
			// set removes watchpoints found through more than one location.
			watchpoints.addAll(this.listUXWatchpointsFor(controller, address, 1));
		}
		
		return watchpoints;
	}
	
	public Image getWatchpointImageFor(ConnectionController controller, VTNode node) {
		if (controller == null) return null;
		if (node == null) return null;

		// Returns the image of whichever matching watchpoint the hash set yields first, or null
		// when none match.
		for (UXWatchpoint watchpoint : getUXWatchpointsFor(controller, node)) {
			return watchpoint.getImage();
		}

		return null;
	}
	
	public Collection<UXWatchpoint> listUXWatchpointsFor(ConnectionController controller, IAddress address, int rangeInBytes) {
		Assert.isNotNull(controller);
		Collection<UXWatchpoint> retval = new HashSet<UXWatchpoint>();
		try {
			for (UXWatchpoint watchpoint: this.state(controller).listUXWatchpoints()) {
				// Tests every address from address to address + rangeInBytes - 1. For example,
				// range 4 at A matches watchpoints at A, A+1, A+2 or A+3. A range of 0 or less
				// matches nothing.
				for (int i = 0; i < rangeInBytes; i++) {
					IAddress searchAddress = address.addOffset(i);
					
					// UX watchpoints without an address, such as ones given only by expression,
					// are skipped.
					if (watchpoint.getAddress() != null && watchpoint.getAddress().equals(searchAddress)) {
						retval.add(watchpoint);
					}
				}
			}
		} catch (ControllerIsDisposedException exception) {
			DebuggerPlugin.log(exception);
		}
		
		return retval;
	}
	
	public Collection<UXWatchpoint> listUXWatchpointsFor(ConnectionController controller, String expression) {
		Assert.isNotNull(controller);
		Collection<UXWatchpoint> retval = new HashSet<UXWatchpoint>();
		try {
			for (UXWatchpoint watchpoint: this.state(controller).listUXWatchpoints()) {
				// Exact string comparison. A null expression argument matches nothing, because
				// equals(null) is false.
				if (watchpoint.getExpression() != null && watchpoint.getExpression().equals(expression)) {
					retval.add(watchpoint);
				}
			}
		} catch (ControllerIsDisposedException exception) {
			DebuggerPlugin.log(exception);
		}
		
		return retval;
	}
	
	public boolean exists(ConnectionController controller, UXWatchpoint uxWatchpoint) {
		try {
			return state(controller).contains(uxWatchpoint);
		} catch (ControllerIsDisposedException exception) {
			DebuggerPlugin.log(exception);
		}
		
		return false;
	}
	
	private boolean matches(Watchpoint wp, IAddress addr) {
		WatchpointLocation location = wp.getLocation();
		if (location == null) return false;
		// Assumes a non-null location always has a non-null address.
		return location.getAddress().equals(addr);
	}
	
	public void fireWatchpointChangeEvent(ConnectionController controller) {
		synchronized(mListeners) {
			// Listeners are called on the caller's thread while the listener lock is held, in the
			// order of the set.
			for (IBreakpointChangeListener listener : mListeners) {
				listener.breakpointModelChanged(controller);
			}
		}
	}

	public void addWatchpointChangeListener(IBreakpointChangeListener listener) {
		synchronized(mListeners) {
			mListeners.add(listener);
		}
	}

	public void removeWatchpointChangeListener(IBreakpointChangeListener listener) {
		synchronized(mListeners) {
			mListeners.remove(listener);
		}
	}

	public void removeUXWatchpoint(ConnectionController controller,	UXWatchpoint watchpoint) {
		Assert.isNotNull(controller);
		// Marked deleted before the state lookup, so the flag is set even when the controller is
		// disposed and removal fails.
		watchpoint.setDeleted(true);
		try {
			state(controller).remove(watchpoint);
			this.saveState(controller);
			this.fireWatchpointChangeEvent(controller);
		} catch (ControllerIsDisposedException exception) {
			DebuggerPlugin.log(exception);
		}
	}
	
	public void saveState(XMLWriter writer, ConnectionController controller) {
		synchronized (readLock) {
			// Skipped while state is being read, so a partial model is not written out.
			if (readingState) return;
		}
		
		// The outer element and each saved watchpoint share the tag name. readWatchpoints treats
		// every nested start tag with that name as one watchpoint.
		writer.startTag(WATCHPOINT_TAG);
		writer.finishTagEOL();

		Collection<UXWatchpoint> watchpoints = this.listUXWatchpoints(controller);
		for (UXWatchpoint watchpoint: watchpoints) {
			watchpoint.saveState(writer);
		}
		
		writer.endTagEOL(WATCHPOINT_TAG, true);
	}
	
	public void saveState(ConnectionController controller) {
		synchronized (readLock) {
			if (readingState) return;
		}
		
		try {
			StringWriter stringWriter = new StringWriter();
			XMLWriter writer = new XMLWriter(stringWriter);
			writer.writeHeader();
			this.saveState(writer, controller);
			String xml = stringWriter.toString();
			
			// This attribute key must match the one read back in
			// readState(ConnectionWatchpointState).
			controller.getConfigurationData().setAttribute("watchpoints", xml);

		} catch (CoreException exception) {
			DebuggerPlugin.log("Unable to save watchpoint state", exception);
		}
	}
	
	public void readState(XMLReader reader, ConnectionController controller) throws IOException {
		try {
			synchronized (readLock) {
				// Set before parsing, and cleared in the finally block even if parsing throws.
				readingState = true;
			}

			boolean found = false;
			XMLNodeType type = reader.next();

			while (type != XMLNodeType.END_DOCUMENT) {
				if (type == XMLNodeType.START_TAG) {
					String name = reader.getName();

					if (WATCHPOINT_TAG.equals(name)) {
						// A second top-level watchpoint element is rejected rather than merged.
						if (found) throw new IOException("Can't read saved plugin state");
						found = true;

						try {
							this.readWatchpoints(reader, this.state(controller));
						} catch (ControllerIsDisposedException exception) {
							DebuggerPlugin.log(exception);
							throw new IOException("Can't read saved plugin state");
						}
					} else {
						reader.skipTag(name);
					}

					// readWatchpoints and skipTag have already moved the reader past the element,
					// so the current node type is taken rather than advancing again.
					type = reader.getType();
				} else {
					type = reader.next();
				}
			}

			// A document with no watchpoint element counts as unreadable.
			if (!found)
				throw new IOException("Can't read saved plugin state");
		} finally {
			synchronized (readLock) {
				readingState = false;
			}
		}
	}
	
	private void readState(ConnectionWatchpointState state) throws CoreException, IOException {
		String xml = state.getController().getConfigurationData().getAttribute("watchpoints", (String)null);
		// Nothing was saved for this controller yet, so the new state stays empty.
		if (xml == null) return;
		
		StringReader stringReader = new StringReader(xml);
		XMLReader reader = new XMLReader(stringReader);
		this.readState(reader, state.getController());
	}
	
	private void readWatchpoints(XMLReader reader, ConnectionWatchpointState state) throws IOException {
		Assert.isNotNull(state);
		
		// Loading replaces whatever the state held, rather than adding to it.
		state.clear();
		String marker = reader.getMarker();

		// Reads until the reader leaves the element marked at entry. Nested tags with other names
		// are passed over, and a null result from UXWatchpoint.readState is dropped.
		do {
			XMLNodeType type = reader.next();

			if (type == XMLNodeType.START_TAG) {
				String tag = reader.getName();

				if (WATCHPOINT_TAG.equals(tag)) {
					UXWatchpoint wp = UXWatchpoint.readState(reader, state.getController());
					if (wp != null) state.add(wp);
				}
			}
		} while (reader.withinMarker(marker));
		
		// Listeners are notified while readingState is still set, so saves they trigger are
		// suppressed.
		this.fireWatchpointChangeEvent(state.getController());
	}
}
