/*
 * Checks that a capture start point and a capture stop point, set from the ruler, each run their
 * capture service once and let the target run to its end without stopping. Since the services
 * report through the platform log, a log listener collects the messages for the run. The
 * connection goes to a `gdbserver` started on a free port instead of the simulated target, and the
 * `finally` block removes the listener and ends that process even when an assertion fails.
 */
package com.belbelio.debugger.tests.breakpoints;

import static com.belbelio.debugger.tests.breakpoints.Ui.*;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;

/** W3: capture start and stop breakpoints run the capture tool's services and let the target run on. */
class CaptureBreakpointTest
{
    @Test
    void captureStartAndStopPointsRunTheCaptureServicesAndResume() throws Exception
    {
        StringBuilder log = new StringBuilder();
        // Each logged status message goes on its own line, which the ordered check at the end
        // relies on.
        ILogListener listener = (status, plugin) -> log.append(status.getMessage()).append('\n');
        int port = LiveConnection.freePort();
        // The server process is started before the listener is added, and the `try` starts after
        // both, so cleanup only covers what exists.
        Process gdbserver = LiveConnection.gdbserver(port);
        Platform.addLogListener(listener);
        try
        {
            // Editors from earlier tests are closed, as `Ui.connect` does for the simulated
            // target.
            ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
            ConnectionController connection = LiveConnection.connect(noSemihosting(LiveConnection.configure("W3",
                    "gdbserver Target", "Linux Application Debug", "Connect to already running gdbserver", "gdb_port",
                    Integer.toString(port), LiveConnection.files("CONNECT_TO_GDB_SERVER", "SYMBOLS_FILE", LiveConnection.IMAGE))));
            AbstractTextEditor editor = editor();
            rulerMenu(editor, 25, "Toggle Capture Start Point");
            rulerMenu(editor, 26, "Toggle Capture Stop Point");
            assertTrue(LiveConnection.await(() -> rows().size() == 2), rows()::toString);

            // A single resume must pass both points and reach the end, since neither point stops
            // the target.
            connection.commands().resumeAndWait();

            assertTrue(LiveConnection.await(() -> exited(connection)));
            // The start service must be logged right before the stop service, both in one run.
            assertTrue(log.toString().contains("Capture service run: startcapture\nCapture service run: stopcapture\n"),
                    log::toString);
            // Each of the two rows must show one hit, counted even though the target never
            // stopped.
            assertTrue(rows().stream().allMatch(r -> r.contains("1 hit")), rows()::toString);
        }
        finally
        {
            Platform.removeLogListener(listener);
            gdbserver.destroy();
        }
    }
}
