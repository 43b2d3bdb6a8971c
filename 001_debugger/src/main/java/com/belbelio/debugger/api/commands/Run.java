/*
 * Starts the target through the service's run call, forwarding the argument string unchanged; the
 * same string is passed to setArgs under the name "run".
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Start the target with a run command and optional arguments.
 */
public class Run extends AbstractDebugCommand<NullObject> {

	private String mArgs;

	public Run(String args) {
		super(true);
		mArgs = args;
        setName("run");
        setArgs(args);
	}

	@Override
	protected NullObject execute() throws DebugException {
		getService().run(mArgs);
		return NullObject.INSTANCE;
	}
}
