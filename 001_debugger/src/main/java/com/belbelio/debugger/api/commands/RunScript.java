/*
 * Runs a script file through the debug service, choosing between two service overloads by whether
 * parameters were supplied; the verbose flag goes to both.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

import java.io.File;

public class RunScript extends AbstractDebugCommand<NullObject>{
	
	private File mScript;
	private String mParameters = null;
	private boolean mIsVerbose = false;
	
	public RunScript(File script, boolean isVerbose) {
		super(true);
		mScript = script;
		// Only the script file reaches setArgs; parameters are never included in the arguments.
		setArgs(script);
		mIsVerbose = isVerbose;
	}
	
	public RunScript(File script, String parameters, boolean isVerbose) {
		super(true);
		mScript = script;
		mParameters = parameters;
		setArgs(script);
		mIsVerbose = isVerbose;
	}

	@Override
	protected NullObject execute() throws DebugException {
		// A null passed explicitly as parameters to the three-argument constructor behaves exactly
		// like the two-argument constructor.
		if(mParameters == null)
			getService().runScript(mScript, mIsVerbose);
		else
			getService().runScript(mScript, mParameters, mIsVerbose);
		return NullObject.INSTANCE;
	}
	

}
