package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Select the stack level for the current execution context.
 */
public class SetCurrentStackLevel extends AbstractDebugCommand<NullObject>{

	private int mLevel;
	
	/**
	 * Constructs the command.
	 * @param level the new stack level
	 */
	public SetCurrentStackLevel(int level) {
		super(true);
		mLevel = level;
		setName("select-frame");
		// The level is stored unchecked; out-of-range or negative values are left to the service.
		setArgs(level);
	}

	@Override
	protected NullObject execute() throws DebugException {
		getService().setCurrentStackLevel(mLevel);
		return NullObject.INSTANCE;
	}
}
