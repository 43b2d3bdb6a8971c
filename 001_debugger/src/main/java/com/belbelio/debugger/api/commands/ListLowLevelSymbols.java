/*
 * Command that gathers every global low-level symbol from the symbol service and returns the
 * resulting collection; it takes no arguments.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.symbols.IServiceSymbol;
import com.belbelio.debugger.api.AbstractDebugCommand;

import java.util.Collection;

/**
 * A command used to get all low-level symbols.
 */
public class ListLowLevelSymbols extends AbstractDebugCommand<Collection<IServiceSymbol>> {

	/**
	 * Constructor.
	 */
	public ListLowLevelSymbols()
	{
		super(false);
	}


	/* (non-Javadoc)
	 * @see com.belbelio.debugger.api.AbstractDebugCommand#execute()
	 */
	@Override
	protected Collection<IServiceSymbol> execute() throws DebugException
	{
		// Goes through the symbol service rather than calling the debug service directly, so the
		// collection's type and order are whatever the symbol service gives.
		return getService().getSymbolService().listAllGlobalLowLevelSymbols();
	}

}
