/*
 * Pushes the breakpoints and watchpoints held in the shared ConnectionManager models onto the
 * debug engine of one connection, as an Eclipse background job. run hands off to
 * internalReanimateBreakpoints, which walks every modelled breakpoint and then every watchpoint.
 * It creates an engine object only for entries that have none, then asks both models to refresh
 * from the engine. The volatile flags are shared with callers: mIsReanimating is reported by
 * isReanimating while engine objects are being created, mDirty is cleared after each run, and
 * mRunOnce changes the arguments given to commands once a run has finished. A failure on one point
 * is recorded on that point, and resolution failures are not rethrown.
 */
package com.belbelio.debugger.views.breakpoints;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.breakpoints.BreakpointResolutionException;
import com.belbelio.debug.core.interfaces.breakpoints.IUserBreakpointLocation;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debug.service.Signal;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debug.service.breakpoints.BreakpointLocation;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debug.service.breakpoints.WatchpointProperties;
import com.belbelio.debug.service.breakpoints.WatchpointType;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.control.ControllerState;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Re-initialise breakpoints.
 *
 */
public class BreakpointReanimator extends Job {

	/**
	 * Null when built with the no-argument constructor, in which case run only clears the dirty
	 * flag.
	 */
	private ConnectionController mConnectionController;
	volatile boolean mIsReanimating = false;
	/**
	 * Within this class only false is ever written here; true must come from callers through
	 * setDirty.
	 */
	volatile boolean mDirty = false;
	/**
	 * False until the first run reaches its finally block, so only the very first run asks for
	 * commands(true, false) and every later one for commands(false, false).
	 */
	volatile boolean mRunOnce = false;
	
	public BreakpointReanimator () {
		super("Updating Breakpoints");
		// SHORT priority, and neither a system job nor a user job, so Eclipse lists it in progress
		// reporting without raising a progress dialog.
		setPriority(Job.SHORT);
		setSystem(false);
		setUser(false);
	}

