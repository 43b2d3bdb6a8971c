package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.service.Signal;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointLocation;
import com.belbelio.debug.service.variables.AddressLocation;
import com.belbelio.debug.service.variables.Location;
import com.belbelio.debugger.control.ConfigurationData;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ControllerIsDisposedException;
import com.belbelio.debugger.model.BaseValue;
import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.symbols.functions.FunctionRow;
import com.belbelio.eclipse.toolkit.utility.io.XMLNodeType;
import com.belbelio.eclipse.toolkit.utility.io.XMLReader;
import com.belbelio.eclipse.toolkit.utility.io.XMLWriter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Tracks breakpoints per connection, persists them as XML in the connection's configuration data,
 * and notifies listeners of changes.
 */
@SuppressWarnings("nls")
public class BreakpointModel
{
	public static class UXSignal
	{
		UXSignal(String id, boolean stop, boolean print)
		{
			mId = id;
			mStop = stop;
			mPrint = print;
		}
		
		public String getId()
		{
			return mId;
		}
		public boolean getStop()
		{
			return mStop;
		}
		public boolean getPrint()
		{
			return mPrint;
		}
		String mId;
		boolean mStop;
		boolean mPrint;
	}

	private final static String BREAKPOINTS_TAG = "breakpoints";
	private final static String BREAKPOINT_ORDER_ATTRIBUTE = "order";
	private final static String BREAKPOINT_HISTORY_TAG = "condition_history";
	private final static String BREAKPOINT_CONDITION_ATTRIBUTE = "condition";
	private final static String SIGNALS_TAG = "signals";
	private final static String SIGNAL_TAG = "signal";
	private final static String SIGNAL_NAME = "signal_name";
	private final static String SIGNAL_STOP = "signal_stop";
	private final static String SIGNAL_PRINT = "signal_print";
	
	/**
	 * Set of interested listeners
	 */
	private Set<IBreakpointChangeListener> mListeners = new HashSet<>();

	/**
	 * Connection -&gt; Breakpoints mapping
	 */
	private Map<ConnectionController, ConnectionBreakpointState> mConnectionStateMap = Collections.synchronizedMap(new HashMap<>());
	private List<UXSignal> mUXSignals = new ArrayList<>();
	
	/*
	 * Read state lock
	 */
	private Object readLock = new Object();
	/**
	 * Shared by all connections. While true, every save method returns without writing, so a save
	 * started during a read cannot overwrite the stored XML with a half-loaded set. An example is
	 * a listener reacting to the event fired at the end of readBreakpoints.
	 */
	private boolean readingState = false;
	
	/**
	 * PURPOSE: To specify whether the breakpoints set for the connection are
	 * skipped.
	 * 
	 * NAME: set SkipAllBreakpoints
	 * 
	 * @param controller
	 *            an associated connection
	 * @param skip
	 *            the state
	 */
	public void setSkipAllBreakpoints(ConnectionController controller, boolean skip)
	{
		if (controller != null)
		{
			try
			{
				// The skip flag is not saved. Only listeners are notified.
				state(controller).setSkipBreakpoints(skip);
				fireBreakpointChangeEvent(controller);
			}
			catch (ControllerIsDisposedException exception)
			{
				DebuggerPlugin.log(exception);
			}
		}
	}

	/**
	 * PURPOSE: To query the skip state.
	 * 
	 * NAME: is SkipAllBreakpoints
	 * 
	 * @param controller
	 *            the associated connection
	 * @return the skip state
	 */
	public boolean isSkipAllBreakpoints(ConnectionController controller)
	{
		if (controller == null)
		{
			return false;
		}
		try
		{
			return state(controller).isSkipAllBreakpoints();
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
			return false;
		}
	}

	/**
	 * To Create/replace a UX breakpoint.
	 * 
	 * @param controller
	 *            connection invoking the set
	 * @param breakpoint
	 *            UX breakpoint
	 */
	public void setBreakpoint(ConnectionController controller, UXBreakpoint breakpoint)
	{
		Assert.isNotNull(breakpoint);
		Assert.isNotNull(controller);

		try
		{
			state(controller).add(breakpoint);
			saveState(controller);
			fireBreakpointChangeEvent(controller);
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
		}
	}

