/*
 * Drives the semihosting App console of a simulated Cortex-M4 connection through its SWT widgets,
 * as a user would. connect records the controller in mConnection so that awaitPage takes only the
 * console page anchored to that connection. type then sends key events to the page's
 * LineBufferControl, and awaitText reads the whole buffer back until the echoed text appears. All
 * widget access runs inside DISPLAY.syncExec, so each helper blocks until the UI thread has done
 * its part, and each wait is a condition handed to LiveConnection.await.
 */
package com.belbelio.debugger.tests.consoles;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.debugConsole.LineBufferControl;
import com.belbelio.debugger.views.semihostingConsole.SemihostingConsolePage;
import com.belbelio.debugger.views.semihostingConsole.SemihostingConsoleView;

/** The simulated application echoes, through semihosting, each line the App console sends it. */
class AppConsoleTest
{
    private static final Display DISPLAY = Display.getDefault();
    /**
     * Taken once, when the class loads, from the first workbench window, so the tests need that
     * window to have an active page by then.
     */
    private static final IWorkbenchPage PAGE = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();

    /**
     * Set by connect; awaitPage compares page anchors with it by identity, so a page belonging to
     * another connection is never taken.
     */
    private ConnectionController mConnection;

    private ConnectionController connect(String name) throws Exception
    {
        mConnection = LiveConnection.connect(LiveConnection.configure(name, "Simulated Cortex-M4", "Bare Metal Debug",
                "Debug Cortex-M4", LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE)));
        return mConnection;
    }

    /** The connection's App console page, once the view is in front (and waiting for input); null if it never is. */
    private SemihostingConsolePage awaitPage(boolean inputMode) throws InterruptedException
    {
        // A one-element array lets the UI-thread lambda hand the page back; it stays null until a
        // matching page is seen.
        SemihostingConsolePage[] console = new SemihostingConsolePage[1];
        LiveConnection.await(() -> {
            DISPLAY.syncExec(() -> {
                IViewPart view = PAGE.findView(SemihostingConsoleView.ID);
                // In input mode the page must also accept writes; with inputMode false, any
                // visible page of this connection will do, even a stopped one.
                if (view != null && PAGE.isPartVisible(view)
                        && ((SemihostingConsoleView) view).getCurrentPage() instanceof SemihostingConsolePage page
                        && page.getAnchor().getController() == mConnection && (page.canWrite() || !inputMode))
                    console[0] = page;
            });
            return console[0] != null;
        });
        return console[0];
    }

    /** Types text into the console as keys pressed there. */
    private static LineBufferControl type(SemihostingConsolePage console, String text)
    {
        LineBufferControl[] buffer = new LineBufferControl[1];
        DISPLAY.syncExec(() -> {
            // The buffer is looked up afresh on each call, and each event carries only a
            // character, so Return is written as \r and backspace as \b in text.
            buffer[0] = Widgets.find(console.getControl(), LineBufferControl.class);
            for (char c : text.toCharArray())
            {
                Event key = new Event();
                key.character = c;
                buffer[0].notifyListeners(SWT.KeyDown, key);
            }
        });
        return buffer[0];
    }

    /** The console's text once it holds expected. */
    private static String awaitText(LineBufferControl buffer, String expected) throws InterruptedException
    {
        String[] text = new String[1];
        LiveConnection.await(() -> {
            DISPLAY.syncExec(() -> text[0] = Widgets.text(buffer));
            // The check uses contains, not equals, because the buffer also keeps everything shown
            // before.
            return text[0].contains(expected);
        });
        return text[0];
    }

    @Test
    void theApplicationAsksForInputAndEchoesWhatIsTyped() throws Exception
    {
        ConnectionController connection = connect("V16");
        // Hiding the view first means awaitPage only succeeds if the view comes to the front again
        // once the application runs.
        DISPLAY.syncExec(() -> PAGE.hideView(PAGE.findView(SemihostingConsoleView.ID)));

        connection.commands().resumeAndWait();

        SemihostingConsolePage console = awaitPage(true);
        assertTrue(console != null);
        // Typing hello\r puts the typed line in the buffer, followed on the next line by the
        // application's echo, which gives hello\nhello.
        String text = awaitText(type(console, "hello\r"), "hello\nhello");
        assertTrue(text.contains("hello\nhello"), text);
    }

    @Test
    void keysReachTheApplicationOnlyInInputModeAndEditTheLineUntilItIsSent() throws Exception
    {
        ConnectionController connection = connect("V16 input mode");
        DISPLAY.syncExec(() -> {
            try
            {
                // Shown before resuming, so the page already exists while the application is
                // stopped and awaitPage(false) can take it.
                PAGE.showView(SemihostingConsoleView.ID);
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        SemihostingConsolePage stopped = awaitPage(false);
        // Stopped, the application reads nothing: what is typed goes nowhere.
        assertFalse(stopped.canWrite());
        // Typed while stopped; the last assertion checks that none of it shows up later.
        type(stopped, "lost\r");

        connection.commands().resumeAndWait();
        SemihostingConsolePage console = awaitPage(true);
        // The backspace removes b before Return sends the line, so both the edited line and its
        // echo read ac.
        String text = awaitText(type(console, "ab\bc\r"), "ac\nac");

        assertTrue(text.endsWith("ac\nac"), text);
        assertFalse(text.contains("lost"), text);
    }
}
