/*
 * A toolbar toggle that switches the trace panel between its function and instruction views. It
 * keeps its checked state, tooltip and icon matched to the panel's current mode.
 */
package com.belbelio.debugger.views.trace;

import com.belbelio.debugger.plugin.DebuggerPlugin;

import org.eclipse.jface.action.Action;

/**
 * Function and Instruction Toggle Button
 *
 */

public class TraceToggleAction extends Action
{
    /**
     * The trace panel
     */
    private TracePanel mPanel;

    /**
     * Constuctor.
     *
     * @param tracePanel the trace panel
     */
    public TraceToggleAction(TracePanel tracePanel)
    {
        super(TraceToggleAction_LS.SHOWING_INSTRUCTIONS);
        mPanel = tracePanel;
        // The label passed to super is fixed, so the tooltip, checked state and icon must be
        // synced with the panel here.
        adjustToCurrentState();
    }
    
    /**
     * Toggle between showing functions and instructions.
     */   
    @Override
    public void run()
    {       
        // Reads the panel's mode again instead of keeping a copy, so the toggle stays correct if
        // the panel was changed elsewhere.
        boolean showFunctions = mPanel.showFunctions();
        mPanel.setShowFunctions(!showFunctions);
        adjustToCurrentState();        
    }

    private void adjustToCurrentState()
    {
    	boolean showFunctions = mPanel.showFunctions();
        // Checked means functions are shown, and the tooltip names the mode that is showing now.
        this.setToolTipText(showFunctions ? TraceToggleAction_LS.SHOWING_FUNCTIONS : TraceToggleAction_LS.SHOWING_INSTRUCTIONS);
        this.setChecked(showFunctions);
        if (showFunctions)
            setImageDescriptor(DebuggerPlugin.getImageDescriptor("Functions.png"));
        else
            setImageDescriptor(DebuggerPlugin.getImageDescriptor("Instructions.png"));        
    }
}
