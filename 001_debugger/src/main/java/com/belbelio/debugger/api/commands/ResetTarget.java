/*
 * Asks the debug service to reset the target, forwarding the capability key given at construction,
 * and returns the shared NullObject instance; no arguments are set, only the name.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.capabilities.ICapabilityKey;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

public class ResetTarget extends AbstractDebugCommand<NullObject>{

	private ICapabilityKey<?> mKey;

	public ResetTarget(ICapabilityKey<?> key) {
		super(true);
		this.mKey = key;
		// This command is marked asynchronous in the base class, which none of the other commands
		// here do.
		setAsyncCommand(true);
		setName("target reset");
	}
	@Override
	protected NullObject execute() throws DebugException {
		getService().resetTarget(mKey);
		return NullObject.INSTANCE;
	}	
}