	/**
	 * PURPOSE: To list UX breakpoints.
	 * 
	 * NAME: listUXBreakpoints
	 * 
	 * @param controller
	 *            associated connection
	 * @return the list of UX breakpoints
	 */
	public Collection<UXBreakpoint> listUXBreakpoints(ConnectionController controller)
	{
		try
		{
			return state(controller).listUXBreakpoints();
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
			return new ArrayList<>();
		}
	}

	ConnectionBreakpointState state(ConnectionController controller) throws ControllerIsDisposedException
	{
		// Null and disposed controllers are rejected the same way. Public callers log this and
		// return an empty or false result.
		if ((controller == null) || controller.isDisposed())
		{
			throw new ControllerIsDisposedException();
		}
		ConnectionBreakpointState state = null;
		
		// The new state is put in the map before readState runs, because the read calls
		// state(controller) again. Java monitors are reentrant, so that nested call finds this
		// entry instead of recursing. If the read fails, the error is logged and the state is kept
		// empty.
		synchronized(mConnectionStateMap)
		{
			state = mConnectionStateMap.get(controller);
			
			if (state == null)
			{
				state = new ConnectionBreakpointState(controller);
				mConnectionStateMap.put(controller, state);
				
				try
				{
					readState(state);
				}
				catch (CoreException exception)
				{
					DebuggerPlugin.log(exception);
				}
				catch (IOException exception)
				{
					DebuggerPlugin.log(exception);
				}
			}
		}		
		return state;
		
	}

	/*
	 * populate trackers with breakpoints installed on the engine
	 */
	public void updateFromEngine(ConnectionController controller)
	{
		List<Breakpoint> breakpoints = null;
		try
		{
			final ConnectionBreakpointState state = state(controller);
			
			/*
			 * keep the update of the model atomic with respect to other
			 * breakpoint creation/removal
			 */ 
			synchronized(state)
			{
				breakpoints = controller.commands(false, false).listBreakpointsAndWait();
				
				HashSet<UXBreakpoint> validBreakpoints = new HashSet<>();
				
				for (Breakpoint bp : breakpoints)
				{				
					UXBreakpoint ux = state.replace(bp, true);
					Assert.isNotNull(ux);
					validBreakpoints.add(ux);
				}
				/*
				 * unmap UX breakpoints that are no longer present on the
				 * engine
				 */
				Collection<UXBreakpoint> uxBreakpoints = state.listUXBreakpoints();
				Iterator<UXBreakpoint> iter = uxBreakpoints.iterator();
				while (iter.hasNext())
				{
					UXBreakpoint point = iter.next();
					// Any UX breakpoint not returned by the engine is unmapped.
					if (!validBreakpoints.contains(point))
					{
						state.unmap(point);
					}
				}
			}
			saveState(controller);
			fireBreakpointChangeEvent(controller);
		}
		catch (Exception exception)
		{
			DebuggerPlugin.log("Unable to update breakpoints", exception);
		}
	}

	/**
	 * Associate a specific UX Breakpoint to an Engine breakpoint.
	 * 
	 * @param controller
	 *            connection controller
	 * @param breakpoint
	 *            existing Engine breakpoint
	 * @param create
	 *            UX Breakpoint from existing Engine breakpoint (if needed)
	 * 
	 * @return the new UX breakpoint
	 */
	public UXBreakpoint setBreakpoint(ConnectionController controller, Breakpoint breakpoint, boolean create)
	{
		// No state is touched while the connection is disconnecting or closed, and null is
		// returned. Null is also returned when the controller is disposed.
		if (controller.getState().isDisconnecting())
		{
			return null;
		}
		if (controller.getState().isClosed())
		{
			return null;
		}
		UXBreakpoint ux = null;
		try
		{
			ConnectionBreakpointState state = state(controller);
			ux = state.replace(breakpoint, create);
			saveState(controller);
			fireBreakpointChangeEvent(controller);
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
		}
		return ux;
	}

	/**
	 * Assign a new engine breakpoint to an existing UX breakpoint
	 * 
	 * @param controller
	 *            connection controller
	 * @param original
	 *            original breakpoint
	 * @param newBreakpoint
	 *            new breakpoint
	 */
	public void assignBreakpoint(ConnectionController controller, UXBreakpoint original, Breakpoint newBreakpoint)
	{
		try
		{
			state(controller).replace(original, newBreakpoint, false);
			saveState(controller);
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
		}
	}

