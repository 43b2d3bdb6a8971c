/*
 * Keeps one breakpoint controller per connection and routes user actions on breakpoints,
 * watchpoints and tracepoints to one of two places. When a connection and an engine object exist,
 * the action goes to the engine through the connection's command interface. Otherwise it is
 * written straight into the shared UI models. Engine add, change and remove events come back
 * through the observeEvent handlers and are written into the same models. The reanimator object is
 * the monitor that every remove and enable path synchronizes on, and its reanimating flag
 * suppresses some event handling while it runs. A static listener, registered when the class
 * loads, follows each connection's lifecycle: it tells the models when a connection closes or is
 * disposed, and drops and disposes that connection's controller.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.engine.sources.SourceFileName;
import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.connection.ConnectionCapabilities;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.registers.IRegister;
import com.belbelio.debug.core.interfaces.target.abstraction.IInstructionSet;
import com.belbelio.debug.core.interfaces.target.abstraction.InstructionSets;
import com.belbelio.debug.core.interfaces.target.capabilities.CapabilityNotFoundException;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityNode;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debug.service.SourceLocation;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointAddedEvent;
import com.belbelio.debug.service.breakpoints.BreakpointChangedEvent;
import com.belbelio.debug.service.breakpoints.BreakpointLocation;
import com.belbelio.debug.service.breakpoints.BreakpointProperties;
import com.belbelio.debug.service.breakpoints.BreakpointRemovedEvent;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debug.service.breakpoints.WatchpointAddedEvent;
import com.belbelio.debug.service.breakpoints.WatchpointChangedEvent;
import com.belbelio.debug.service.breakpoints.WatchpointProperties;
import com.belbelio.debug.service.breakpoints.WatchpointRemovedEvent;
import com.belbelio.debug.service.breakpoints.WatchpointType;
import com.belbelio.debug.service.variables.AddressLocation;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debug.service.variables.Location;
import com.belbelio.debug.service.variables.RegisterLocation;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.api.events.IBreakpointAddedEventListener;
import com.belbelio.debugger.api.events.IBreakpointChangedEventListener;
import com.belbelio.debugger.api.events.IBreakpointRemovedEventListener;
import com.belbelio.debugger.api.events.IDebuggerEventListener;
import com.belbelio.debugger.api.events.IWatchpointAddedEventListener;
import com.belbelio.debugger.api.events.IWatchpointChangedEventListener;
import com.belbelio.debugger.api.events.IWatchpointRemovedEventListener;
import com.belbelio.debugger.api.events.UpdateEvent;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerIsDisposedException;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.control.IConnectionListener;
import com.belbelio.debugger.control.IControllerStateChangeListener;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.model.BaseValue;
import com.belbelio.debugger.model.VTNode;
import com.belbelio.debugger.model.ValueNode;
import com.belbelio.debugger.model.ValueTransfer;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.streamline.StreamlineController;
import com.belbelio.debugger.util.ConfirmationDialog;
import com.belbelio.debugger.views.common.outline.VTNodeRow;
import com.belbelio.debugger.views.scripts.ScriptLink;
import com.belbelio.debugger.views.symbols.functions.FunctionRow;
import com.belbelio.eclipse.toolkit.utility.task.Task;
import com.belbelio.eclipse.toolkit.widget.outline.Row;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.core.model.IFunctionDeclaration;
import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.PlatformUI;

/** Controls breakpoints */
public class BreakpointController implements
    IBreakpointAddedEventListener,
    IBreakpointChangedEventListener,
    IBreakpointRemovedEventListener,
    IWatchpointAddedEventListener,
    IWatchpointChangedEventListener,
    IWatchpointRemovedEventListener {
        
    /**  the controller for this breakpoint control */
    ConnectionController mController;
    /**
     * Cached command interface, created lazily by commands() and guarded by mCommandsLock. Once
     * set it stays cached, so a later disconnect is noticed through the isConnected check rather
     * than by fetching it again.
     */
    Commands mCommands;
    /**
     * These models come from the ConnectionManager and are shared across connections, so every
     * call passes mController to select this connection's entries.
     */
    BreakpointModel mBreakpointModel;
    WatchpointModel mWatchpointModel;
    TracepointModel mTracepointModel;
    /**
     * Guards only the lazy creation and connection check of mCommands, not the use of the returned
     * interface.
     */
    Object mCommandsLock = new Object();
    /**
     * Every remove and enable path here synchronizes on this object, so those operations are
     * serialized against each other on the same monitor.
     */
    BreakpointReanimator mReanimator;
    /**
     * Per-connection tracepoint state from the tracepoint model. It is left null if the lookup in
     * the constructor threw ControllerIsDisposedException, and all tracepoint operations here go
     * through it.
     */
    private ConnectionTracepointState mTracePointState;
    
    /**
     * One controller per connection, created on demand by getController and removed by
     * ConnectionListener.connectionDisposed. Every access synchronizes on the map itself, since
     * HashMap is not thread-safe.
     */
    static HashMap<ConnectionController, BreakpointController> controllerMap = new HashMap<ConnectionController, BreakpointController>();    
    static {
        // Runs once, when the class is first initialized, so the lifecycle listener is in place
        // before any controller is handed out.
        ConnectionManager.getInstance().addConnectionListener(new ConnectionListener());
    }
    
    /**
     * Returns the controller for the connection, creating and registering one on first use; a null
     * connection yields null. The lookup and creation happen inside the map lock, so two threads
     * asking for the same connection receive the same instance.
     */
    public static BreakpointController getController(ConnectionController connection) {
        if (connection == null) {
            return null;
        }
        
        synchronized (controllerMap) {
            BreakpointController bpc = controllerMap.get(connection);
            if (bpc == null) {
                bpc = new BreakpointController(connection);
                controllerMap.put(connection, bpc);
            }
            return bpc;
        }
    }
    
    /**
     * Returns the connection's command interface, fetching it on the first call with
     * mController.commands(true, true). Throws NoConnection when there is no controller, when the
     * fetch yields null, or when the cached interface reports it is disconnected. Most callers
     * swallow that exception, so engine-side actions quietly do nothing while offline.
     */
    Commands commands() throws NoConnection {
        if (mController == null) {
            throw new NoConnection();
        }
        synchronized(mCommandsLock) {
            if (mCommands == null) {
                mCommands = mController.commands(true, true);
            }
            if (mCommands == null || !mCommands.isConnected()) {
                throw new NoConnection();
            }
        }
        return mCommands;
    }
    
    private BreakpointController() { }
    
    /** Constructs a breakpoint controller for the specified controller */
    private BreakpointController(ConnectionController controller) {
        // Wires a new controller in this order: shared models, then a subscription so the
        // observeEvent handlers receive this connection's events, then a reanimator bound to the
        // connection, then the tracepoint state.
        ConnectionManager connectionManager = ConnectionManager.getInstance();
        mBreakpointModel = connectionManager.getBreakpointModel();
        mWatchpointModel = connectionManager.getWatchpointModel();
        mTracepointModel = connectionManager.getTracepointModel();
        
        // Assert.isNotNull throws on null, so getController's own null guard is what keeps a null
        // connection from reaching this point.
        Assert.isNotNull(controller);
        mController = controller;
        // The matching removal is in dispose, which ConnectionListener calls when the connection
        // is disposed.
        mController.addDebuggerEventListener(this);
        mReanimator = new BreakpointReanimator(mController);

        // A disposed controller is only logged here, and construction still completes, with
        // mTracePointState left null.
        try {
            mTracePointState = mTracepointModel.state(controller);
        } catch (ControllerIsDisposedException exception) {
            DebuggerPlugin.log(exception);
        }
    }
    
    /**
     * Detaches this object from event delivery, removing both the global and the per-connection
     * registration. Called from ConnectionListener.connectionDisposed after the controller has
     * been taken out of the map.
     */
    void dispose() {
        ConnectionManager.getInstance().removeGlobalDebuggerEventListener(this);
        mController.removeDebuggerEventListener(this);
    }
    
    /**
     * Reanimates breakpoints, and blocks until finished.
     * 
     */
    public void reanimateBreakpointsAndWait() {
        // Schedules the reanimation job and joins it, so the caller blocks until it finishes.
        // Without a controller or reanimator it returns at once. An InterruptedException ends the
        // wait early and is otherwise ignored.
        if (mController != null && mReanimator != null) {
            mReanimator.schedule();
            
            try {
                mReanimator.join();
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }
    
    /**
     * Re-animates signals.
     * 
     */
    public void reanimateSignalsAndWait() {
        // Unlike the breakpoint variant this does not schedule a job; reanimateSignals runs
        // directly on the caller's thread.
        if (mController != null && mReanimator != null) {
            mReanimator.reanimateSignals();
        }
    }
    
    /**
     * Removes every selected item that is a UXPointObject and skips anything else in the
     * selection. The reanimator lock is held across the whole loop, so the batch is not
     * interleaved with other remove or enable calls.
     */
    public void remove(Iterator it) {
        synchronized (mReanimator) {
            while (it.hasNext()) {
                Object sel = it.next();
                if (sel instanceof UXPointObject) {
                    remove((UXPointObject)sel);
                }
            }
        }
    }
    
    /**
     * Dispatches on the concrete point type. A UXLocation removes its whole parent breakpoint, not
     * just that one location; any other type is ignored.
     */
    void remove(UXPointObject point) {
        if (point instanceof UXBreakpoint) {
            remove((UXBreakpoint)point);
        } else if (point instanceof UXWatchpoint) {
            remove((UXWatchpoint)point);
        } else if (point instanceof UXLocation) {
            remove((UXLocation)point);
        } else if (point instanceof UXTracepoint) {
            remove((UXTracepoint)point);
        }
    }
    
    private void remove(UXLocation point) {
        remove(point.getUXBreakpoint());
    }
    
    /**
     * Tracepoints do not take the reanimator lock and are handed straight to the tracepoint state.
     */
    private void remove(UXTracepoint tracepoint) {
        mTracePointState.removeTracepoint(tracepoint);
    }
    
    /**
     * Read-only breakpoints are never removed. A breakpoint with an engine counterpart is removed
     * through the engine, and the model is not touched here; the BreakpointRemovedEvent handler is
     * what removes it from the model. A breakpoint with no engine counterpart is removed from the
     * model directly. Offline, the engine branch does nothing because NoConnection is swallowed.
     */
    private void remove(UXBreakpoint uxBreakpoint) {
        synchronized (mReanimator) {
            if (uxBreakpoint.isReadOnly()) {
                return; // cannot remove this breakpoint
            }
            Breakpoint bp = uxBreakpoint.getEngineBreakpoint();
            if (bp != null) {
                try {
                    commands().removeBreakpoint(bp);
                } catch (NoConnection ignore) {}
            } else {
                mBreakpointModel.removeUXBreakpoint(mController, uxBreakpoint);
            }
        }
    }
    
    /**
     * Same split between engine and model as for breakpoints, but watchpoints have no read-only
     * check.
     */
    private void remove(UXWatchpoint uxWatchpoint) {
        synchronized (mReanimator) {
            Watchpoint wp = uxWatchpoint.getEngineWatchpoint();
            if (wp != null) {
                try {
                    commands().removeWatchpoint(wp);
                } catch (NoConnection ignore) {}
            } else {
                mWatchpointModel.removeUXWatchpoint(mController, uxWatchpoint);
            }
        }
    }
    
    /**
     * Removes every breakpoint, watchpoint and tracepoint of this connection through the per-item
     * paths, so read-only breakpoints survive. The nested remove(Iterator) calls take the same
     * monitor again, which Java allows because intrinsic locks are reentrant.
     */
    public void removeAll() {
        synchronized (mReanimator) {
            remove(mBreakpointModel.listUXBreakpoints(mController).iterator());
            remove(mWatchpointModel.listUXWatchpoints(mController).iterator());
            remove(mTracepointModel.listUXTracepoints(mController).iterator());
        }
    }   
    
    /**
     * Disables all three kinds of point. Each enable(Iterator, ...) call fires its own breakpoint
     * change event, so listeners receive three notifications.
     */
    public void disableAll() {
        enable(mBreakpointModel.listUXBreakpoints(mController).iterator(), false);
        enable(mWatchpointModel.listUXWatchpoints(mController).iterator(), false);
        enable(mTracepointModel.listUXTracepoints(mController).iterator(), false);
    }
    
    /**
     * Enables/disables a breakpoint
     * @param it iterator over objects to disable
     * @param enable whether to enable or disable
     */
    public void enable(Iterator it, boolean enable) {
        // Non-point objects in the selection are skipped. The whole batch runs under one hold of
        // the reanimator lock.
        synchronized (mReanimator) {
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof UXPointObject) {                 
                    enable((UXPointObject)obj, enable);
                }
            }
        }
        // Fired once after the loop and outside the lock, even when the iterator yielded nothing.
        mBreakpointModel.fireBreakpointChangeEvent(mController);
    }
    
    /**
     * Dispatches on the concrete point type. Unlike remove, a UXLocation changes only that
     * location and not its parent breakpoint.
     */
    void enable(UXPointObject point, boolean enable) {
        if (point instanceof UXBreakpoint) {
            enable((UXBreakpoint)point, enable);
        } else if (point instanceof UXLocation) {
            enable((UXLocation)point, enable);
        } else if (point instanceof UXWatchpoint) {
            enable((UXWatchpoint)point, enable);
        } else if (point instanceof UXTracepoint) {
            enable((UXTracepoint)point, enable);
        }
    }

    private void enable(UXTracepoint point, boolean enable) {
        mTracePointState.enableTracepoint(point, enable);
    }

    /**
     * With an engine breakpoint, the change is sent with a null location, unlike the per-location
     * variant, which passes its own location. Without an engine breakpoint, the flag is set on the
     * UI object and the breakpoint is stored again in the model.
     */
    private void enable(UXBreakpoint uxBreakpoint, boolean enable) {
        synchronized (mReanimator) {        
            Breakpoint bp = uxBreakpoint.getEngineBreakpoint();
            if (bp != null) {
                try {
                    if (enable) {
                        commands().enableBreakpoint(bp, null);
                    } else {
                        commands().disableBreakpoint(bp, null);
                    }
                } catch (NoConnection ignore) {}
            } else {
                uxBreakpoint.setEnabled(enable);
                mBreakpointModel.setBreakpoint(mController, uxBreakpoint);
            }
        }
    }
    
    private void enable(UXWatchpoint uxWatchpoint, boolean enable) {
        synchronized (mReanimator) {        
            Watchpoint wp = uxWatchpoint.getEngineWatchpoint();
            
            if (wp != null) {
                try {
                    // Watchpoints use one engine call that takes the flag, instead of separate
                    // enable and disable calls.
                    commands().enableWatchpoint(wp, enable);
                } catch (NoConnection ignore) {}
            } else {
                uxWatchpoint.setEnabled(enable);
                mWatchpointModel.setWatchpoint(mController, uxWatchpoint);
            }
        }
    }
    
    /**
     * Goes to the engine only when both the parent's engine breakpoint and this location's engine
     * location exist. Otherwise the flag is set on the location and its parent breakpoint is
     * written back to the model, which is where the model receives locations.
     */
    private void enable(UXLocation uxLocation, boolean enable) {
        synchronized (mReanimator) {        
            Breakpoint engineBreakpoint = uxLocation.getUXBreakpoint().getEngineBreakpoint();
            BreakpointLocation loc = uxLocation.getLocation();
            
            if (engineBreakpoint != null && loc != null) {                  
                try {
                    if (enable) {
                        commands().enableBreakpoint(engineBreakpoint, loc);
                    } else {
                        commands().disableBreakpoint(engineBreakpoint, loc);
                    }
                } catch (NoConnection ignore) {}
            } else {
                uxLocation.setEnabled(enable);
                mBreakpointModel.setBreakpoint(mController, uxLocation.getUXBreakpoint());
            }
        }
    }
    
    /**
     * Saves breakpoint state.
     * 
     */
    public static void saveState(ConnectionController controller) {
        // The connection must be non-null: getController returns null for null, and the next line
        // calls a method on the result. This also creates a controller if the connection had none
        // yet.
        BreakpointController breakpointController = getController(controller);
        breakpointController.saveState();
    }
    
    private void saveState() {
        mBreakpointModel.saveState(mController);
    }

    /**
     * Applies an engine-added breakpoint to the model, but only for this connection and only while
     * the reanimator is not running. The true flag, against false in the change handler, is what
     * separates an addition from a change in the model call.
     */
    @Override
    public void observeEvent(ConnectionController controller, BreakpointAddedEvent event) { 
        if (controller == mController && !mReanimator.isReanimating()) {
            mBreakpointModel.setBreakpoint(controller, event.getBreakpoint(), true);
        }
    }
    
    /**
     * Breakpoint change and removal events are applied even while the reanimator runs; only the
     * add handler checks the reanimating flag.
     */
    @Override
    public void observeEvent(ConnectionController controller, BreakpointChangedEvent event) {
        if (controller == mController) {
            mBreakpointModel.setBreakpoint(controller, event.getBreakpoint(), false);
        }
    }
    
    @Override
    public void observeEvent(ConnectionController controller, BreakpointRemovedEvent event) {
        if (controller == mController) {
            mBreakpointModel.removeBreakpoint(controller, event.getBreakpoint());
        }
    }
    
    /**
     * All three watchpoint handlers, including change and removal, ignore events while the
     * reanimator is running.
     */
    @Override
    public void observeEvent(ConnectionController controller, WatchpointAddedEvent event) {
        if (controller == mController && !mReanimator.isReanimating()) {
            mWatchpointModel.setWatchpoint(controller, event.getWatchpoint(), true);
        }
    }
    
    @Override
    public void observeEvent(ConnectionController controller, WatchpointChangedEvent event) {
        if (controller == mController && !mReanimator.isReanimating()) {
            mWatchpointModel.setWatchpoint(controller, event.getWatchpoint(), false);
        }
    }
    
    @Override
    public void observeEvent(ConnectionController controller, WatchpointRemovedEvent event) {
        if (controller == mController && !mReanimator.isReanimating()) {
            mWatchpointModel.removeWatchpoint(controller, event.getWatchpoint());
        }
    }
    
    /**
     * Update events need no model work in this controller.
     */
    @Override
    public void observeEvent(ConnectionController controller, UpdateEvent event) { }
    
    /**
     * Skipping all breakpoints means turning the engine's global breakpoint switch off, hence the
     * negation. Any exception, including NoConnection, is logged and reported as false instead of
     * being thrown.
     */
    public boolean skipAllBreakpoints(boolean skip) {
        try {
            commands().enableGlobalBreakpointsAndWait(!skip);
            return true;
        } catch (Exception exception) {
            DebuggerPlugin.log(exception);
            return false;
        }
    }
    
    /**
     * Only the engine breakpoint is changed; the UI model is not touched here, and without a
     * connection the call does nothing.
     */
    public void setEngineBreakpointIgnoreCount(Breakpoint breakpoint, int times) {
        try {
            commands().ignoreBreakpoint(breakpoint, times);
        } catch (NoConnection ignore) {}
    }
    
    /**
     * Same pattern as the ignore count: engine only, silently skipped when there is no connection.
     */
    public void setEngineBreakpointCondition(Breakpoint ebp, String condition) {
        try {
            commands().setBreakpointCondition(ebp, condition);
        } catch (NoConnection ignore) {}
    }
    
    /**
     * Changes every breakpoint location and watchpoint whose address equals the given one. A
     * breakpoint whose only location matches is switched as a whole; with several locations, only
     * the matching one changes. For example, a breakpoint with locations at A and B, called with A
     * and false, disables just A. One change event is fired at the end.
     */
    public void setEnablementByAddress(IAddress address, boolean enable) {
        Collection<UXBreakpoint> breakpoints = mBreakpointModel.listUXBreakpoints(mController);
        for (UXBreakpoint breakpoint: breakpoints) {
            List<UXLocation> locations = breakpoint.listLocations();
            
            for (UXLocation location: locations) {
                if (location.getAddress() != null && location.getAddress().equals(address)) {
                    if (locations.size() == 1) {
                        // only one location - enable breakpoint itself
                        enable(breakpoint, enable);
                    } else {
                        enable(location, enable);
                    }
                }
            }
        }
        
        Collection<UXWatchpoint> watchpoints = mWatchpointModel.listUXWatchpoints(mController);
        for (UXWatchpoint watchpoint: watchpoints) {
            if (watchpoint.getAddress() != null && watchpoint.getAddress().equals(address)) {
                enable(watchpoint, enable);
            }
        }
        
        mBreakpointModel.fireBreakpointChangeEvent(mController);
    }
    
    /**
     * Blank or null expressions are logged and ignored. Nothing is created unless the dialog is
     * confirmed, and the dialog's chosen type is used. The dialog uses the active workbench
     * window's shell, which Eclipse supplies only on the UI thread, so this method must be called
     * there.
     */
    public void createWatchpoint(String expression, boolean enabled) {
        if (expression == null || expression.trim().isEmpty()) {
            DebuggerPlugin.log("Cannot set a watchpoint on an empty selection");
            return;
        }

        AddWatchpointDialog dialog =
            AddWatchpointDialog.openDialog(
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                                                    expression);
        
        if (dialog.isCancelled()) {
            return;
        }
        
        WatchpointType type = dialog.getWatchpointType();
        
        // The local branch also covers a connected target whose permissions deny memory access, as
        // well as a missing controller. In that case the watchpoint is kept only in the model.
        if (mController != null && mController.getPermissions().canAccessMemory()) {
            try {
                commands().addWatchpoint(expression, type, enabled);
            } catch (NoConnection ignore) {}
        } else {
        	UXWatchpoint watchpoint = new UXWatchpoint(mController, expression, type);
        	watchpoint.setEnabled(enabled);
        	mWatchpointModel.setWatchpoint(mController, watchpoint);
        }
    }       

    /**
     * Same flow as the expression variant, keyed on an address: a confirmed dialog, then an engine
     * creation or a UI-only model entry.
     */
    public void createWatchpoint(IAddress address, boolean enabled) {
        if (address == null) {
            DebuggerPlugin.log("Cannot set a watchpoint on an empty selection");
            return;
        }

        AddWatchpointDialog dialog =
                AddWatchpointDialog.openDialog(
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                                                        address);
        
        if (dialog.isCancelled()) {
            return;
        }
        
        WatchpointType type = dialog.getWatchpointType();

        if (mController != null && mController.getPermissions().canAccessMemory()) {
            try {
                commands().addWatchpoint(address, type, enabled);
            } catch (NoConnection ignore) {}
        } else {
        	UXWatchpoint watchpoint = new UXWatchpoint(mController, address, type);
        	watchpoint.setEnabled(enabled);
        	mWatchpointModel.setWatchpoint(mController, watchpoint);
        }
    }
    
    /**
     * Unlike the other two variants, there is no model-only branch. Without memory access
     * permission, a confirmed dialog results in no watchpoint.
     */
    public void createWatchpoint(IValue variable, boolean enabled) {
        if (variable == null) {
            DebuggerPlugin.log("Cannot set a watchpoint on an empty selection");
            return;
        }
        
        AddWatchpointDialog dialog =
            AddWatchpointDialog.openDialog(
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                                                                    variable);
        
        if (dialog.isCancelled()) {
            return;
        }
        
        WatchpointType type = dialog.getWatchpointType();
        
        if (mController != null && mController.getPermissions().canAccessMemory()) {
            try {
                commands().addWatchpoint(variable, type, enabled);
            } catch (NoConnection ignore) {}
        }        
    }
    
    /**
     * Reports ENGINE_CRITICAL as this listener's priority to the debugger event system.
     */
    @Override
	public IDebuggerEventListener.Priority getPriority() {
		return IDebuggerEventListener.Priority.ENGINE_CRITICAL;
	}
    
    /**
     * Unpacks the transfer object into its value, location and display name, then applies the
     * toggle rules below.
     */
    public void toggleWatchpoint(ValueTransfer value) {
        toggleWatchpoint(value.getValue(), value.getLocation(), value.getName());
    }
    
    /**
     * Creates watchpoint(s) matching the locations for the given node, if any.
     *
     * @param location to place the watchpoint on
     */
    public void toggleWatchpoint(IValue value, Location location, String name) {
        // Toggles a watchpoint for a variable. For register locations, existing watchpoints on the
        // register's location name are removed. If there are none, one is created from the
        // register's address, else the value, else the first non-null address location. For other
        // locations, watchpoints found at any address location are removed. If none existed,
        // creation falls back to the value and then to the first non-null address. The name is
        // used only in log messages.
        if (location == null) {
            DebuggerPlugin.log("Cannot set a watchpoint on an invalid location");
            return;
        }
        
        if (location instanceof RegisterLocation) {
        	IRegister reg = ((RegisterLocation) location).getRegister();
        	if (reg != null) {
                // Synthetic registers don't have a registerLocation.
                String name2 = reg.getName().getCanonicalName();
                String name3 = name2;
                try {
                    name3 = reg.registerLocation();
                } catch (DebugException e) {
                }
                
                // Only a register whose registerLocation differs from its canonical name can be
                // watched. When both come back as the same string, this block is skipped and a
                // failure is logged below.
                if (!name3.equals(name2)) {
                	boolean found = false;
	                // found is set by the first existing watchpoint, so any match makes this call
	                // a pure removal.
	                Collection<UXWatchpoint> existingWatchpoints = mWatchpointModel.listUXWatchpointsFor(mController, name3);
	                
	                for (UXWatchpoint existingWatchpoint : existingWatchpoints) {
	                	found = true;
	                	remove(existingWatchpoint);
	                }
	                
	                if (!found) {
	                	try {
                            // Tries the register's memory address first. A null address or a
                            // DebugException falls through to the value, then to the address
                            // locations.
                            IAddress address = reg.registerAddress();

                        if (address != null) {
                            createWatchpoint(reg.registerAddress(), true);
                            return;
                        }
                        } catch (DebugException ignore) {
                        }
	                	
	                	if (value != null) {
	                		createWatchpoint(value, true);
		                	return;
	                	}
	                	
	                	for (AddressLocation addressLocation : location.getAddressLocations()) {
	                		IAddress address = addressLocation.getAddress();
	                		if (address != null) {
	                			createWatchpoint(address, true);
	                			return;
	                		}
	                	}
	    	                
	    	            DebuggerPlugin.log("Unable to create watchpoint from selected value: " + name);
	                }
                
                    // This return covers every outcome of the block above: removed, created or
                    // logged as failed.
                    return;
                }

                // Reached for a register whose location name equals its canonical name, including
                // the case where registerLocation threw.
                DebuggerPlugin.log("Unable to create a watchpoint on register location: " + name2);
            }
            
            // Register locations never reach the generic creation code below, even when
            // getRegister returned null.
            return;
        } else {
            boolean found = false;
            for (AddressLocation addressLocation : location.getAddressLocations()) {
	            // Every address location is searched before deciding, so watchpoints at several of
	            // them are all removed in one toggle.
	            Collection<UXWatchpoint> existingWatchpoints = mWatchpointModel.listUXWatchpointsFor(mController, addressLocation.getAddress(), 1);
	            
	            for (UXWatchpoint existingWatchpoint : existingWatchpoints) {
	            	found = true;
	            	remove(existingWatchpoint);
	            }
            }
            
            if (found) {
                return;
            }
        }
        
        // Creation prefers the value, which opens the value dialog. Only without a value is the
        // first non-null address location used, and if none exists the failure is logged.
        if (value != null) {
    		createWatchpoint(value, true);
        	return;
    	}
    	
    	for (AddressLocation addressLocation : location.getAddressLocations()) {
    		IAddress address = addressLocation.getAddress();
    		if (address != null) {
    			createWatchpoint(address, true);
    			return;
    		}
    	}
    	    
        DebuggerPlugin.log("Unable to create watchpoint from selected value: " + name);
    }
    
    /**
     * Toggles a watchpoint at the given address.
     *
     */
    public void toggleWatchpoint(IAddress fieldAddress, int rangeInBytes) {
        // If any watchpoint is found for the address and range, all of them are removed and
        // nothing is created. Otherwise the address dialog opens to create one. A single call
        // never does both.
        if (fieldAddress == null) {
            DebuggerPlugin.log("Cannot set a watchpoint on an empty selection");
            return;
        }
        
        Collection<UXWatchpoint> existingWatchpoints = mWatchpointModel.listUXWatchpointsFor(mController, fieldAddress, rangeInBytes);
        if (!existingWatchpoints.isEmpty()) {
            for (UXWatchpoint existingWatchpoint : existingWatchpoints) {
                remove(existingWatchpoint);
            }
            return;
        }
        createWatchpoint(fieldAddress, true);
    }
    
    /**
     * Toggles a watchpoint on the given expression.
     *
     * @param expression
     *            expression to watch.
     */
    public void toggleWatchpoint(String expression) {
        // Same toggle rule as the address variant, matched by expression text; blank or null
        // expressions are logged and ignored.
        if (expression == null || expression.trim().isEmpty()) {
            DebuggerPlugin.log("Cannot set a watchpoint on an empty selection");
            return;
        }
        
        Collection<UXWatchpoint> existingWatchpoints = mWatchpointModel.listUXWatchpointsFor(mController, expression);
        if (!existingWatchpoints.isEmpty()) {
            for (UXWatchpoint existingWatchpoint : existingWatchpoints) {
                remove(existingWatchpoint);
            }
            return;
        }        
                
        createWatchpoint(expression, true);        
    }
    
    /**
     * Removes every Streamline start or stop breakpoint in the collection, leaves NONE breakpoints
     * alone, and returns whether a new one should be created. Creation is vetoed only when a
     * breakpoint of the requested kind was present. For example, asking for a start capture where
     * a stop capture exists removes the stop and still returns true, so the caller adds a start.
     * Asking again removes that start and returns false.
     */
    private boolean toggleStreamlineBreakpointsOff(Collection<UXBreakpoint> breakpoints,
            boolean start) {
        boolean create = true;
        
        // Delete existing breakpoints
        for (UXBreakpoint breakpoint : breakpoints) {
            // Note that we skip breakpoints with no Streamline set,
            // since these are run-of-the-mill breakpoints created 
            // by the Breakpoints view
            switch (breakpoint.getStreamlineCapture()) {
            case START:
                if (start) {
                    // don't create exact match
                    create = false;
                }
                breakpoint.remove();
                break;
            case STOP:
                if (!start) {
                    // don't create exact match
                    create = false;
                }
                
                breakpoint.remove();
                break;
            case NONE:
                break; //Don't touch standard breakpoints
            }
        }

        return create;
    }
    
    /**
     * New Streamline breakpoints are always enabled software breakpoints and are first written to
     * the model. They are pushed to the target through the reanimator only when connected, and
     * both failures there are ignored, so offline they exist in the model alone.
     */
    public void toggleStreamlineBreakpoint(File file, int line, boolean start) {
        Collection<UXBreakpoint> breakpoints =
            mBreakpointModel.listUXBreakpointsFor(mController, file, line);
        
        boolean create = toggleStreamlineBreakpointsOff(breakpoints, start);
        
        //
        // Create a new breakpoint if there was no exact match
        // (which would have just been removed)
        //
        if (create) {
            UXBreakpoint breakpoint = new UXBreakpoint(mController, file, line);
            breakpoint.setEnabled(true);
            breakpoint.setHardwareBreakpoint(false);
            breakpoint.setStreamlineCapture(start ? UXBreakpoint.StreamlineCapture.START
                    : UXBreakpoint.StreamlineCapture.STOP);

            mBreakpointModel.setBreakpoint(mController, breakpoint);

            try {
                if (mController != null && mController.isConnected()) {
                    mReanimator.reanimateSingleBreakpoint(commands(), breakpoint);
                }
            } catch (ExecutionException ignore) {
                
            } catch (NoConnection ignore) {
                
            }
        }
    }
    
    /**
     * Creates a Streamline breakpoint for the given address.
     *
     * @param instructionSet = instruction set
     * @param address to place the breakpoint at
     * @param rangeInBytes range to search for existing Streamline breakpoints
     * @param start true for a Streamline start capture breakpoint, false for a stop capture breakpoint
     */
    public void toggleStreamlineBreakpoint(IInstructionSet instructionSet, IAddress address, int rangeInBytes,
            boolean start) {
        // Same as the file variant, except that existing breakpoints are matched within
        // rangeInBytes of the address and every location of the new breakpoint gets the given
        // instruction set.
        if (address == null) {
            DebuggerPlugin.log("Cannot set a Streamline breakpoint on an empty selection");
            return;
        }
        
        Collection<UXBreakpoint> breakpoints =
                mBreakpointModel.listUXBreakpointsFor(mController, address, rangeInBytes);
            
        boolean create = toggleStreamlineBreakpointsOff(breakpoints, start);
        
        //
        // Create a new breakpoint if there was no exact match
        // (which would have just been removed)
        //
        if (create) {
            UXBreakpoint breakpoint = new UXBreakpoint(mController, address);
            breakpoint.setEnabled(true);
            breakpoint.setHardwareBreakpoint(false);
            breakpoint.setStreamlineCapture(start ? UXBreakpoint.StreamlineCapture.START
                    : UXBreakpoint.StreamlineCapture.STOP);
            for (UXLocation location: breakpoint.listLocations()) {
                location.setInstructionSet(instructionSet);
            }
    
            mBreakpointModel.setBreakpoint(mController, breakpoint);
    
            try {
                if (mController != null && mController.isConnected()) {
                    mReanimator.reanimateSingleBreakpoint(commands(), breakpoint);
                }
            } catch (ExecutionException | NoConnection ignore) {}
        }
    }
    
    /**
     * Uses the CDT declaration's element name as the function and the debug file derived from the
     * declaration as the compilation unit.
     */
    public void toggleBreakpoint(IFunctionDeclaration function, boolean hardware) {
        toggleBreakpoint(function.getElementName(), UXBreakpoint.getDebugFile(function), hardware);
    }
    
    /**
     * Clears what a toggle should remove and returns true when nothing was found, meaning a new
     * breakpoint should be created. Hardware toggles remove only writable hardware breakpoints.
     * Software toggles remove any writable breakpoint of either kind, plus a tracepoint at the
     * function's address. Read-only breakpoints never block creation: a software toggle where only
     * a read-only breakpoint exists returns true, so a second breakpoint is added beside it.
     */
    private boolean toggleBreakpointOff(FunctionRow function, boolean hardware) {
        boolean create = true;

        Collection<UXBreakpoint> breakpoints =
            mBreakpointModel.listUXBreakpointsFor(mController, function.getBreakpointExpression(), null);
        
        if (hardware) {
            // hardware breakpoint - trap and leave others as they are
            for (UXBreakpoint breakpoint : breakpoints) {
                if (breakpoint.isHardwareBreakpoint() && !breakpoint.isReadOnly()) {
                    create = false;                 
                    breakpoint.remove();
                }
            }
        } else {
            // software breakpoint - replace any user defined software breakpoints & any existing tracepoint
            if(mTracePointState.toggleTracepointOff(function.getAddress()) != null) {
                create = false;
            }

            for (UXBreakpoint breakpoint : breakpoints) {
                if (!breakpoint.isReadOnly()) {
                    create = false;                 
                    breakpoint.remove();
                }
            }
        }
        
        return create;
    }

    /**
     * Same hardware and software rules as the other off passes, but this one does not touch
     * tracepoints.
     */
    private boolean toggleBreakpointOff(String function, String compilationUnit, boolean hardware) {
        boolean create = true;

        Collection<UXBreakpoint> breakpoints =
            mBreakpointModel.listUXBreakpointsFor(mController, function, compilationUnit);
        
        if (hardware) {
            // hardware breakpoint - trap and leave others as they are
            for (UXBreakpoint breakpoint : breakpoints) {
                if (breakpoint.isHardwareBreakpoint() && !breakpoint.isReadOnly()) {
                    create = false;                 
                    breakpoint.remove();
                }
            }
        } else {
            // software breakpoint - replace any user defined software breakpoints                 
            for (UXBreakpoint breakpoint : breakpoints) {
                if (!breakpoint.isReadOnly()) {
                    create = false;                 
                    breakpoint.remove();
                }
            }
        }
        
        return create;
    }

    
    /**
     * Toggles a breakpoint on the given function.
     *
     * @param function
     * @param compilationUnit
     * @param hardware if true, creates a hardware breakpoint, else creates a software breakpoint 
     */
    public void toggleBreakpoint(String function, String compilationUnit, boolean hardware) {
        // Creates only when the off pass removed nothing. When connected, the engine toggles with
        // the DATA instruction set. When offline, an enabled UI breakpoint for the function and
        // compilation unit is stored in the model.
        if (toggleBreakpointOff(function, compilationUnit, hardware)) {
            if (mController != null && mController.isConnected()) {
                try {
                    commands().toggleBreakpoint(InstructionSets.DATA, function, compilationUnit, hardware);
                } catch (NoConnection ignore) {}
            } else {
                UXBreakpoint breakpoint = new UXBreakpoint(mController, function, compilationUnit);
                breakpoint.setEnabled(true);
                breakpoint.setHardwareBreakpoint(hardware);
                mBreakpointModel.setBreakpoint(mController, breakpoint);
            }
        }
    }
    
    /**
     * Same rules as the FunctionRow variant, with both tracepoints and breakpoints matched by file
     * and line.
     */
    private boolean toggleBreakpointOff(File file, int line, boolean hardware) {
        boolean create = true;

        Collection<UXBreakpoint> breakpoints =
            mBreakpointModel.listUXBreakpointsFor(mController, file, line);
        
        if (hardware) {
            // hardware breakpoint - trap and leave others as they are
            for (UXBreakpoint breakpoint : breakpoints) {
                if (breakpoint.isHardwareBreakpoint() && !breakpoint.isReadOnly()) {
                    create = false;                 
                    breakpoint.remove();
                }
            }
        } else {
            // software breakpoint - replace any user defined software breakpoints & any existing tracepoint
            if(mTracePointState.toggleTracepointOff(file, line) != null) {
                create = false;
            }

            for (UXBreakpoint breakpoint : breakpoints) {
                if (!breakpoint.isReadOnly()) {
                    create = false;                 
                    breakpoint.remove();
                }
            }
        }
        
        return create;
    }
    
    /**
     * Toggle a breakpoint on the specified line
     * @param file
     * @param line
     */
    public void toggleBreakpoint(File file, int line, boolean hardware) { 
        // The engine path needs the canonical file path. If that fails, the error is logged and
        // nothing is created, even though the off pass has already run.
        if (toggleBreakpointOff(file, line, hardware)) {
            if (mController != null && mController.isConnected()) {
                SourceFileName filename = null;
                try {
                    filename = new SourceFileName(file.getCanonicalPath());
                } catch (IOException exception) {
                    DebuggerPlugin.log(exception);
                    return;
                }
                // The location is built from the canonical path and the line, with column 0.
                SourceLocation location = new SourceLocation(filename, line, 0);
                try {
                    commands().toggleBreakpoint(InstructionSets.DATA, location, hardware);
                } catch (NoConnection ignore) {}
            } else {
                UXBreakpoint breakpoint = new UXBreakpoint(mController, file, line);
                breakpoint.setEnabled(true);
                breakpoint.setHardwareBreakpoint(hardware);
                mBreakpointModel.setBreakpoint(mController, breakpoint);
            }
        }
    }
    
    /**
     * rangeInBytes widens only the breakpoint search; the tracepoint check uses the bare address.
     */
    private boolean toggleBreakpointOff(IAddress address, int rangeInBytes, boolean hardware) {
        boolean create = true;

        Collection<UXBreakpoint> breakpoints =
            mBreakpointModel.listUXBreakpointsFor(mController, address, rangeInBytes);
        
        if (hardware) {
            // hardware breakpoint - trap and leave others as they are
            for (UXBreakpoint breakpoint : breakpoints) {
                if (breakpoint.isHardwareBreakpoint() && !breakpoint.isReadOnly()) {
                    create = false;                 
                    breakpoint.remove();
                }
            }
        } else {
            // software breakpoint - replace any user defined software breakpoints & any existing tracepoint
            if(mTracePointState.toggleTracepointOff(address) != null) {
                create = false;
            }

            for (UXBreakpoint breakpoint : breakpoints) {
                if (!breakpoint.isReadOnly()) {
                    create = false;                 
                    breakpoint.remove();
                }
            }
        }
        
        return create;
    }
    
    /**
     * Sets a breakpoint on a given address.
     *
     * @param instructionSet = instruction set
     * @param address to place the breakpoint at
     */
    public void toggleBreakpoint(IInstructionSet instructionSet, IAddress address, int rangeInBytes, boolean hardware) {
        // Null addresses are logged and ignored. Offline, every location of the new UI breakpoint
        // gets the given instruction set. Connected, that instruction set is passed to the engine
        // instead of DATA.
        if (address == null) {
            DebuggerPlugin.log("Cannot set a watchpoint on an empty selection");
            return;
        }
        
        if (toggleBreakpointOff(address, rangeInBytes, hardware)) {
            if (mController == null || !mController.isConnected()) {
                UXBreakpoint breakpoint = new UXBreakpoint(mController, address);
                breakpoint.setEnabled(true);
                breakpoint.setHardwareBreakpoint(hardware);
                for (UXLocation location: breakpoint.listLocations()) {
                    location.setInstructionSet(instructionSet);
                }
        
                mBreakpointModel.setBreakpoint(mController, breakpoint);
            } else {        
                try {
                    commands().toggleBreakpoint(instructionSet, address, hardware);
                } catch (NoConnection ignore) {}
            }
        }
    }
    
    /** 
     * Toggles breakpoints as specified by the rows. 
     * @param rows a list from the Variables explorer or Functions viewer
     */
    public void toggleBreakpoint(List<Row> rows, boolean hardware) {
        // Function rows are collected by address, so rows sharing an address are toggled once,
        // with the last one kept. Value rows are toggled immediately, before the confirmation and
        // whatever its answer, because the confirmation only concerns the function count. Other
        // row types are ignored.
        HashMap<IAddress, FunctionRow> map = new HashMap<IAddress, FunctionRow>();
        for (Row row : rows) {
            if (row instanceof FunctionRow) {
                FunctionRow functionRow = (FunctionRow) row;
                IAddress address = (((FunctionRow) row).getAddress());
                if (address != null) {
                    map.put(address, functionRow);
                } 
            } 
            else if (row instanceof VTNodeRow) {
                VTNodeRow vtNodeRow = (VTNodeRow) row;
                VTNode node = vtNodeRow.getNode();

                    // from Variables, so toggle against location
                    if (node instanceof ValueNode) {
                        ValueNode vNode = (ValueNode) node;
                        Location location = vNode.getLocation();
                        if (location != null) {
                                toggleBreakpoint(vNode, hardware);
                        }
                    }
            }
        }
        
        // confirmBreakpoints receives the number of distinct function addresses; declining skips
        // all of them.
        if (ConfirmationDialog.confirmBreakpoints(map.size())) {
            for (FunctionRow row : map.values()) {
                toggleBreakpoint(row, hardware);
            }
        }
    }
    
    /**
     * Uses the row's breakpoint expression with no compilation unit, both for the engine toggle
     * and for the offline UI breakpoint.
     */
    private void toggleBreakpoint(FunctionRow function, boolean hardware) {
        if (toggleBreakpointOff(function, hardware)) {
            if (mController != null && mController.isConnected()) {
                try {
                    commands().toggleBreakpoint(
                                        InstructionSets.DATA,
                                            function.getBreakpointExpression(),
                                                null,
                                                    hardware);
                } catch (NoConnection ignore) {}
            } else {
                UXBreakpoint breakpoint = new UXBreakpoint(mController, function.getBreakpointExpression(), null);
                breakpoint.setEnabled(true);
                breakpoint.setHardwareBreakpoint(hardware);
                mBreakpointModel.setBreakpoint(mController, breakpoint);
            }
        }
    }
    
    /**
     * Toggles a breakpoint at the location of the given value.
     *
     * @param vNode the value node
     */
    private void toggleBreakpoint(ValueNode vNode, boolean hardware) {
        // Toggles a breakpoint at a value's address. Null nodes, null locations and register
        // locations are logged and refused. Matches are gathered within one byte of each address
        // location. A software request with any match removes them all and stops. A hardware
        // request never removes here and always goes on to create. Creation uses only the first
        // address location with a non-null address.
        if (vNode == null) {
            DebuggerPlugin.log("Cannot set a breakpoint on an empty selection");
            return;
        }
        
        Location location = vNode.getLocation();
        
        if (location == null) {
            DebuggerPlugin.log("Cannot set a breakpoint on an invalid selection");
            return;
        }
        
        if (location instanceof RegisterLocation) {
            DebuggerPlugin.log("Cannot set a breakpoint on a register");
            return;
        }
        
        // Deleting any matching breakpoint
        boolean delete = false;
        
        HashSet<UXBreakpoint> breakpoints = new HashSet<UXBreakpoint>();
        for (AddressLocation addressLocation : location.getAddressLocations()) {
            Collection<UXBreakpoint> existingBreakpoints =
                    mBreakpointModel.listUXBreakpointsFor(mController, addressLocation.getAddress(), 1);

            for (UXBreakpoint existingBreakpoint : existingBreakpoints) {
                // Software requests keep every match; hardware requests keep only hardware
                // breakpoints.
                if (hardware && hardware != existingBreakpoint.isHardwareBreakpoint()) {
                    // We are creating a hardware breakpoint, and
                    // this is not a hardware breakpoint
                    continue;
                }
                breakpoints.add(existingBreakpoint);
            }
        }

        // Set delete flag only if we are creating a software breakpoint and
        // there are existing breakpoint(s).
        // A hardware breakpoint is always created.
        if (hardware) {
            delete = false;
        } else {
            delete = !breakpoints.isEmpty();
        }
        
        if (delete) {
            for (UXBreakpoint breakpoint : breakpoints) {
                remove(breakpoint);
            }
            
            return;
        }

        for (AddressLocation addressLocation : location.getAddressLocations()) {
            IAddress address = addressLocation.getAddress();
            
            if (address != null) {
                if (mController != null && mController.isConnected()) {
                    try {
                        commands().toggleBreakpoint(InstructionSets.DATA, address, hardware);
                    } catch (NoConnection ignore) {}
                } else {
                    UXBreakpoint breakpoint = new UXBreakpoint(mController, address);
                    breakpoint.setEnabled(true);
                    breakpoint.setHardwareBreakpoint(hardware);
                    mBreakpointModel.setBreakpoint(mController, breakpoint);
                }
                
                return;
            }
        }
                    
        DebuggerPlugin.log("Unable to create breakpoint from selected value: " + vNode.getName());
    }

    /**
     * Sets the engine properties from the UI properties
     * @param commands the commands to use
     * @param uxb the UI breakpoint
     */
    public void setProperties(Commands commands, UXBreakpoint uxb) {
        // Copies UI settings onto the engine breakpoint's property object and sends them in one
        // setBreakpointProperties call; without an engine breakpoint nothing is sent. A null
        // condition becomes an empty string, no action file clears the script and its arguments,
        // and verbose maps to not silenced. Thread ids with no matching thread are dropped, so an
        // empty list is sent when threads are disabled or none resolve.
        Breakpoint ebp = uxb.getEngineBreakpoint();
        if (mController != null && ebp != null) {           
            BreakpointProperties props = ebp.getProperties();           
            String condition = uxb.getCondition();              
            props.setCondition(condition == null ? "" : condition); //$NON-NLS-1$
            props.setInitialIgnoreCount(uxb.getIgnoreCountStart());
            File actionFile = uxb.getActionFile();
            if (actionFile != null) {
                // The script arguments come from the loaded script list's entry for this file,
                // while the engine receives the file's absolute path.
                ScriptLink script = ScriptLink.getScriptFile(ScriptLink.loadScripts(), actionFile);
                String file = actionFile.getAbsolutePath();
                String parameters = script.getParameters();
                props.setScript(file);
                props.setScriptArgs(parameters);
            } else {
                props.setScript(""); //$NON-NLS-1$
                props.setScriptArgs(""); //$NON-NLS-1$
            }
            props.setSilenced(!uxb.isVerbose());
            List<IExecutionContext> contexts = new ArrayList<IExecutionContext>();
            if (uxb.areThreadsEnabled()) {
                long[] ids = uxb.getStopThreadIDs().toNativeArray();
                for (long id : ids) {
                    UXThread thread = mController.getThreadModel().findContextById(id);
                    if (thread != null) {
                        contexts.add(thread.getExecutionContext());
                    }
                }
            }
            props.setStopOnThreads(contexts);
            props.setVMID(uxb.getVMID());
            commands.setBreakpointProperties(ebp, props);
        }
    }
    
    /**
     * Only the VMID is copied to watchpoints. Nothing is sent when commands is null or no engine
     * watchpoint exists.
     */
    public void setProperties(Commands commands, UXWatchpoint uxw) {
        Watchpoint ewp = uxw.getEngineWatchpoint();
        if (commands != null && ewp != null) {
        	WatchpointProperties props = ewp.getProperties();
        	props.setVMID(uxw.getVMID());
            commands.setWatchpointProperties(ewp, props);
        }
    }
    
    /**
     * @param file
     * @param line
     * @return <code>true</code> if a breakpoint on the line in the given file can be resolved.
     */
    public boolean canResolveBreakpoint(File file, int line) {
        // The first breakpoint returned for the line decides the answer; an empty result gives
        // false.
        Collection<UXBreakpoint> breakpoints =
            mBreakpointModel.listUXBreakpointsFor(mController, file, line);
        
        for (UXBreakpoint breakpoint : breakpoints) {
            return canResolve(breakpoint);
        }
        
        return false;
    }

    /**
     * @param obj
     * @return <code>true</code> if the specified {@link UXPointObject} has a pending calculation
     */
    boolean canResolve(UXPointObject obj) {
        // True when the point can still be sent to the target. That holds for a breakpoint with no
        // engine counterpart or a pending one, a watchpoint with no engine counterpart, or a
        // location whose parent breakpoint qualifies. Any other type returns false.
        if (obj instanceof UXBreakpoint) {
            UXBreakpoint breakpoint = (UXBreakpoint)obj;
            Breakpoint bp = breakpoint.getEngineBreakpoint();
            if (bp != null) {
                if (bp.getProperties().isPending()) {
                    return true;
                } else {
                    // breakpoint cannot be resolved (i.e. has a target already)
                    return false;
                }
            } else {
                return true;
            }
        } else if (obj instanceof UXWatchpoint) {
            UXWatchpoint watchpoint = (UXWatchpoint)obj;
            if (watchpoint.getEngineWatchpoint() == null) {
                return true;
            } else {
                // breakpoint cannot be resolved (i.e. has a target already)
                return false;
            }
        } else if (obj instanceof UXLocation) {
            return canResolve(((UXLocation) obj).getUXBreakpoint());
        }
        return false;
    }
    
    public boolean canSetWatchpoints() {
        try {
            // Reads the BREAK_CAP_HW_DADDR capability of the target. A missing node, a null value
            // and CapabilityNotFoundException all count as unsupported.
            ICapabilityNode<Boolean> node = 
                mController.getTargetCapabilityModel().getCapability(ConnectionCapabilities.BREAK_CAP_HW_DADDR);
            if (node == null) {
                return false;
            } 
            Boolean value = node.getValue();
            if (value == null) {
                return false;
            }
            return value;
        } catch (CapabilityNotFoundException e) {
            // do nothing
        }
        return false;
    }
    
    public boolean canSetHardwareBreakpoints() {
        try {
            // Same lookup as canSetWatchpoints, using BREAK_CAP_HW_EXEC.
            ICapabilityNode<Boolean> node =
                mController.getTargetCapabilityModel().getCapability(ConnectionCapabilities.BREAK_CAP_HW_EXEC);
            if (node == null) {
                return false;
            } 
            Boolean value = node.getValue();
            if (value == null) {
                return false;
            }
            return value;
        } catch (CapabilityNotFoundException e) {
            // do nothing
        }
        return false;
    }
    
    public boolean canSetSoftwareBreakpoints() {
        // Always true, so canToggleBreakpoint depends only on the symbol having an address.
        return true;
    }
    
    public boolean canSetStreamlineBreakpoints() {
        return StreamlineController.canSetStreamlineBreakpoints(mController);
    }
    
    /**
     * A location resolves its parent breakpoint. Tracepoints and other types are ignored.
     */
    void resolve(UXPointObject point) {
        if (point instanceof UXBreakpoint) {
            resolve((UXBreakpoint)point);
        } else if (point instanceof UXWatchpoint) {
            resolve((UXWatchpoint)point);
        } else if (point instanceof UXLocation) {
            resolve(((UXLocation)point).getUXBreakpoint());
        }
    }

    /**
     * A pending engine breakpoint is asked to resolve, and one with no engine counterpart is
     * re-created through the reanimator. An engine breakpoint that is not pending is left alone.
     * NoConnection is logged; ExecutionException is dropped.
     */
    private void resolve(UXBreakpoint breakpoint) {
        try {   
            Breakpoint bp = breakpoint.getEngineBreakpoint();
            if (bp != null && bp.getProperties().isPending()) {
                commands().resolveBreakpoint(bp);
            } else if (bp == null) {
                mReanimator.reanimateSingleBreakpoint(commands(), breakpoint);
            }
        } catch (NoConnection exception) {
            DebuggerPlugin.log(exception);
        } catch (ExecutionException e) {
        }
    }
    
    /**
     * Watchpoints are only re-created when they lack an engine counterpart; there is no pending
     * state to resolve.
     */
    private void resolve(UXWatchpoint watchpoint) {
        try {   
            Watchpoint wp = watchpoint.getEngineWatchpoint();
            if (wp == null) {
                mReanimator.reanimateWatchpoint(commands(), watchpoint);
            }
        } catch (NoConnection exception) {
            DebuggerPlugin.log(exception);
        } catch (ExecutionException e) {
        }
    }
    
    /**
     * Returns a list of matching breakpoints & tracepoints for the given address.
     *
     * @param address
     * @return list of matching breakpoints & tracepoints
     */
    public Collection<UXPointObject> findByAddress(IAddress address) {
        // A one-byte range runs the search loop once, at offset 0, so it checks the exact address.
        return findByAddress(address, 1);
    }
    
    /**
     * Returns a list of matching breakpoints & tracepoints for the given address.
     *
     * @param address
     * @param byteRange
     * @return list of matching breakpoints & tracepoints
     */
    public Collection<UXPointObject> findByAddress(IAddress address, int byteRange) {
        // Checks each offset from 0 to byteRange - 1 and collects breakpoint locations, not whole
        // breakpoints, and watchpoints whose address equals address plus that offset. Tracepoint
        // matches come from the tracepoint state. The HashSet keeps each point once. A zero or
        // negative range skips the loop and returns an empty set.
        Collection<UXPointObject> retval = new HashSet<UXPointObject>();

        Collection<UXBreakpoint> uxBreakpoints = mBreakpointModel.listUXBreakpoints(mController);
        for (int i = 0; i < byteRange; i++) {
            IAddress searchAddress = address.addOffset(i);
            for (UXBreakpoint breakpoint : uxBreakpoints) {
                for (UXLocation location: breakpoint.listLocations()) {
                    if (location.getAddress() != null && location.getAddress().equals(searchAddress)) {
                        retval.add(location);
                    }
                }
            }
            
            Collection<UXWatchpoint> uxWatchpoints = mWatchpointModel.listUXWatchpoints(mController);
            for (UXWatchpoint watchpoint : uxWatchpoints) {
                if (watchpoint.getAddress() != null && watchpoint.getAddress().equals(searchAddress)) {
                    retval.add(watchpoint);
                }
            }
            
            retval.addAll(mTracePointState.findByAddress(address, byteRange));
        }
        return retval;
    }    
    
    /**
     * Requires the watchpoint capability first. A register value can be watched only when its
     * registerLocation differs from its canonical name, and that answer is final even if address
     * locations exist. For any other value, one address location with a non-null address is
     * enough.
     */
    public boolean canSetWatchpoint(VTNode node) {
        if (!canSetWatchpoints()) {
            return false;
        }
        
        BaseValue value = node.getValue();
        
        if (value != null) {
            Location location = value.getLocation();
            if (location != null) {
                if (location instanceof RegisterLocation) {
                    IRegister reg = ((RegisterLocation) location).getRegister();
                    if (reg != null) {
                        // Synthetic registers don't have a registerLocation.
                        String name = reg.getName().getCanonicalName();
                        String name2 = name;
                        try {
                            name2 = reg.registerLocation();
                        } catch (DebugException e) {
                        }
                        
                        return !name2.equals(name);
                    }
                }
                      
                // Note, returns true if any address location has an address
                for (AddressLocation loc : location.getAddressLocations()) {
                    IAddress address = loc.getAddress();
                    
                    if (address != null) {
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    /**
     * Since software breakpoints are always allowed, this reduces to whether the symbol has an
     * address.
     */
    public boolean canToggleBreakpoint(FunctionRow symbol) {
        if (!canSetSoftwareBreakpoints()) {
            return false;
        }
        
        IAddress address = symbol.getAddress();
        
        if (address != null) {
            return true;
        }

        return false;
    }
    
    /**
     * Requires the hardware capability and a symbol address.
     */
    public boolean canToggleHardwareBreakpoint(FunctionRow symbol) {
        if (!canSetHardwareBreakpoints()) {
            return false;
        }
        
        IAddress address = symbol.getAddress();

        if (address != null) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Needs only a controller; target capabilities are not consulted.
     */
    public boolean canSetTracePoints() {
        if (mController != null) {
            return true;
        }

        return false;
    }
    
    /**
     * Set the type of the given watchpoint.
     * 
     * @param watchpoint
     *            to set
     * @param type
     *            of the watchpoint
     */
    public void setWatchpointType(final UXWatchpoint watchpoint, final WatchpointType type) {
        // Runs off the calling thread. It sets the type on the watchpoint, saves watchpoint state,
        // then asks the reanimator to recreate the watchpoint on the target if it has an engine
        // component. A NoConnection there is ignored, and the change event fires at the end either
        // way.
        Task.callOnAnotherThread(new Runnable() {
            @Override
            public void run() {
                watchpoint.setWatchpointType(type);
                mWatchpointModel.saveState(mController);

                if (watchpoint.hasEngineComponent()) {
                    try {
                        Commands commands = commands();
                        mReanimator.recreateWatchpoint(commands, watchpoint);
                    } catch (NoConnection exception) {
                    }
                }
                mWatchpointModel.fireWatchpointChangeEvent(mController);
            }
        });
    }
    
    /**
     * Only function rows with an address are used. Each is toggled on its own with the given type,
     * with no confirmation, unlike toggleBreakpoint(List, boolean).
     */
    public void toggleTracepoint(List<Row> rows, UXPointObject.Type type){
            for (Row row : rows) {
                    if (row instanceof FunctionRow) {
                            FunctionRow functionRow = (FunctionRow) row;
                            IAddress address = functionRow.getAddress();
                            if (address != null) {
                                toggleTracePoint(address, type);
                            } 
                    }
            }
    }
      
    public void toggleTracePoint(File file, int line, UXPointObject.Type type) {
        // Tracepoint toggling is handed entirely to the connection's tracepoint state.
        mTracePointState.toggleTracepoint(file, line, type);
    }
    
    public void toggleTracePoint(IAddress address, UXPointObject.Type type) {
        mTracePointState.toggleTracepoint(address, type);
    }
    
    /**
     * Static listener created once in the class initializer. It subscribes to each newly created
     * connection's state and tells the three models when a connection closes. On disposal it stops
     * listening, tells the models the connection is gone, and unmaps and disposes that
     * connection's controller.
     */
    final static class ConnectionListener implements IConnectionListener, IControllerStateChangeListener {
        @Override
        public void currentConnectionChanged(ConnectionController previous, ConnectionController next) {}

        @Override
        public void connectionDisposed(ConnectionController controller) {
            // Removes the state listener added in connectionCreated before the models are told
            // about the removal.
            controller.getState().removeControllerStateChangeListener(this);
            
            ConnectionManager manager = ConnectionManager.getInstance();
            manager.getBreakpointModel().connectionRemoved(controller);
            manager.getWatchpointModel().connectionRemoved(controller);
            manager.getTracepointModel().connectionRemoved(controller);
            
            // Removal and dispose happen under the map lock, so getController cannot hand out this
            // controller while it is being disposed.
            synchronized (controllerMap) {
                BreakpointController bpc = controllerMap.remove(controller);
                if (bpc != null) {
                    bpc.dispose();
                }
            }
        }

        @Override
        public void connectionCreated(ConnectionController controller) {
            // Subscribes to the connection's state so that controllerStateChanged is told when it
            // closes.
            controller.getState().addControllerStateChangeListener(this);
        }

        @Override
        public void controllerStateChanged(ControllerState state) {                     
            // A close only notifies the models; the controller stays in the map until the
            // connection is disposed.
            if (state.isClosed()) {
                ConnectionManager manager = ConnectionManager.getInstance();
                
                manager.getBreakpointModel().connectionClosed(state.getController());
                manager.getWatchpointModel().connectionClosed(state.getController());
                manager.getTracepointModel().connectionClosed(state.getController());
            }
        }

        @Override
        public void connectionModified(ConnectionController controller) {}
    }
}
