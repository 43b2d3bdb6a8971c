package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.image.ImageFormat;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.eclipse.toolkit.utility.WorkspaceUtils;

import java.io.File;

import org.eclipse.core.runtime.CoreException;

/** Dumps a section of the memory to disk. */
public class DumpImage extends AbstractDebugCommand<NullObject>
{

	/**
	 * Constructs a DumpImage command.
	 * @param file the path to dump memory to
	 * @param format the image format
	 * @param start the start of the memory range to dump
	 * @param end the end of the memory range to dump
	 */
	public DumpImage(File file, ImageFormat format, IAddress start, IAddress end)
	{
		super(false);
		mFile = file;
		mFormat = format;
		mStartAddress = start;
		mEndAddress = end;

		setName("dump"); //$NON-NLS-1$
		setArgs(file, format, start, end);
	}

	@Override
	protected NullObject execute() throws DebugException
	{
		// A failed dump throws here, so the workspace refresh is skipped.
		getService().dumpImage(mFile, mFormat, mStartAddress, mEndAddress);

		// Refresh the workspace
		try
		{
			// Refreshes the project holding the file, so the workspace sees the newly written
			// file.
			WorkspaceUtils.refreshProject(mFile);
		}
		catch (CoreException e)
		{
			// A refresh failure is only logged; the dump itself has already succeeded.
			DebuggerPlugin.log(e);
		}

		return NullObject.INSTANCE;
	}

	private File mFile;
	private ImageFormat mFormat;
	private IAddress mStartAddress;
	private IAddress mEndAddress;
}
