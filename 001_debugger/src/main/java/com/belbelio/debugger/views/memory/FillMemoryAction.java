package com.belbelio.debugger.views.memory;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

public class FillMemoryAction extends Action {
	private MemoryPanel mOwner;
	
	/**
	 * Constructor
	 * 
	 * @param owner The memory panel this action works on
	 */
	public FillMemoryAction(MemoryPanel owner) {
		// The title comes from the localized strings, and the icon is looked up by file name.
		super(FillMemoryAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("Fill.gif"));        //$NON-NLS-1$	
		mOwner = owner;
	}

	/**
	 * Open the dialog for filling memory
	 */
	@Override
	public void run() {
		super.run();
		// A fresh dialog is made on every run.
		FillMemoryDialog dialog = new FillMemoryDialog(mOwner);
		dialog.open();
	}
}
