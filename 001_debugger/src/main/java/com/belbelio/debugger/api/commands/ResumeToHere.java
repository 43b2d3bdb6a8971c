/*
 * Resumes execution up to a chosen point, given as a source location, an address or a stack
 * element. Each constructor fills exactly one of the three fields. execute calls the service
 * overload for whichever field is non-null, checking them in that fixed order.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.addresses.IAddress;
import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.ISourceLocation;
import com.belbelio.debug.service.IStackElement;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;
import com.belbelio.debugger.util.DebuggerUtils;

public class ResumeToHere extends AbstractDebugCommand<NullObject> {

	private ISourceLocation mLocation;
	private IAddress mAddress;
	private IStackElement mStackElement;
	
	public ResumeToHere(ISourceLocation location) {
		super(true);
		mLocation = location;
		setArgs(location.getFileName() + ":" + location.getLineNumber());
	}

	public ResumeToHere(IAddress address) {
		super(true);
		mAddress = address;
		setArgs(address);	
	}

	public ResumeToHere(IStackElement element) {
		super(true);
		mStackElement = element;
		// For a stack element, the argument text is built by DebuggerUtils from its execution
		// address information together with its program address.
		String args = DebuggerUtils.printAddressInformation(mStackElement.getExecutionAddressInformation(), mStackElement.getProgramAddress());
		setArgs(args);			
	}
	
	@Override
	protected NullObject execute() throws DebugException {
		// Only the address constructor accepts null without failing; in that case no branch runs
		// and execute returns without calling the service.
		if (mLocation != null)
        {
            getService().resumeToHere(mLocation);
        }
        else if (mAddress != null)
        {
        	getService().resumeToHere(mAddress);
        }
        else if (mStackElement != null)
        {
	        getService().resumeToHere(mStackElement);        	
        }
		return NullObject.INSTANCE;
	}
}
