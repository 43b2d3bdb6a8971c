package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

import java.io.File;

/**
 * Load the image in the file specified and store it in
 * the specified address for debugging.
 */
public class Load extends AbstractDebugCommand<NullObject> {

	/**
	 * The file is the first recorded argument and the offset string the second.
	 */
	private File    mFile;
	private String  mOffset;
	
	/**
	 * Constructs the Load command.
	 * 
	 * @param file the file to be loaded.
	 * @param offset the address from where the image is going to be
	 * loaded.
	 */
	public Load(File file, String offset){
		super(true);
		mFile = file;
		mOffset = offset;
		setName("load");
		// The offset is recorded as the raw string, with no address parsing.
		setArgs(file, mOffset);
	}
	@Override
	protected NullObject execute() throws DebugException {
		// The offset reaches the service as the same unparsed string.
		getService().loadImage(mFile, mOffset);
		return NullObject.INSTANCE;
	}
}
