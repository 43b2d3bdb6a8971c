/*
 * Registers the ruler action for breakpoint properties with the text editor's vertical ruler. The
 * delegate is created by the workbench, which calls createAction to build a
 * SourceBreakpointPropertiesAction bound to the active editor and its ruler.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * <p>Opens a breakpoint ruler properties editor.</p>
 * 
 * @see com.belbelio.debugger.views.breakpoints.actions.SourceBreakpointPropertiesAction
 */
public class SourceBreakpointPropertiesActionDelegate
    extends AbstractRulerActionDelegate
{
    /**
     * <p>Constructor.</p>
     *
     * @see org.eclipse.ui.texteditor.AbstractRulerActionDelegate#AbstractRulerActionDelegate
     */
    public SourceBreakpointPropertiesActionDelegate()
    {
        super();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.texteditor.AbstractRulerActionDelegate#createAction(org.eclipse.ui.texteditor.ITextEditor, org.eclipse.jface.text.source.IVerticalRulerInfo)
     */
    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo ruler)
    {
        // The editor serves as the workbench part, so the action gets both its part and its ruler
        // information from the same editor.
        return new SourceBreakpointPropertiesAction(editor, ruler);
    }
}
