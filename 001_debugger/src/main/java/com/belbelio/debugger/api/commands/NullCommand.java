package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * Command that will return null.
 *
 * @param <T> the expected return type.
 */
public class NullCommand<T> extends AbstractDebugCommand<T> {

	/**
	 * Construct a new command.
	 */
	public NullCommand() {
		super(false);
	}
	@Override
	protected T execute() throws DebugException {
		// Yields null for any T; no service is contacted.
		return null;
	}
	
}