	public BreakpointReanimator(ConnectionController conn) {
		super("Updating Breakpoints");
		mConnectionController = conn;

		setPriority(Job.SHORT);
		setSystem(false);
		setUser(false);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus run(IProgressMonitor monitor) {

		if(mConnectionController != null){
			return internalReanimateBreakpoints(monitor);
		} else {
			setDirty(false);
			return Status.OK_STATUS;
		}
	}

	public boolean isDirty(){
		return mDirty;
	}

	public void setDirty(boolean dirty){
		mDirty = dirty;
	}

	/**
	 * Synchronized on this job, so two runs, or a run and reanimateSingleBreakpoint, never
	 * interleave their engine calls.
	 */
	private synchronized IStatus internalReanimateBreakpoints(IProgressMonitor monitor){ 

		Commands commands = null;
		if(mRunOnce){
			commands = mConnectionController.commands(false, false);
		} else{
			commands = mConnectionController.commands(true, false);
		}
		final ControllerState state = mConnectionController.getState();
		// Returning here happens before the try, so the finally is skipped: mRunOnce, the dirty
		// flag and the models are left untouched.
		if(!state.getPermissions().canReanimateBreakpoints()){
			return Status.OK_STATUS;
		}

		try {
			mIsReanimating = true;

			final BreakpointModel breakpointModel = ConnectionManager.getInstance().getBreakpointModel();
			final Collection<UXBreakpoint> modelBreakpoints = breakpointModel.listUXBreakpoints(mConnectionController);

			WatchpointModel watchpointModel = ConnectionManager.getInstance().getWatchpointModel();
			Collection<UXWatchpoint> modelWatchpoints = watchpointModel.listUXWatchpoints(mConnectionController);

			// One unit of work per point, for example 3 breakpoints and 2 watchpoints give 5
			// units, each ticked after its point is handled.
			monitor.beginTask("Updating Breakpoints", modelBreakpoints.size()+modelWatchpoints.size());

			monitor.subTask("Updating Breakpoints");
			for(UXBreakpoint bp : modelBreakpoints){
				// Cancellation is checked before each point; returning CANCEL_STATUS still runs
				// the finally, so the models are revalidated and the flags reset.
				if(monitor.isCanceled()){
					return Status.CANCEL_STATUS;
				}
				// A rethrown ExecutionException ends both loops, is swallowed by the catch below,
				// and the run still returns OK_STATUS.
				reanimateBreakpoint(commands, bp);
				monitor.worked(1);
			}

			monitor.subTask("Updating Watchpoints");
			for (UXWatchpoint wp : modelWatchpoints){
				if(monitor.isCanceled()){
					return Status.CANCEL_STATUS;
				}
				reanimateWatchpoint(commands, wp);
				monitor.worked(1);
			}
		} catch (ExecutionException e) {
		} finally {
			// Set in finally, so even a cancelled or failed first run switches later runs to the
			// other commands variant.
			mRunOnce = true;
			monitor.done();
			// The models refresh from the engine while isReanimating still reports true; the flag
			// is cleared only afterwards.
			revalidateAllBreakpoints();
			mIsReanimating=false;
			setDirty(false);
		}

		return Status.OK_STATUS;
	}

	/**
	 * Fetches the engine's signal list and, for each modelled signal, finds the engine signal with
	 * the same id and calls handleSignal only if print or stop differ. For example, engine
	 * stop=true, print=false against model stop=true, print=true sends handleSignal(id, true,
	 * true). Modelled signals missing on the engine are skipped, and the inner break stops at the
	 * first id match.
	 */
	public void reanimateSignals(){

		try {
			final Commands commands = mConnectionController.commands(false, false);
			final BreakpointModel breakpointModel = ConnectionManager.getInstance().getBreakpointModel();

			List<Signal> signals = commands.listSignalsAndWait();
			List<BreakpointModel.UXSignal> uxSignals = breakpointModel.getSignals();

			for (BreakpointModel.UXSignal u : uxSignals) {
				for (Signal s : signals){
					if(s.getId().equals(u.getId())){
						if (s.getPrint() != u.getPrint() || s.getStop() != u.getStop())
						{
							commands.handleSignal(s.getId(), u.getStop(), u.getPrint());
						}
						break;
					}
				}
			}
		} catch (InterruptedException e) {

		} catch (ExecutionException e) {
			DebuggerPlugin.log(e);
		}
	}

	//revalidate all the breakpoints, this ensures that if they have changed or disappeared
	//the model is up-to-date
	private void revalidateAllBreakpoints(){
		ConnectionManager.getInstance().getWatchpointModel().updateFromEngine(mConnectionController);
		ConnectionManager.getInstance().getBreakpointModel().updateFromEngine(mConnectionController);
	}

	/**
	 * Reanimates one breakpoint outside a run. As in a run, the engine's added event is not
	 * mirrored as a second breakpoint while this one is assigned its engine breakpoint.
	 */
	public synchronized void reanimateSingleBreakpoint(Commands commands, UXBreakpoint uxBreakpoint) throws ExecutionException {
		// Reset in finally, so an exception from reanimateBreakpoint cannot leave the flag stuck
		// at true.
		mIsReanimating = true;
		try {
			reanimateBreakpoint(commands, uxBreakpoint);
		} finally {
			mIsReanimating = false;
		}
	}

	/**
	 * Does nothing when the breakpoint already has an engine breakpoint. Otherwise it builds one
	 * engine breakpoint from the first location only, enabled if any location is enabled.
	 * Resolution failures are recorded on the breakpoint and swallowed, other execution failures
	 * are recorded, logged and rethrown, and an interruption is only logged.
	 */
	public void reanimateBreakpoint(Commands commands, UXBreakpoint uxBreakpoint) throws ExecutionException {
		try {
			//skip Streamline capture breakpoints if the target can't set them
			switch(uxBreakpoint.getStreamlineCapture()){
				case START:
				case STOP:
				{
					if(!BreakpointController.getController(mConnectionController).canSetStreamlineBreakpoints()){
						return;
					}
				}
				break;
			}

			final BreakpointModel breakpointModel = ConnectionManager.getInstance().getBreakpointModel();
			final Breakpoint engineBreakpoint = uxBreakpoint.getEngineBreakpoint();

			// the breakpoint isn't on the engine, so transfer data onto the engine
			if(engineBreakpoint == null){
				boolean isEnabled = false;
				Breakpoint bp = null;
				//define enabled state as the OR ed together state of all locations
				final List<UXLocation> uxLocations = uxBreakpoint.listLocations();

				for(UXLocation u : uxLocations){
					if(u.isEnabled()){
						isEnabled=true;
					}
				}

				// With no locations, no engine call is made: bp stays null, nothing is assigned
				// and no error is recorded.
				if(uxLocations.size() >= 1){
					UXLocation u = uxLocations.get(0);
					IUserBreakpointLocation.UserBreakpointLocationKind kind = uxBreakpoint.getKind();

					// A null kind records an error on the breakpoint instead of throwing, and bp
					// stays null.
					if(kind != null){
						switch(kind){
						case VARIABLE:
							DebuggerPlugin.log("Unexpected Breakpoint Type: "+kind);
							break;
						case EXPRESSION:
							// In each case, a hardware add catches any Exception and only logs it,
							// so a hardware failure leaves bp null without recording a breakpoint
							// error. A failed software add instead reaches the outer
							// ExecutionException handler.
							if(uxBreakpoint.isHardwareBreakpoint()){
								try{
									bp = commands.addHardwareBreakpointAndWait(u.getInstructionSet(), uxBreakpoint.getExpression(), isEnabled);
								}catch (Exception e){
									DebuggerPlugin.log(e);
								}
							} else {
								bp = commands.addBreakpointAndWait(u.getInstructionSet(), uxBreakpoint.getExpression(), isEnabled);
							}
							break;
						case FUNCTION:
							final String file = u.getDebugFile();
							final String function = u.getFunction();
							// Builds the location text from the quoted file, a colon and the
							// function. For example, file a.c with function main gives "a.c":main
							// in quotes as shown, a lone function gives main, a lone file gives
							// "a.c", and neither gives an empty string.
							final StringBuilder sb = new StringBuilder();
							if(file != null){
								sb.append("\"").append(file).append("\"");
							}
							if(function != null && file != null){
								sb.append(":");
							}
							if(function != null){
								sb.append(function);
							}
							if(uxBreakpoint.isHardwareBreakpoint()){
								try {
									bp = commands.addHardwareBreakpointAndWait(u.getInstructionSet(), sb.toString(), isEnabled);
								}catch (Exception e){
									DebuggerPlugin.log(e);
								}
							} else {
								bp = commands.addBreakpointAndWait(u.getInstructionSet(), sb.toString(), isEnabled);
							}
							break;
						case RAW_ADDRESS:{
							final IAddress addr = u.getAddress();
							if(uxBreakpoint.isHardwareBreakpoint()){
								try {
									bp = commands.addHardwareBreakpointAndWait(u.getInstructionSet(), addr, isEnabled);
								}catch (Exception e){
									DebuggerPlugin.log(e);
								}
							} else {
								bp = commands.addBreakpointAndWait(u.getInstructionSet(), addr, isEnabled);
							}
						}
						break;
						case SOURCEPOSITION:
							final ISourceLocation loc = u.getSourceLocation();
							// With no source location, nothing is added and bp stays null.
							if(loc != null){
								if(uxBreakpoint.isHardwareBreakpoint()){
									try {
										bp = commands.addHardwareBreakpointAndWait(u.getInstructionSet(), loc, isEnabled);
									}catch (Exception e){
										DebuggerPlugin.log(e);
									}
								} else {
									bp = commands.addBreakpointAndWait(u.getInstructionSet(), loc, isEnabled);
								}
							}
							break;
						default:
							DebuggerPlugin.log("Unexpected Breakpoint Type: "+kind);
							break;
						}

					} else {
						final Exception e = new Exception ("Unable to re-create breakpoint");
						uxBreakpoint.setBreakpointError(e);
					}
				}

				//if this was fully succesful then we will have a bp.
				if(bp != null){
					//update model
					breakpointModel.assignBreakpoint(mConnectionController, uxBreakpoint, bp);
					//properties
					BreakpointController.getController(mConnectionController).setProperties(commands, uxBreakpoint);

					//enabled states
					if(bp.getProperties().isEnabled()){
						// Runs after the model is assigned and the properties are set. Because the
						// engine breakpoint was created enabled when any location was enabled,
						// each location the model marks disabled but the engine reports enabled is
						// disabled on its own. For example, with locations disabled and enabled,
						// the breakpoint is added enabled and the first location is then disabled.
						for(UXLocation l : uxBreakpoint.listLocations()){
							final BreakpointLocation bpLoc = l.getLocation();
							//disable any locations as needed
							if(!l.isEnabled() && bpLoc != null){
								if(bpLoc.isEnabled()){
									commands.disableBreakpointAndWait(bp, bpLoc);
								}
							}
						}
					}
				}
			}
		} catch (final ExecutionException e) {
			// The cause, not the wrapper, is stored as the breakpoint's error.
			final Throwable t = e.getCause();

			uxBreakpoint.setBreakpointError(t);

			//error is already recorded, so if it's just that the breakpoint couldn't be resolved
			//then don't worry about propagating the error further
			if(!(t instanceof BreakpointResolutionException)){
				DebuggerPlugin.log("Unable to set breakpoint: "+uxBreakpoint, e);
				throw e;
			}

		} catch (InterruptedException e) {
			DebuggerPlugin.log("Unable to set breakpoint: "+uxBreakpoint, e);
		}

	}

	/**
	 * Creates an engine watchpoint only when none is attached, choosing address or expression by
	 * kind. On success it copies the VMID into the engine properties, writes them back, and only
	 * then assigns the watchpoint in the model. Error handling matches reanimateBreakpoint.
	 */
	public void reanimateWatchpoint(Commands commands, UXWatchpoint uxWatchpoint) throws ExecutionException{
		try {
			WatchpointModel watchpointModel = ConnectionManager.getInstance().getWatchpointModel();
			final Watchpoint engineWatchpoint = uxWatchpoint.getEngineWatchpoint();
			if(engineWatchpoint == null){
				Watchpoint wp = null;
				final WatchpointType type = uxWatchpoint.getWatchpointType();
				final UXWatchpoint.Kind kind = uxWatchpoint.getKind();
				final String expression = uxWatchpoint.getExpression();

				switch(kind){
				case ADDRESS:
					wp = commands.addWatchpointAndWait(uxWatchpoint.getAddress(), type, uxWatchpoint.isEnabled());
					break;
				case EXPRESSION:
					wp = commands.addWatchpointAndWait(expression, type, uxWatchpoint.isEnabled());
					break;
				// UNKNOWN prefers the address and falls back to a non-empty expression; with
				// neither, wp stays null and the error branch below runs.
				case UNKNOWN:
					IAddress addr = uxWatchpoint.getAddress();
					if(addr != null){
						wp = commands.addWatchpointAndWait(addr, type, uxWatchpoint.isEnabled());
					} else if (expression != null && !expression.isEmpty()) {
						wp = commands.addWatchpointAndWait(expression, type, uxWatchpoint.isEnabled());
					}
					break;
				}
				if(wp != null){
					// The properties object comes from the new engine watchpoint; setting the VMID
					// on it has no engine effect until setWatchpointPropertiesAndWait sends it.
					final WatchpointProperties wpp = wp.getProperties();
					//VMID
					wpp.setVMID(uxWatchpoint.getVMID());
					//update engine state
					commands.setWatchpointPropertiesAndWait(wp,wpp);

					//update model
					watchpointModel.assignWatchpoint(mConnectionController, uxWatchpoint, wp);
				} else {
					// no watchpoint could be created from the stored data
					Exception e = new Exception("Unable to set watchpoint"); //$NON-NLS-1$
					e.fillInStackTrace();

					uxWatchpoint.setWatchpointError(e);
					DebuggerPlugin.log(e);
				}
			}
		} catch (ExecutionException e) {
			final Throwable t = e.getCause();

			uxWatchpoint.setWatchpointError(t);

			//error is already recorded, so if it's just that the watchpoint couldn't be resolved
			//then don't worry about propagating the error further
			if(!(t instanceof BreakpointResolutionException)){
				DebuggerPlugin.log("Unable to set watchpoint: "+uxWatchpoint, e); //$NON-NLS-1$
				throw e;
			}
		} catch (InterruptedException e) {
			DebuggerPlugin.log("Unable to set watchpoint: "+uxWatchpoint, e); //$NON-NLS-1$
		}

	}

	public boolean isReanimating(){
		return mIsReanimating;
	}

	/***
	 * recreate the watchpoint, over-writing whatever is currently
	 * loaded and reinitialising it.
	 *
	 * @param commands
	 * @param uxWatchpoint
	 */
	public void recreateWatchpoint(Commands commands, UXWatchpoint uxWatchpoint){
		// Only watchpoints that already have an engine part are recreated; others are left alone.
		if(uxWatchpoint.hasEngineComponent()){
			// Captured before the purge so the old engine watchpoint can still be removed
			// afterwards; reanimateWatchpoint then recreates it only if the purge leaves no engine
			// watchpoint on the model.
			Watchpoint wp = uxWatchpoint.getEngineWatchpoint();
			try {
				mIsReanimating=true;
				// dump existing engine component
				uxWatchpoint.purgeEngineData();
				// remove watchpoint from engine
				commands.removeWatchpointAndWait(wp);
				//re-add watchpoint to engine
				reanimateWatchpoint(commands, uxWatchpoint);
				// Returning from inside the try still runs the finally, so the models are
				// revalidated and the flag cleared on success too.
				return;
			} catch (ExecutionException e) {
				final Throwable t = e.getCause();
				// Unlike reanimateWatchpoint, nothing is rethrown here. A non-resolution failure
				// that reanimateWatchpoint rethrows lands here, has its cause recorded again and
				// is logged a second time.
				uxWatchpoint.setWatchpointError(t);

				//error is already recorded, so if it's just that the watchpoint couldn't be resolved
				//then don't worry about propagating the error further
				if(!(t instanceof BreakpointResolutionException)){
					DebuggerPlugin.log("Unable to update watchpoint: "+uxWatchpoint, e);
				}
			} catch (InterruptedException e) {
			} finally {
				revalidateAllBreakpoints();
				mIsReanimating=false;
			}
		}
	}
}
