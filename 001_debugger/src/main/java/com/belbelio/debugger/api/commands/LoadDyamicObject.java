/*
 * Loads symbols for one dynamic object through the debug service's dynamic object service, using
 * the given host path, and returns the shared NullObject instance instead of a result.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.service.dynamicobjects.IDynamicObject;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;

public class LoadDyamicObject extends AbstractDebugCommand<NullObject>{

	private IDynamicObject mObject;
	private String mHostPath;
	
	/**
	 * Unlike most commands here, no name or arguments are set, so only the object and path are
	 * kept.
	 */
	public LoadDyamicObject(IDynamicObject object, String hostPath) {
		super(true);
		mObject = object;
		mHostPath = hostPath;
	}
	
	@Override
	protected NullObject execute() throws DebugException {
		getService().getDynamicObjectService().loadSymbols(mObject, mHostPath);
		return NullObject.INSTANCE;
	}

}