	/**
	 * Remove the specified breakpoint
	 * 
	 * @param controller
	 *            connection controller
	 * @param breakpoint
	 *            the specified breakpoint
	 */
	public void removeBreakpoint(ConnectionController controller, Breakpoint breakpoint)
	{
		try
		{
			state(controller).remove(breakpoint);
			saveState(controller);
			fireBreakpointChangeEvent(controller);
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
		}
	}

	/**
	 * PURPOSE: To clear engine breakpoint list because connection has closed.
	 * 
	 * NAME: connectionClosed
	 * 
	 * @param connection
	 *            The connection that closed.
	 */
	public void connectionClosed(ConnectionController connection)
	{
		try
		{
			Assert.isNotNull(connection);
			// Only the engine breakpoints are cleared. The UX breakpoints stay, and nothing is
			// saved.
			state(connection).clearEngineBreakpoints();
			fireBreakpointChangeEvent(connection);
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
		}
	}

	/**
	 * PURPOSE: To remove the connection from mapping when connection object
	 * disposed.
	 * 
	 * @param controller
	 *            the object
	 */
	public void connectionRemoved(ConnectionController controller)
	{
		Assert.isNotNull(controller);
		synchronized(mConnectionStateMap)
		{
			// If this controller is not disposed, a later state() call builds a fresh state and
			// re-reads the configuration.
			mConnectionStateMap.remove(controller);
		}
	}

	/**
	 * The list of engine breakpoints
	 * 
	 * @param controller
	 *            connection controller
	 * @return a collection of engine breakpoints
	 */
	public Collection<Breakpoint> listEngineBreakpoints(ConnectionController controller)
	{
		try
		{
			return state(controller).listEngineBreakpoints();
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
			return new ArrayList<>();
		}
	}

	/**
	 * the collection of engine breakpoints with a given IAddress.
	 * 
	 * @param address
	 * @return The collection of breakpoints for the address..
	 */
	public Collection<Breakpoint> listEngineBreakpointsFor(ConnectionController controller, IAddress address)
	{
		Collection<Breakpoint> retval = new ArrayList<>();
		Collection<Breakpoint> engineBreakpoints = listEngineBreakpoints(controller);
		Iterator<Breakpoint> iterator = engineBreakpoints.iterator();
		while (iterator.hasNext())
		{
			Breakpoint breakpoint = iterator.next();
			if (matches(breakpoint, address))
			{
				retval.add(breakpoint);
			}
		}
		return retval;
	}

	/**
	 * Return a collection of UXBreakpoints for the given address range.
	 * 
	 * @param controller
	 *            connection controller.
	 * 
	 * @param address
	 *            breakpoint address (the address exactly matches to breakpoint
	 *            address)
	 * @param rangeInBytes
	 *            range of bytes for given breakable
	 * @return a set of UXBreakpoints that occur placed on the specified address
	 *         and range
	 */
	public Collection<UXBreakpoint> listUXBreakpointsFor(ConnectionController controller, IAddress address, int rangeInBytes)
	{
		Assert.isNotNull(controller);
		Collection<UXBreakpoint> retval = new HashSet<>();
		try
		{
			Collection<UXBreakpoint> breakpoints = state(controller).listUXBreakpoints();
			
			for (UXBreakpoint breakpoint : breakpoints)
			{
				// Checks each byte from address to address + rangeInBytes - 1. For example, 0x1000
				// with range 4 matches breakpoints at 0x1000 through 0x1003. A range of 0 or less
				// matches nothing. The set removes duplicates.
				for (int i = 0; i < rangeInBytes; i++)
				{
					IAddress searchAddress = address.addOffset(i);
					if (breakpoint.getAddress() != null && breakpoint.getAddress().equals(searchAddress))
					{
						retval.add(breakpoint);
					}
				}
			}
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
		}
		return retval;
	}

