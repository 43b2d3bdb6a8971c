/*
 * Contributes a ruler context action that toggles an ordinary breakpoint on the source line last
 * clicked in the editor's vertical ruler. Eclipse obtains the action through createAction. update
 * enables it only while the connection manager reports a current connection. run resolves the
 * breakpoint controller for that connection, reads the clicked line and hands the file and line to
 * the controller.
 */
package com.belbelio.debugger.views.breakpoints.actions;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.views.breakpoints.BreakpointController;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class RulerToggleBreakpointActionDelegate extends AbstractRulerActionDelegate {

    /* (non-Javadoc)
     * @see org.eclipse.ui.texteditor.AbstractRulerActionDelegate#createAction(org.eclipse.ui.texteditor.ITextEditor, org.eclipse.jface.text.source.IVerticalRulerInfo)
     */
    @Override
    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        return new SourceRulerAnnotationAction(editor, rulerInfo, RulerToggleBreakpointActionDelegate_LS.TITLE,
                DebuggerPlugin.getImageDescriptor("Breakpoint.png")) {

            @Override
            public void run() {
                // The controller is looked up on each run rather than cached, so it matches
                // whichever connection is current at click time.
                BreakpointController controller = BreakpointController.getController(ConnectionManager.getInstance().getCurrentConnection());
                int line = getVerticalRulerInfo().getLineOfLastMouseButtonActivity();

                // A negative ruler line is skipped, so nothing is toggled.
                if (line >= 0) {
                    File file = getFile();

                    if (controller != null && file != null) {
                        // Ruler lines are zero-based, so a click on the first line passes 1. False
                        // is passed here, where the hardware ruler action passes true to the same
                        // call.
                        controller.toggleBreakpoint(file, line + 1, false);
                    }
                }

            }

            @Override
            public void update() {
                ConnectionController controller = ConnectionManager.getInstance().getCurrentConnection();
                setEnabled(controller != null);
            }
        };
    }
}
