/*
 * Flips the owning TracePanel's mark-occurrences setting each time it runs, then reads the setting
 * back to set its checked state and tooltip.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

/**
 * This is a simple action that toggles marking of occurrences within the parent panel
 */
public class MarkerAction extends Action
{
/****************************************************************************************
 * Fields
 ****************************************************************************************/
	
	private TracePanel mPanel;
	
/****************************************************************************************
 * Class methods
 ****************************************************************************************/
	
	
	public MarkerAction(TracePanel panel)
	{
		// NO_MARK is only the initial text; adjustToCurrentState sets the tooltip to match the
		// panel straight away.
		super(MarkerAction_LS.NO_MARK, DebuggerPlugin.getImageDescriptor("Marker.png"));
		mPanel = panel;
		
		adjustToCurrentState();
	}

/****************************************************************************************
 * Overridden Action methods
 ****************************************************************************************/
	
	
	@Override
	public void run()
	{
		// The panel owns the flag; the action reads it back after each toggle instead of keeping
		// its own copy.
		mPanel.setMarkOccurrences(!mPanel.markOccurrences()); // toggle
		
		adjustToCurrentState();
	}

/****************************************************************************************
 * Internal methods
 ****************************************************************************************/
	

	private void adjustToCurrentState()
	{
		// MARK and checked while marking is on, NO_MARK and unchecked while it is off.
		boolean mark = mPanel.markOccurrences();
		setToolTipText(mark ? MarkerAction_LS.MARK : MarkerAction_LS.NO_MARK);
		setChecked(mark);
	}
}
