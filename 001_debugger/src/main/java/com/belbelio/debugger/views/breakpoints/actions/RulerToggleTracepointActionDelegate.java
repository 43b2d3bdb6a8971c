/*
 * Base for ruler actions that each toggle one kind of tracepoint on the clicked source line. Each
 * subclass supplies the kind through getType. createAction uses it once for the menu title and
 * again on every run when passing the kind to toggleTracePoint. update enables the action only
 * when the current connection has a breakpoint controller that can set tracepoints.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.views.breakpoints.BreakpointController;
import com.belbelio.debugger.views.breakpoints.UXPointObject;
import com.belbelio.debugger.views.breakpoints.UXTracepoint;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public abstract class RulerToggleTracepointActionDelegate extends AbstractRulerActionDelegate {

    /**
     * Should return the same kind on every call, since the title is fixed when the action is
     * created but run asks for the kind again.
     */
    abstract UXPointObject.Type getType();

    @Override
    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        return new SourceRulerAnnotationAction(editor, rulerInfo, UXTracepoint.getTracepointMenuTitle(getType())) {

            @Override
            public void run() {
                BreakpointController controller = BreakpointController.getController(ConnectionManager.getInstance().getCurrentConnection());
                int line = getVerticalRulerInfo().getLineOfLastMouseButtonActivity();

                if (line >= 0) {
                    File file = getFile();

                    if (controller != null && file != null) {
                        // The outer instance is named because getType belongs to the delegate, not
                        // to the anonymous action. line + 1 turns the zero-based ruler line into
                        // the number passed on.
                        controller.toggleTracePoint(file, line + 1, RulerToggleTracepointActionDelegate.this.getType());
                    }
                }
            }

            @Override
            public void update() {
                BreakpointController controller = BreakpointController.getController(ConnectionManager.getInstance().getCurrentConnection());
                if (controller != null) {
                    setEnabled(controller.canSetTracePoints());
                }
                else {
                    setEnabled(false);
                }
            }
        };
    }
}
