package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NoConnection;

/**
 * Command that will always throw a no connection exception.
 *
 * @param <T> the expected return type.
 */
public class NoConnectionCommand<T> extends AbstractDebugCommand<T> {

	public NoConnectionCommand() {
		super(false);
	}

	@Override
	protected T execute() throws DebugException, NoConnection {
		// Fails on every call before any service is touched, so callers get NoConnection instead
		// of a result.
		throw new NoConnection("No Connection");
	}
}
