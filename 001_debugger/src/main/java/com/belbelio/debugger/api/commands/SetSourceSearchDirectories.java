/*
 * Adds source search directories through the service. The constructor turns each File into its
 * absolute path for setArgs, while execute hands the original list to the service.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Add some source search paths.
 */
public class SetSourceSearchDirectories extends AbstractDebugCommand<NullObject> {

	private final List<File> mSourceDirectories;

	/**
	 * Construct the command.
	 * @param sourceDirectories the directories to search for source files.
	 */
	public SetSourceSearchDirectories(List<File> sourceDirectories) {
		super(true);
		// Only the list reference is kept, so entries added before execute runs reach the service
		// without appearing in the arguments.
		mSourceDirectories = sourceDirectories;
		setName("directory");
		List<String> args = new ArrayList<String>();
		for(File dir: sourceDirectories)
		{
			args.add(dir.getAbsolutePath());
		}
		// For an empty list setArgs is never called, so the command keeps whatever arguments the
		// base class starts with.
		if(args.size() > 0)
		{
			setArgs(args.toArray());
		}
	}

	@Override
	protected NullObject execute() throws DebugException {
		getService().addSourceSearchDirectories(mSourceDirectories);
		return NullObject.INSTANCE;
	}

}
