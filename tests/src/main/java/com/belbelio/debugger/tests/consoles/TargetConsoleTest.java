/*
 * Checks the Target console of gdbserver connections. configure builds a Linux launch that starts
 * gdbserver on a given port and downloads the program to /tmp, and awaitConsole reads the
 * console's LineBufferControl until it contains the expected text. The tests show the view after a
 * good launch, keep two connections on separate free ports while one of them closes, and launch
 * with a taken port or a file that is not a program. For those failures, assertFailsWith hides the
 * console first, so the failing launch must reopen it, and it adds the launch log to the messages.
 */
package com.belbelio.debugger.tests.consoles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.debugConsole.LineBufferControl;
import com.belbelio.debugger.views.targetConsole.TargetConsoleView;

/** The setup script of the gdbserver target starts gdbserver; the Target console shows what it prints. */
class TargetConsoleTest
{
    private static final IWorkbenchPage PAGE = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();

    private static ILaunchConfiguration configure(String name, int port, String program) throws Exception
    {
        return LiveConnection.configure(name, "gdbserver Target", "Linux Application Debug",
                "Start gdbserver and debug application", "gdb_port", Integer.toString(port),
                LiveConnection.files("DOWNLOAD_DEBUG", "TARGET_DOWNLOAD_DIR", "/tmp", "APP_ON_HOST_TO_DOWNLOAD",
                        program));
    }

    /** The text of the Target console once the view is in front and shows expected. */
    private static String awaitConsole(String expected) throws InterruptedException
    {
        // Starts as "" rather than null so that contains works before the view is first seen;
        // afterwards it keeps the last text read.
        String[] text = { "" };
        LiveConnection.await(() -> {
            Display.getDefault().syncExec(() -> {
                IViewPart view = PAGE.findView(TargetConsoleView.ID);
                // Only a visible view counts, so after assertFailsWith hides it, the wait succeeds
                // only once the launch brings it back.
                if (view != null && PAGE.isPartVisible(view))
                    text[0] = Widgets.text(Widgets.find(((TargetConsoleView) view).getCurrentPage().getControl(),
                            LineBufferControl.class));
            });
            return text[0].contains(expected);
        });
        return text[0];
    }

    @Test
    void showsWhatTheSetupScriptPrints() throws Exception
    {
        // A known free port lets the test look for that exact number in gdbserver's listening
        // message.
        int port = LiveConnection.freePort();
        assertTrue(LiveConnection.connect(configure("V17", port, LiveConnection.IMAGE)).isConnected());
        Display.getDefault().syncExec(() -> {
            try
            {
                PAGE.showView(TargetConsoleView.ID);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });

        String text = awaitConsole("Remote debugging from host");
        assertTrue(text.contains("Listening on port " + port), text);
    }

    @Test
    void eachConnectionKeepsItsGdbserverUntilItIsDisconnected() throws Exception
    {
        ConnectionController first = LiveConnection.connect(configure("V17 first", LiveConnection.freePort(),
                LiveConnection.IMAGE));
        ConnectionController second = LiveConnection.connect(configure("V17 second", LiveConnection.freePort(),
                LiveConnection.IMAGE));

        // Closing the first connection must leave the second one working, which the value read
        // below checks.
        first.closeConnectionAndCleanup();

        // The second still reads its program's memory through its gdbserver.
        assertTrue(second.isConnected());
        Commands commands = second.commands();
        // Reading a value back through the second connection shows that it still reaches target
        // memory after the first one's cleanup.
        assertEquals("5",
                commands.getValueService().getValue(commands.evaluateExpressionAndWait(null, "counter", false)));
    }

    @Test
    void aFailingSetupScriptOpensTheViewWithItsError() throws Exception
    {
        // Port 0 lets the socket take any free port. Holding the socket inside the try keeps that
        // port busy while gdbserver tries to use it, and it is closed afterwards.
        try (ServerSocket taken = new ServerSocket(0))
        {
            assertFailsWith(configure("V17 port taken", taken.getLocalPort(), LiveConnection.IMAGE),
                    "Address already in use");
        }
        // The Files tab refuses a missing file; a file that is there but no program gets as far as gdbserver.
        String source = LiveConnection.IMAGE.replace(".elf", ".c");
        assertFailsWith(configure("V17 not a program", LiveConnection.freePort(), source),
                "Cannot exec " + source + ": Permission denied.");
    }

    /** Launching config fails; the Target console opens with gdbserver's error. */
    private static void assertFailsWith(ILaunchConfiguration config, String error) throws Exception
    {
        Display.getDefault().syncExec(() -> PAGE.hideView(PAGE.findView(TargetConsoleView.ID)));

        // The log of the failed launch goes into both failure messages, so a mismatch shows what
        // the connection reported.
        String log = LiveConnection.connectFailing(config);

        String text = awaitConsole(error);
        assertTrue(text.contains(error), text + "\n" + log);
        assertTrue(log.contains("gdbserver ended with exit code 1"), log);
    }
}
