/*
 * Contributes a ruler action that toggles a streamline stop point on the clicked source line,
 * shown with the StreamlineStop icon. It differs from the start-point action only in its title,
 * its icon and the false flag passed to toggleStreamlineBreakpoint. update enables it when a
 * current connection exists and that connection's breakpoint controller can set streamline
 * breakpoints. run acts only on a non-negative ruler line, with both controller and file present.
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

public class RulerToggleStreamlineStopPointActionDelegate extends AbstractRulerActionDelegate {

    @Override
    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        return new SourceRulerAnnotationAction(editor, rulerInfo, RulerToggleStreamlineStopPointActionDelegate_LS.TITLE,
            DebuggerPlugin.getImageDescriptor("StreamlineStop.png")) {

            @Override
            public void run() {
                BreakpointController controller = BreakpointController.getController(ConnectionManager.getInstance().getCurrentConnection());
                int line = getVerticalRulerInfo().getLineOfLastMouseButtonActivity();

                if (line >= 0) {
                    File file = getFile();
                    if (controller != null && file != null) {
                        controller.toggleStreamlineBreakpoint(file, line + 1, false);
                    }
                }

            }

            @Override
            public void update() {
                ConnectionController controller = ConnectionManager.getInstance().getCurrentConnection();
                // A missing connection leaves the action disabled before the controller is asked.
                boolean enabled = controller != null;
                if(enabled) {
                    enabled = BreakpointController.getController(controller).canSetStreamlineBreakpoints();
                }
                setEnabled(enabled);
            }
        };
    }
}
