/*
 * Supplies the ruler action that toggles a source breakpoint between enabled and disabled, with a
 * menu label that names the change it will make.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Overrides the default createAction to provide our customizations
 *
 */
public class EnableBreakpointRulerActionDelegate extends AbstractRulerActionDelegate
{
    @Override
    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo)
    {
        SourceRulerAnnotationAction action = new SourceRulerAnnotationAction(editor, rulerInfo, EnableBreakpointRulerActionDelegate_LS.ENABLE)
        {
            @Override
            public void run()
            {
                if (mContext != null)
                {
                    // Flips the current state; nothing happens when no context is set.
                    mContext.enable(!mContext.isEnabled());
                }
            }

            @Override
            public void update()
            {
                super.update();
                // The label is DISABLE when the context exists and is enabled, otherwise ENABLE,
                // which matches what run would do.
                setText((mContext != null && mContext.isEnabled()) ? EnableBreakpointRulerActionDelegate_LS.DISABLE : EnableBreakpointRulerActionDelegate_LS.ENABLE);
            }
        };

        return action;
    }

}
