package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

import java.io.File;

/**
 * Remove all current debug information for an image and reload debug
 * information from the provided file.
 */
public class ReloadSymbolFile extends AbstractDebugCommand<NullObject>{

	private File mFile;
	
	/**
	 * Constructs the command to reload the symbols from the image specified.
	 * 
	 * @param file the image from where the symbols are to be reloaded.
	 */
	public ReloadSymbolFile(File file) {
		super(true);
		mFile = file;
		setName("reload-symbol-file");
		// The file is the only recorded argument.
		setArgs(mFile);
	}

	@Override
	protected NullObject execute() throws DebugException {
		// Any failure in the reload reaches the caller as DebugException; nothing is caught here.
		getService().reloadSymbolsFile(mFile);
		return NullObject.INSTANCE;
	}
	
}
