package com.belbelio.debugger.launcher2.tabs.debugger;

/** Run Control model: which initialization scripts are run. */
public class RunPanelBlockModel {
	/**      See the {@link DebuggerTabMessages#M_RUN_TARGET_INITIALIZATION_SCRIPT_TOOLTIP}. */
	private boolean runTargetInitScript;
	/**      See the {@link DebuggerTabMessages#M_RUN_DEBUG_INITIALIZATION_SCRIPT_TOOLTIP}. */
	private boolean runDebugInitScript;
	
	/**      See the {@link DebuggerTabMessages#M_RUN_TARGET_INITIALIZATION_SCRIPT_TOOLTIP}. */
	public boolean runTargetInitScript() {
		// Both flags start as false, so by default neither initialization script is run.
		return runTargetInitScript;
	}
	/**      See the {@link DebuggerTabMessages#M_RUN_DEBUG_INITIALIZATION_SCRIPT_TOOLTIP}. */
	public boolean runDebugInitScript() {
		return runDebugInitScript;
	}
	
}
