package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.ImageFormat;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

import java.io.File;

/**
 * Load the image in the file specified and store it in the specified
 * address for debugging.
 */
public class RestoreImage extends AbstractDebugCommand<NullObject> {
	
	private File mFile;
	private ImageFormat mFormat;
	private IAddress mLoadAddress;
	private IAddress mStartAddress;
	private IAddress mEndAddress;

	/**
	 * Constructs the Restore command.
	 * 
	 * @param file the image to be loaded.
	 * @param format the image format.
	 * @param loadAddress the address from where the image is going to be loaded.
	 * @param startAddress the first address to be loaded (optional).
	 * @param endAddress the end address (optional).
	 */
	public RestoreImage(File file, ImageFormat format, IAddress loadAddress, IAddress startAddress, IAddress endAddress) {
		super(true);
		mFile = file;
		mFormat = format;
		mLoadAddress = loadAddress;
		mStartAddress = startAddress;
		mEndAddress = endAddress;
		setName("restore");
		// Start and end addresses are left out of the arguments; either may be null, since both
		// are optional.
		setArgs(file, format, mLoadAddress);
	}

	@Override
	protected NullObject execute() throws DebugException {
		// All five values go to the service as given, including a null start or end address; no
		// range check happens here.
		getService().restoreImage(mFile, mFormat, mLoadAddress, mStartAddress, mEndAddress);
		return NullObject.INSTANCE;
	}
}
