package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.ISourceFile;
import com.belbelio.debugger.api.AbstractDebugCommand;

/**
 * Locate a source file using debug information and the current source code search
 * parameters.
 */
public class LocateSourceFile extends AbstractDebugCommand<ISourceFile>{
	
	private ISourceFile mFile;

	/**
	 * Constructs the command.
	 * @param file the source file to locate.
	 */
	public LocateSourceFile(ISourceFile file) {
		super(false);
		mFile = file;
		// No command name is set; only the file is recorded as an argument.
		setArgs(file);
	}

	@Override
	protected ISourceFile execute() throws DebugException {
		// The result comes straight from the service and is not checked or cached here.
		return getService().locateSourceFile(mFile);
	}

}
