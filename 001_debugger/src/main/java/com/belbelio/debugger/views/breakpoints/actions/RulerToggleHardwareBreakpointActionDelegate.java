/*
 * Contributes a ruler action that toggles a hardware breakpoint on the clicked source line. It
 * mirrors the plain breakpoint action but passes true as the third argument of toggleBreakpoint
 * and shows no icon. update enables it only when the current connection has a breakpoint
 * controller that reports it can set hardware breakpoints.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.views.breakpoints.BreakpointController;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class RulerToggleHardwareBreakpointActionDelegate extends AbstractRulerActionDelegate {

    @Override
    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        return new SourceRulerAnnotationAction(editor, rulerInfo, RulerToggleHardwareBreakpointActionDelegate_LS.TITLE) {

            @Override
            public void run() {
                BreakpointController controller = BreakpointController.getController(ConnectionManager.getInstance().getCurrentConnection());
                int line = getVerticalRulerInfo().getLineOfLastMouseButtonActivity();

                // Negative ruler lines are ignored. Otherwise the zero-based ruler line plus one
                // is passed on, so the first line becomes 1.
                if (line >= 0) {
                    File file = getFile();

                    if (controller != null && file != null) {
                        controller.toggleBreakpoint(file, line + 1, true);
                    }
                }
            }

            @Override
            public void update() {
                BreakpointController controller = BreakpointController.getController(ConnectionManager.getInstance().getCurrentConnection());
                // Without a controller the action is explicitly disabled rather than left in its
                // earlier state.
                if (controller != null) {
                    setEnabled(controller.canSetHardwareBreakpoints());
                }
                else {
                    setEnabled(false);
                }
            }
        };
    }

}
