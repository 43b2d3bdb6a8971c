/*
 * Rewrites the program counter: execute evaluates "$pc" to obtain its value object, then writes
 * the stored expression into it through the value service.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.IDebugService;
import com.belbelio.debug.service.variables.Value;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NoConnection;

public class SetPCCommand extends AbstractDebugCommand<Object> {

	private String mExpression;

	public SetPCCommand(String expr) {
		// No name or arguments are set, and execute returns null rather than NullObject, matching
		// the Object result type.
		super(true);
		mExpression = expr;
	}

	@Override
	protected Object execute() throws DebugException,NoConnection {
		IDebugService service = getService();
		Value pc = service.evaluateExpression("$pc",false);
		service.getValueService().writeExpr(pc, mExpression);
		return null;
	}

}
