/*
 * Provides an editor-ruler action that opens the properties editor for the breakpoint or
 * tracepoint under the ruler. It relies on the mContext of SourceRulerAnnotationAction. On run it
 * wraps that context in a selection and delegates to a BreakpointPropertiesAction. On update it
 * switches the label between the breakpoint and tracepoint titles.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.breakpoints.UXTracepoint;

import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * <p>Opens a dialog for editing breakpoint properties.</p>
 * 
 * @see com.belbelio.debugger.views.breakpoints.actions.BreakpointPropertiesAction
 */
public class SourceBreakpointPropertiesAction
    extends SourceRulerAnnotationAction
{
    /** Handles the breakpoint editing logic */
    private BreakpointPropertiesAction mAction = new BreakpointPropertiesAction();
    
    /**
     * <p>Constructor.</p>
     *
     * @see com.belbelio.debugger.views.breakpoints.actions.SourceRulerAnnotationAction#SourceRulerAnnotationAction
     */
    public SourceBreakpointPropertiesAction(IWorkbenchPart part, IVerticalRulerInfo ruler)
    {
        // Starts with the breakpoint title; update() switches it to the tracepoint title when
        // needed.
        super(part, ruler, SourceBreakpointPropertiesAction_LS.TITLE, DebuggerPlugin.getImageDescriptor("Breakpoints.png")); //$NON-NLS-1$
    }

    /**
     * <p>Runs the action.</p>
     *
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run()
    {
        // With no annotation context there is nothing to edit, so the action does nothing.
        if (mContext != null)
        {
            // The delegate action works from a selection, so the single context object is wrapped
            // as a one-element selection before running it.
            mAction.setSelection(new StructuredSelection(mContext));
            mAction.run();
        }
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.belbelio.debugger.views.breakpoints.actions.SourceRulerAnnotationAction#update()
     */
    public void update()
    {
        // The label is chosen from mContext as it stands after super.update() has run.
        super.update();
        setText(mContext instanceof UXTracepoint ? SourceBreakpointPropertiesAction_LS.TRACE_TITLE : SourceBreakpointPropertiesAction_LS.TITLE);
    }
}
