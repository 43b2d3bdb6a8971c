/*
 * Opens the properties dialog of a breakpoint only when the selection passed to setSelection holds
 * exactly one element and that element is a UXPointObject.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.breakpoints.UXPointObject;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * class BreakpointPropertiesAction
 *  opens the properties dialog of a single selected breakpoint
 *
 */
public class BreakpointPropertiesAction extends Action
{
    private IStructuredSelection mSelection;


    public BreakpointPropertiesAction()
    {
        super(BreakpointPropertiesAction_LS.TITLE,  DebuggerPlugin.getImageDescriptor("Breakpoints.png"));    // NLS
    }

    public void run()
    {
        // Repeats the one-element rule of setSelection, so a null or multi-element selection does
        // nothing even if run is called directly.
        if (mSelection == null || mSelection.size() != 1)
        {
            return;
        }

        if (mSelection.getFirstElement() instanceof UXPointObject)
        {
            ((UXPointObject)mSelection.getFirstElement()).openPropertiesDialog();
        }
    }

    public void setSelection(IStructuredSelection selection)
    {
        mSelection = selection;
        // Enabling ignores the element type, so a single element that is not a UXPointObject
        // leaves the action enabled while run does nothing.
        setEnabled(mSelection != null && mSelection.size() == 1);
    }

}
