/*
 * Builds the list of functions shown in the symbol view from the connected debug engine. execute
 * lists every function symbol, wraps each in a FunctionRow, keeps the rows the filter matches and
 * counts the rest. updateFromEngine is the entry point: it checks for a context and a live
 * connection, runs the command through the controller and blocks until the result arrives.
 */
package com.belbelio.debugger.views.symbols.functions;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.symbols.IFunctionSymbol;
import com.belbelio.debug.service.symbols.ISymbolService;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.NoConnection;
import com.belbelio.debugger.control.UXContext;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * This command loads all the functions from the symbol service and keeps those
 * matching the given filter.
 */
public class FunctionLoader extends AbstractDebugCommand<FilteredFunctions> 
{
	private ConnectionController mController;
	private FunctionFilter mFilter;

	public FunctionLoader(ConnectionController controller, FunctionFilter filter)
	{
		super(false, false, false);

		mController = controller;

		mFilter = filter;
	}

	@Override
	protected FilteredFunctions execute() throws DebugException, NoConnection
	{
		ISymbolService ss = getService().getSymbolService();

		ArrayList<FunctionRow> rows = new ArrayList<FunctionRow>();
		
		int filteredOut = 0;

		// A row is built for every symbol before filtering, because the filter reads image and
		// compilation unit symbols through the row.
		for (IFunctionSymbol function : ss.listFunctionSymbols(false))
		{
			FunctionRow row = new FunctionRow(mController, function);

			if (mFilter.matches(row) )
			{
				rows.add(row);

			}
			else
			{
				filteredOut++;
			}
		}
		
		// For 120 symbols with 20 rejected, the result holds 100 rows and a rejected count of 20.
		return new FilteredFunctions(rows, filteredOut);
	}

	public static FilteredFunctions updateFromEngine(UXContext uxContext, FunctionFilter filter) 
	{
		// null is returned for a missing context, a missing or disconnected controller, an
		// interruption or a failed command, so callers must handle null.
		if ( uxContext == null )
		{
			return null;
		}
		
		ConnectionController controller = uxContext.getController();
		if ( controller == null || !controller.getPermissions().isConnected() )
		{
			return null;
		}
		
		FilteredFunctions functions = null;
		FunctionLoader getter = new FunctionLoader(controller, filter);

		try
		{
			// get() blocks the calling thread until the command has finished.
			functions = controller.commands(false, false).execute(getter).get();
		}
		catch (InterruptedException e)
		{
			// Interrupted; no functions are returned.
		}
		catch (ExecutionException e)
		{
			// The failure is logged and functions stays null.
			DebuggerPlugin.log("Unable to list functions", e);
		}
		
		return functions;
	}
}
