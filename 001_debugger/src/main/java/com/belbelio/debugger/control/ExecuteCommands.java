/*
 * Debug command that splits a text block into lines and runs each line through the service, in
 * order.
 */
package com.belbelio.debugger.control;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;

public class ExecuteCommands extends AbstractDebugCommand<NullObject> {

	private String mCommands;		
	
	public ExecuteCommands(String commands) {
		super(true);
		this.mCommands = commands;
	}

	@Override
	protected NullObject execute() throws DebugException, NoConnection {
		// allow all line separators
		for (String cmd : mCommands.split("\r\n|\r|\n")) {
			getService().execute(cmd);
		}
			
		return NullObject.INSTANCE;
	}

}
