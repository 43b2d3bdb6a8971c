/*
 * Adds a watchpoint on an address, a value or an expression, and can then enable it. Each public
 * constructor first calls the private one to set the type, the enabled flag and the name, then
 * sets one target field and the logged arguments. If more than one target were set, execute would
 * use the first non-null one in the order address, value, expression.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IWatchpointService;
import com.belbelio.debug.service.breakpoints.Watchpoint;
import com.belbelio.debug.service.breakpoints.WatchpointType;
import com.belbelio.debug.service.variables.IValue;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.plugin.DebuggerPlugin;

public class AddWatchpoint extends AbstractDebugCommand<Watchpoint>
{
	public AddWatchpoint(IAddress address,
	                     WatchpointType type,
	                     boolean enabled)
	{
		this(type, enabled);

		mAddress = address;
		setArgs(address, type);
	}

	public AddWatchpoint(String expression,
	                     WatchpointType type,
	                     boolean enabled)
	{
		this(type, enabled);

		mExpression = expression;
		setArgs(expression, type);
	}

	public AddWatchpoint(IValue variable, WatchpointType type, boolean enabled)
	{
		this(type, enabled);

		mValue= variable;
		setArgs(variable,  type);
	}

	private AddWatchpoint(WatchpointType type, boolean enabled)
	{
		super(true);

		mEnabled = enabled;
		mType = type;
		setName("Add Watchpoint"); //$NON-NLS-1$
	}

	@Override
	protected Watchpoint execute() throws DebugException
	{
		Watchpoint wp = null;

		IWatchpointService wpService = getService().getWatchpointService();

		if (mAddress != null)
		{
			// Each target is added with enabled passed as false, and enabling is a separate later
			// step.
			wp = wpService.addWatchpoint(mAddress, mType, false);
		}
		else
		if (mValue != null)
		{
			wp = wpService.addWatchpoint(mValue, mType, false);
		}
		else
		if (mExpression != null)
		{
			wp = wpService.addWatchpoint(mExpression, mType, false);
		}

		// A DebugException from enabling is only logged, so the watchpoint that was added is still
		// returned, left disabled.
		if (mEnabled)
		{
			try
			{
				wpService.enableWatchpoint(wp);
			}
			catch (DebugException e)
			{
				DebuggerPlugin.log(e);
			}
		}

		// Null if none of address, value or expression was set.
		return wp;
	}

	private boolean mEnabled;
	private IAddress mAddress;
	private IValue mValue;
	private String mExpression;
	private WatchpointType mType;
}
