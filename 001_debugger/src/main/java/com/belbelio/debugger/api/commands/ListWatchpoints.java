package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.List;

/**
 * A command which lists the set of watchpoints in the debugger.
 */
public class ListWatchpoints extends AbstractDebugCommand<List<Watchpoint>> {

	/**
	 * Constructor.
	 */
	public ListWatchpoints()
	{
		super(false);
	}


	/* (non-Javadoc)
	 * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
	 */
	@Override
	protected List<Watchpoint> execute() throws DebugException
	{
		// Watchpoints come from their own service, separate from the breakpoint service used by
		// ListBreakpoints.
		return getService().getWatchpointService().listWatchpoints();
	}
}
