package com.belbelio.debugger.launcher2.tabs.debugger;

import com.belbelio.debugger.launcher2.IDirtyListener;

import org.eclipse.swt.widgets.Composite;

/** Holds the 'Run Control' panel. The important part is 
 * {@link #view} instance. */
public class RunPanel {
	/** The view of the 'Run Control' panel. */
	RunPanelView  view;
	
		/** Connect view to the dirty listener. */
		RunPanel(Composite parent, IDirtyListener dirtyListener) {
			// The view is created at once and is never null after construction; DebuggerTab uses
			// it directly for layout and listeners.
			view  =  new RunPanelView(parent, dirtyListener);
		}
		
}
