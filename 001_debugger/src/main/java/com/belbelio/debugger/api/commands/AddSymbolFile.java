package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

import java.io.File;

/** Explicitly add symbols to the symbol table */
public class AddSymbolFile extends AbstractDebugCommand<NullObject>
{

	/**
	 * Constructs an AddSymbolFile command.
	 *
	 * @param file the file to be added as symbol file (in the correct executable format)
	 * @param loadOffset the string describing the image load offset for the symbols in the file.
	 * @param readNow load the symbols file immediately?
	 */
	public AddSymbolFile(File file, String loadOffset, boolean readNow)
	{
		super(true);

		mFile = file;
		// The offset string is passed through unparsed.
		mLoadOffset = loadOffset;
		setName("add-symbol-file"); //$NON-NLS-1$
		// The read-now flag is not part of the recorded arguments.
		setArgs(file, loadOffset);
		mReadNow = readNow;
	}

	@Override
	protected NullObject execute() throws DebugException
	{
		// Any failure is thrown to the caller as a DebugException.
		getService().addSymbolFile(mFile, mLoadOffset, mReadNow);
		return NullObject.INSTANCE;
	}

	private File mFile;
	private String mLoadOffset;
	private boolean mReadNow;
}