	/**
	 * Return a collection of UXBreakpoints for the given method name.
	 * 
	 * @param controller
	 *            connection controller
	 * @param function
	 *            the name of a function possibly a C++ mangled name
	 * @param compilationUnit
	 *            the name of the object file providing the symbol, if null any
	 *            compilation unit matches
	 * @return the collection of UXBreakpoints for the given method
	 */
	public Collection<UXBreakpoint> listUXBreakpointsFor(ConnectionController controller, String function, String compilationUnit)
	{
		Assert.isNotNull(controller);
		Collection<UXBreakpoint> retval = new HashSet<>();
		try
		{
			Collection<UXBreakpoint> breakpoints = state(controller).listUXBreakpoints();
			
			for (UXBreakpoint breakpoint : breakpoints)
			{
				Assert.isNotNull(breakpoint);
				if (breakpoint.getFunction() != null && breakpoint.getFunction().equals(function))
				{
					// A null compilation unit matches any debug file. Otherwise the debug file
					// must be exactly equal.
					if (compilationUnit != null)
					{
						if (breakpoint.getDebugFile() != null && breakpoint.getDebugFile().equals(compilationUnit))
						{
							retval.add(breakpoint);
						}
						continue;
					}
					retval.add(breakpoint);
				}
			}
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
		}
		return retval;
	}

	
	/**
	 * @return a Collection of UXBreakpoints for a given file location
	 */
	public Collection<UXBreakpoint> listUXBreakpointsFor(ConnectionController controller, File file, int line)
	{
		Assert.isNotNull(controller);
		Collection<UXBreakpoint> retval = new HashSet<>();
		try
		{
			Collection<UXBreakpoint> breakpoints = state(controller).listUXBreakpoints();

			for (UXBreakpoint breakpoint : breakpoints)
			{
				// Matches on an equal host file and the exact line number.
				if (breakpoint.getHostFile() != null && breakpoint.getHostFile().equals(file))
				{
					if (breakpoint.getLineNum() == line)
					{
						retval.add(breakpoint);
					}
				}
			}
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
		}
		return retval;
	}
	/**
	 * Return a collection of UXBreakpoints for the given VTNode.
	 * 
	 * @param controller
	 *            connection controller
	 * @param node
	 *            a VT node
	 * @return a collection of UXBreakpoints
	 */
	public Collection<UXBreakpoint> listUXBreakpointsFor(ConnectionController controller, VTNode node)
	{
		HashSet<UXBreakpoint> breakpoints = new HashSet<>();
		if (controller != null && node != null)
		{
			BaseValue value = node.getValue();
			
			if (value != null)
			{
				Location location = value.getLocation();
				
				if (location != null)
				{
					// Each address location is matched exactly, with a range of 1. If the node,
					// value or location is null, the result is an empty set.
					for (AddressLocation loc : location.getAddressLocations())
					{
						IAddress address = loc.getAddress();
						breakpoints.addAll(listUXBreakpointsFor(controller, address, 1));
					}
					return breakpoints;
				}
			}
		}
		return breakpoints;
	}
	
	/**
	 * Return a collection of UXBreakpoints for the given expression.
	 * 
	 * @param controller
	 *            connection controller
	 * @param expression - expression string
	 * @return a collection of UX breakpoints
	 */
	public Collection<UXBreakpoint> listUXBreakpointsFor(ConnectionController controller, String expression)
	{
		Assert.isNotNull(controller);
		Collection<UXBreakpoint> retval = new HashSet<>();
		try
		{
			Collection<UXBreakpoint> breakpoints = state(controller).listUXBreakpoints();
					
			for (UXBreakpoint watchpoint : breakpoints)
			{
				if (watchpoint.getExpression() != null && watchpoint.getExpression().equals(expression))
				{
					retval.add(watchpoint);
				}
			}
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
		}
			
		return retval;
	}
	
	/**
	 * does the given breakpoint exist in the tracker collection.
	 * 
	 * @param controller
	 *            the connection
	 * @param uxBreakpoint
	 *            the breakpoint
	 * @return true if exists, false otherwise
	 */
	public boolean exists(ConnectionController controller, UXBreakpoint uxBreakpoint)
	{
		try
		{
			return state(controller).contains(uxBreakpoint);
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
			return false;
		}
	}


