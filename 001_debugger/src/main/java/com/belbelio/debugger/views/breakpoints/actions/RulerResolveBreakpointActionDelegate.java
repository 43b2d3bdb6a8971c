/*
 * Editor ruler action that resolves the point returned by getUXPointAtMouse, through an anonymous
 * SourceRulerAnnotationAction subclass.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.views.breakpoints.UXPointObject;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class RulerResolveBreakpointActionDelegate extends AbstractRulerActionDelegate {
    @Override
    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        return new SourceRulerAnnotationAction (editor, rulerInfo, RulerResolveBreakpointActionDelegate_LS.TITLE) {
            @Override
            public void run () {
                UXPointObject breakpoint = getUXPointAtMouse();
                
                if (breakpoint != null) {
                    breakpoint.resolve();
                }
                
                // The action is disabled after every run, whether or not a point was found, until
                // update enables it again.
                setEnabled(false);
             }
            
            @Override
            public void update () {
                // Enabled only when a point is found and its canResolve is true.
                UXPointObject breakpoint = getUXPointAtMouse();
                
                if (breakpoint != null) {
                    setEnabled(breakpoint.canResolve());
                }
                else
                    setEnabled(false);
            }
        };
    }
}
