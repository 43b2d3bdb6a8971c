/*
 * Sets the backtrace limit through the service's setStackLimit; the limit is forwarded as given,
 * with no range check here, and passed to setArgs under "set backtrace limit".
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

public class SetStackLimit extends AbstractDebugCommand<NullObject>{

	private int mLimit;

	public SetStackLimit(int limit) {
		super(true);
		mLimit = limit;
		setName("set backtrace limit");
		setArgs(limit);
	}

	@Override
	protected NullObject execute() throws DebugException {
		getService().setStackLimit(mLimit);
		return NullObject.INSTANCE;
	}
}
