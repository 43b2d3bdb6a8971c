package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

import java.io.File;

/**
 * Load the file provided and store it in
 * the specified address for debugging.
 */
public class LoadFile extends AbstractDebugCommand<NullObject> {

	private File    mFile;
	private String  mOffset;
	private boolean mReadNow;
	
	/**
	 * Constructs the LoadFile command.
	 * 
	 * @param file the file to be loaded.
	 * @param offset the address from where the data will be
	 * loaded.
	 * @param readNow whether the file is read now.
	 */
	public LoadFile(File file, String offset, boolean readNow){
		super(true);
		mFile = file;
		mOffset = offset;
		mReadNow = readNow;
		setName("loadfile");
		// readNow is not recorded, so commands that differ only in that flag show the same
		// arguments.
		setArgs(file, mOffset);
	}
	@Override
	protected NullObject execute() throws DebugException {
		// The readNow flag reaches the service unchanged.
		getService().loadfile(mFile, mOffset, mReadNow);
		return NullObject.INSTANCE;
	}
}
