package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Remove a watchpoint from the connection associated with this command.
 */
public class RemoveWatchpoint extends AbstractDebugCommand<NullObject>{

	private Watchpoint mWatchpoint;
	
	/**
	 * Constructs the command.
	 * @param watchpoint the watchpoint to remove.
	 */
	public RemoveWatchpoint(Watchpoint watchpoint) {
		super(true);
		mWatchpoint = watchpoint;
		setName("remove");
		// A null watchpoint throws NullPointerException here. The name "remove" is the same one
		// RemoveBreakpoint uses.
		setArgs(watchpoint.getId());
		
	}

	@Override
	protected NullObject execute() throws DebugException {
		getService().getWatchpointService().removeWatchpoint(mWatchpoint);
		return NullObject.INSTANCE;
	}
}