	/**
	 * @param address
	 * @return whether the breakpoint has a location with the given address.
	 */
	private boolean matches(Breakpoint breakpoint, IAddress address)
	{
		Iterator<BreakpointLocation> iterator = breakpoint.getProperties().getLocations().iterator();
		while (iterator.hasNext())
		{
			BreakpointLocation location = iterator.next();
			if (location.getAddress().equals(address))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * To fire breakpoint model change event
	 * 
	 * @param controller
	 *            the controller
	 */
	public void fireBreakpointChangeEvent(ConnectionController controller)
	{
		// Listeners are called while this lock is held. A listener that adds or removes listeners
		// from inside the callback modifies the set during iteration and throws
		// ConcurrentModificationException.
		synchronized(mListeners)
		{
			for (IBreakpointChangeListener listener : mListeners)
			{
				listener.breakpointModelChanged(controller);
			}
		}
	}

	/**
	 * To add a change listener
	 * 
	 * @param listener
	 */
	public void addBreakpointChangeListener(IBreakpointChangeListener listener)
	{
		synchronized(mListeners)
		{
			mListeners.add(listener);
		}
	}

	/**
	 * To remove a change listener
	 * 
	 * @param listener
	 */
	public void removeBreakpointChangeListener(IBreakpointChangeListener listener)
	{
		synchronized(mListeners)
		{
			mListeners.remove(listener);
		}
	}

	/**
	 * To remove a GUI breakpoint from the breakpoint model.
	 * 
	 * @param controller
	 *            connection controller.
	 * @param uxBreakpoint
	 *            the GUI breakpoint.
	 */
	public void removeUXBreakpoint(ConnectionController controller, UXBreakpoint uxBreakpoint)
	{
		Assert.isNotNull(controller);
		try
		{
			state(controller).remove(uxBreakpoint);
			saveState(controller);
			fireBreakpointChangeEvent(controller);
		}
		catch (ControllerIsDisposedException exception)
		{
			DebuggerPlugin.log(exception);
		}
	}

	/**
	 * Write to the specified writer the persistent settings of the
	 * breakpoint/watchpoint set,
	 * 
	 * @param writer
	 *            the XML writer.
	 * @param controller
	 *            the connection
	 */
	public void saveState(XMLWriter writer, ConnectionController controller)
	{
		synchronized(readLock)
		{
			if (readingState)
				return;
		}
		
		writer.startTag(BREAKPOINTS_TAG);
		writer.writeAttribute(BREAKPOINT_ORDER_ATTRIBUTE, controller.getBreakpointSortOrder().name());
		writer.finishTagEOL();
		
		try
		{
			Iterator<String> iterator = state(controller).getHistoryIterator();
			
			if (iterator.hasNext())
			{
				while (iterator.hasNext())
				{
					writer.startTag(BREAKPOINT_HISTORY_TAG);
					
					String type = iterator.next();
					writer.writeAttribute(BREAKPOINT_CONDITION_ATTRIBUTE, type);
					writer.finishTagEOL();
					writer.endTagEOL(BREAKPOINT_HISTORY_TAG, true);
				}
			}
		}
		catch (Exception exc)
		{}
		
		Collection<UXBreakpoint> breakpoints = listUXBreakpoints(controller);

		for (UXBreakpoint breakpoint : breakpoints)
		{
			/*
			 * don't persist temporary or read-only breakpoints
			 */
			if (!breakpoint.isTemporaryBreakpoint() && !breakpoint.isReadOnly())
			{
				breakpoint.saveState(writer);
			}
		}			
		writer.endTagEOL(BREAKPOINTS_TAG, true);
	}

	public void saveSignalState(XMLWriter writer, ConnectionController controller) throws CoreException
	{
		synchronized(readLock)
		{
			if (readingState)
				return;
		}

		writer.startTag(SIGNALS_TAG);
		writer.finishTagEOL();

		List<Signal> signals;
		try
		{
			// Signals are taken from the engine, not from the list read at load time.
			signals = controller.commands().listSignalsAndWait();

			for (Signal signal : signals)
			{
				writer.startTag(SIGNAL_TAG);
				writer.writeAttribute(SIGNAL_NAME, signal.getId());
				writer.writeAttribute(SIGNAL_STOP, signal.getStop());
				writer.writeAttribute(SIGNAL_PRINT, signal.getPrint());
				writer.finishTagEOL();
				writer.endTagEOL(SIGNAL_TAG, true);
			}
			writer.endTagEOL(SIGNALS_TAG, false);
		}
		// A failed listing would leave the element unclosed, so nothing is stored and the saved
		// settings stay as they were.
		catch (InterruptedException | ExecutionException exception)
		{
			throw new CoreException(new Status(IStatus.ERROR, DebuggerPlugin.PLUGIN_ID, exception.toString(), exception));
		}		
	}

	public void saveState(ConnectionController controller)
	{
		synchronized(readLock)
		{
			if (readingState)
				return;
		}
		
		try
		{
			StringWriter stringWriter = new StringWriter();
			XMLWriter writer = new XMLWriter(stringWriter);
			writer.writeHeader();
			saveState(writer, controller);
			String xml = stringWriter.toString();
			// This key must match the one read in readState(ConnectionBreakpointState).
			controller.getConfigurationData().setAttribute(BREAKPOINTS_TAG, xml);
		}
		catch (CoreException exception)
		{
			DebuggerPlugin.log("Unable to save breakpoint state", exception);
		}
	}

	public void saveSignalState(ConnectionController controller)
	{
		synchronized(readLock)
		{
			if (readingState)
				return;
		}
		
		try
		{
			StringWriter stringWriter = new StringWriter();
			XMLWriter writer = new XMLWriter(stringWriter);
			writer.writeHeader();
			saveSignalState(writer, controller);
			String xml = stringWriter.toString();
			// This key must match the one read in readState(ConnectionBreakpointState).
			controller.getConfigurationData().setAttribute("signalSettings", xml);
		}
		catch (CoreException exception)
		{
			DebuggerPlugin.log("Unable to save signal state", exception);
		}
	}

	public void readState(XMLReader reader, ConnectionController controller) throws IOException
	{
		try
		{
			synchronized(readLock)
			{
				readingState = true;
			}
			boolean found = false;
			XMLNodeType type = reader.next();
			while (!(type == XMLNodeType.END_DOCUMENT))
			{
				if (type == XMLNodeType.START_TAG)
				{
					String name = reader.getName();
					if (BREAKPOINTS_TAG.equals(name))
					{
						// Exactly one breakpoints element is accepted. A second one, or none at
						// all, is treated as unreadable saved state.
						if (found)
						{
							throw new IOException("Can't read saved plugin state"); //$NON-NLS-1$
						}
						found = true;
						try
						{
							readBreakpoints(reader, state(controller));
						}
						catch (ControllerIsDisposedException exception)
						{
							DebuggerPlugin.log(exception);
							throw new IOException("Can't read saved plugin state"); //$NON-NLS-1$
						}
					}
					else
					{
						reader.skipTag(name);
					}
					// The nested read or skip has already moved the reader, so the current node is
					// reused instead of advancing.
					type = reader.getType();
				}
				else
				{
					type = reader.next();
				}
			}
			if (!found)
			{
				throw new IOException("Can't read saved plugin state"); //$NON-NLS-1$
			}
		}
		finally
		{
			synchronized(readLock)
			{
				readingState = false;
			}
		}
	}

	public void readSignalState(XMLReader reader) throws IOException
	{
		try
		{
			synchronized(readLock)
			{
				readingState = true;
			}
	
			// Replaces earlier signals instead of adding to them. A missing stop or print
			// attribute defaults to true.
			mUXSignals = new ArrayList<>();
			XMLNodeType type = reader.next();
			while (!(type == XMLNodeType.END_DOCUMENT))
			{
				if (type == XMLNodeType.START_TAG)
				{
					String name = reader.getName();
					if (SIGNAL_TAG.equals(name))
					{
						String signal = reader.getAttribute(SIGNAL_NAME);
						boolean stop = reader.getAttributeAsBoolean(SIGNAL_STOP, true);
						boolean print = reader.getAttributeAsBoolean(SIGNAL_PRINT, true);
						mUXSignals.add(new UXSignal(signal, stop, print));
						type = reader.next();
					}
					else
					{
						type = reader.next();
					}
					type = reader.getType();
				}
				else
				{
					type = reader.next();
				}
			}
		}
		finally
		{
			synchronized(readLock)
			{
				readingState = false;
			}
		}
	}
	
	public List<UXSignal> getSignals()
	{
		return mUXSignals;
	}
	
	private void readState(ConnectionBreakpointState state) throws CoreException, IOException
	{
		ConfigurationData configurationData = state.getController().getConfigurationData();
		String xml = configurationData.getAttribute(BREAKPOINTS_TAG, (String) null);
		if (xml != null)
		{
			StringReader stringReader = new StringReader(xml);
			XMLReader reader = new XMLReader(stringReader);
			readState(reader, state.getController());
		}
		xml = configurationData.getAttribute("signalSettings", (String) null);
		if (xml != null)
		{
			StringReader stringReader = new StringReader(xml);
			XMLReader reader = new XMLReader(stringReader);
			readSignalState(reader);
		}
	}

	private void readBreakpoints(XMLReader reader, ConnectionBreakpointState state) throws IOException
	{
		ArrayList<String> history = new ArrayList<>();
		XMLNodeType type = null;
		
		boolean read = true;
		
		String marker = null;
		
		try
		{
			String order = reader.getAttribute(BREAKPOINT_ORDER_ATTRIBUTE, null);
	
			if (order != null)
			{
				// An unknown order name makes valueOf throw. The catch below logs it, and whatever
				// history was read so far is still applied.
				state.getController().setBreakpointSortOrder(ConnectionController.SortOption.valueOf(order));
			}
			
			marker = reader.getMarker();
					
			do
			{
				type = reader.next();
				
				if (type == XMLNodeType.START_TAG)
				{
					String tag = reader.getName();
	
					if (BREAKPOINT_HISTORY_TAG.equals(tag))
					{
						String condition = reader.getAttribute(BREAKPOINT_CONDITION_ATTRIBUTE, "");
						history.add(condition);
					}
					else
					{
						// The first tag that is not a condition history entry ends the history
						// phase. With read false, the second loop handles that tag without calling
						// next() first, so the first breakpoint is not skipped.
						read = false;
						break;
					}
				}
			}
			while (reader.withinMarker(marker));
		}
		catch (Exception exception)
		{
			DebuggerPlugin.log(exception);
		}
	
		Assert.isNotNull(state);
		// The stored set replaces the current contents instead of being merged with them.
		state.clear();
		state.setHistory(history);

		// At depth 0 or less, no new marker is taken. The loop then reads the current node and
		// keeps the marker from the history phase.
		if (reader.getDepth() <= 0)
		{
			read = false;
		}
		
		if (read)
		{
			marker = reader.getMarker();
		}
		
		do
		{
			if (read)
			{
				type = reader.next();
			}
			
			read = true;
			
			if (type == XMLNodeType.START_TAG)
			{
				String tag = reader.getName();
				// Tags other than breakpoint are passed over. A breakpoint that readState returns
				// as null is dropped.
				if ("breakpoint".equals(tag))
				{
					UXBreakpoint bp = UXBreakpoint.readState(reader, state.getController());
					if (bp != null)
					{
						state.add(bp);
					}					
				}
			}
		}
		while (type != XMLNodeType.END_DOCUMENT && reader.withinMarker(marker));
		
		fireBreakpointChangeEvent(state.getController());
	}

	/**
	 * Return a collection of UXBreakpoints for the given VTNode.
	 * 
	 * @param controller
	 *            connection controller
	 * @param node
	 *            a VT node
	 * @return a collection of UXBreakpoints
	 */
	public Collection<UXBreakpoint> getUXBreakpointsFor(ConnectionController controller, VTNode node)
	{
		HashSet<UXBreakpoint> breakpoints = new HashSet<>();
		if (controller != null && node != null)
		{
			BaseValue value = node.getValue();
			
			if (value != null)
			{
				Location location = value.getLocation();
				
				if (location != null)
				{
					for (AddressLocation loc : location.getAddressLocations())
					{
						IAddress address = loc.getAddress();
						breakpoints.addAll(listUXBreakpointsFor(controller, address, 1));
					}
					return breakpoints;
				}
			}
		}
		return breakpoints;
	}

	public Collection<UXBreakpoint> getUXBreakpointsFor(final ConnectionController _controller,
		final FunctionRow symbol)
	{
		HashSet<UXBreakpoint> breakpoints = new HashSet<>();

		if (_controller != null && symbol != null)
		{
			final IAddress address = symbol.getAddress();

			if (address != null)
			{
				breakpoints.addAll(listUXBreakpointsFor(_controller, address, 1));
			}
		}
		return breakpoints;
	}
}
