package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

/**
 * Set the shared library search path.
 */
public class SetSoLibSearchPath extends AbstractDebugCommand<NullObject> {

	private String mPath;

	/**
	 * Construct the command.
	 * @param path the directory path.
	 */
	public SetSoLibSearchPath(String path){
		super(true);
		mPath = path;
		setName("set solib-search-path");
		setArgs(path);
	}

	@Override
	protected NullObject execute() throws DebugException {
		// The path is one string passed as given; any splitting into directories is left to the
		// service.
		getService().setSoLibSearchPath(mPath);
		return NullObject.INSTANCE;
	}
}
