/*
 * Makes one execution context current in the debug service. The command name depends on the
 * context's kind: "core" for a CORE context and "thread" for any other kind.
 */
package com.belbelio.debugger.api.commands;

import com.belbelio.debug.core.interfaces.engine.DebugException;
import com.belbelio.debug.core.interfaces.target.operatingsystem.ExecutionContextKind;
import com.belbelio.debug.core.interfaces.target.operatingsystem.IExecutionContext;
import com.belbelio.debugger.api.AbstractDebugCommand;
import com.belbelio.debugger.control.NullObject;
import com.belbelio.debugger.control.UXThread;

public class SetCurrentExecutionContext extends AbstractDebugCommand<NullObject>{

	private final IExecutionContext mContext;

	public SetCurrentExecutionContext(IExecutionContext context) {
		super(true);
		mContext = context;
		if(context.getKind() == ExecutionContextKind.CORE)
		{
			setName("core");
		}
		else
		{
			setName("thread");
		}
		// The argument is the identifier UXThread gives the context, turned into text with
		// String.valueOf; this holds for cores and threads alike.
		setArgs(String.valueOf(UXThread.getIdentifier(context)));
	}

	@Override
	protected NullObject execute() throws DebugException {
		getService().setCurrentExecutionContext(mContext);
		return NullObject.INSTANCE;
	}

}
