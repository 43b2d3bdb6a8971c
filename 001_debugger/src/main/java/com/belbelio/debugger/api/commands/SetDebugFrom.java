/*
 * Forwards an expression string unchanged to the service's setDebugFrom call; the command is named
 * "set debug-from" and the expression is its only argument.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

public class SetDebugFrom extends AbstractDebugCommand<NullObject> {
	private String mExpression;

	public SetDebugFrom(String expression) {
		super(true);
		mExpression = expression;
		setName("set debug-from");
		setArgs(expression);
	}

	@Override
	protected NullObject execute() throws DebugException {
		getService().setDebugFrom(mExpression);
		return NullObject.INSTANCE;
	}
}
