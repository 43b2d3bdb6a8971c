/*
 * Runs the debugged program up to the line chosen in the editor. The action reads the editor's
 * file and position, builds a source location for that file and line, and hands it to the current
 * connection controller's resume command. It ends quietly when there is no file, no controller or
 * a negative line, and it logs the case where no position can be found.
 */
package com.belbelio.debugger.source;

import com.belbelio.debug.core.engine.sources.SourceFileName;
import com.belbelio.debug.core.interfaces.sources.ISourceFileName;
import com.belbelio.debug.service.SourceLocation;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;

import java.io.File;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Point;

public class SourceRunToLineAction extends AbstractEditorAction {

    /**************************************************************************/
    /* Initialization                                                         */
    /**************************************************************************/

    public SourceRunToLineAction() {
        super(true);
    }

    /**************************************************************************/
    /* Implement IActionDelegate                                              */
    /**************************************************************************/

    @Override
    public void run(IAction action) {
        File localFile = getFile();
        if (localFile == null)
            return;

        Point location = getPosition();
        if (location == null) {
            DebuggerPlugin.log("Unable run to line: cannot identify location in this editor");
            return;
        }

        // The x coordinate of the editor position is taken as the line number, and a negative
        // value skips the request.
        final int lineNumber = location.x;

        if (lineNumber >= 0) {
            final ConnectionController controller = getCurrentController();
            if (controller == null)
                return;

            final ISourceFileName sourceFileName = new SourceFileName(localFile.getPath());
            final SourceLocation lineLocation = new SourceLocation(sourceFileName, lineNumber, 0);

            try {
                // Any exception from the resume request is logged and not rethrown, so the action
                // just ends.
                controller.commands().resumeToHere(lineLocation);
            } catch (Exception exception) {
                DebuggerPlugin.log(exception);
            }
        }
    }

}
