/*
 * Sets the debugger's current working directory through the service; the directory is kept in a
 * final field and passed to setArgs under the name "set CWD".
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

import java.io.File;

/**
 * Set the Current Working Directory.
 */
public class SetCurrentWorkingDirectory extends AbstractDebugCommand<NullObject> {

	private final File mDirectory;

	/**
	 * Constructs the command.
	 * @param directory the directory.
	 */
	public SetCurrentWorkingDirectory(File directory) {
		super(true);
		// The File is stored as given; nothing here checks that it exists or is a directory.
		mDirectory = directory;
		setName("set CWD");
		setArgs(mDirectory);
	}

	@Override
	protected NullObject execute() throws DebugException {
		getService().setCurrentWorkingDirectory(mDirectory);
		return NullObject.INSTANCE;
	}

}
