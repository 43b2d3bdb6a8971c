/*
 * Exercises the Commands view through its widgets. page waits for the view's DebugConsolePage
 * anchored to the given connection, and type puts a command into the DebugCommandLine's text and
 * sends a Return traversal. awaitOutput re-reads the whole LineBufferControl until a predicate
 * holds, and fails the test with the last text read if it never does. The tests cover commands and
 * their output, Ctrl+Space completion in a popup list, and the view's Scroll Lock, Save and Clear
 * actions. The helpers are package-visible statics, so other classes in the package can drive the
 * same console.
 */
package com.belbelio.debugger.tests.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.debugConsole.ClearConsoleAction;
import com.belbelio.debugger.views.debugConsole.DebugCommandLine;
import com.belbelio.debugger.views.debugConsole.DebugConsolePage;
import com.belbelio.debugger.views.debugConsole.DebugConsoleView;
import com.belbelio.debugger.views.debugConsole.LineBufferControl;
import com.belbelio.debugger.views.debugConsole.SaveConsoleAction;
import com.belbelio.debugger.views.debugConsole.ScrollLockAction;

/** V2: the Commands view as a user types into it, on the stand-in target with target.elf loaded. */
class CommandsViewTest
{
    /** The Commands view's page of connection, once it shows. */
    static DebugConsolePage page(DebugConsoleView view, ConnectionController connection) throws InterruptedException
    {
        // The anchor's controller is compared by identity, so a page left in the view by another
        // connection is not taken.
        assertTrue(LiveConnection.await(() -> Ui.sync(() -> view.getCurrentPage() instanceof DebugConsolePage
                && ((DebugConsolePage) view.getCurrentPage()).getAnchor().getController() == connection)));
        return Ui.sync(() -> (DebugConsolePage) view.getCurrentPage());
    }

    /** Types command into the page's command line and presses Return. */
    static void type(DebugConsolePage page, String command)
    {
        Ui.sync(() -> {
            Text input = Ui.find(page.getControl(), DebugCommandLine.class, null).getTextWidget();
            input.setText(command);
            Event enter = new Event();
            enter.detail = SWT.TRAVERSE_RETURN;
            // A traversal with detail TRAVERSE_RETURN and doit true is the event SWT sends when
            // Return is pressed in a text field.
            enter.doit = true;
            input.notifyListeners(SWT.Traverse, enter);
            return null;
        });
    }

    /** The page's output, once it matches. */
    static String awaitOutput(DebugConsolePage page, Predicate<String> match) throws InterruptedException
    {
        String[] text = new String[1];
        // The assignment inside the call keeps the last text read, so the assertion message shows
        // what the output held when the wait ended.
        boolean shown = LiveConnection.await(() -> match.test(text[0] = Ui.sync(() -> {
            LineBufferControl output = Ui.find(page.getControl(), LineBufferControl.class, null);
            output.selectAll();
            return ((ITextSelection) output.getSelection()).getText();
        })));
        assertTrue(shown, text[0]);
        return text[0];
    }

    private static String read(File file)
    {
        try
        {
            return Files.readString(file.toPath());
        }
        catch (IOException e)
        {
            // Returns the exception text instead of throwing, so a wait on the file simply keeps
            // going until it can be read, and the message shows why it could not.
            return e.toString();
        }
    }

    /** The page's output widget. */
    static LineBufferControl output(DebugConsolePage page)
    {
        return Ui.sync(() -> Ui.find(page.getControl(), LineBufferControl.class, null));
    }

    @Test
    void typedCommandsRunOnTheTargetAndShowTheirOutputOrError() throws Exception
    {
        ConnectionController connection = Ui.connect("V2 commands");
        DebugConsolePage page = page(Ui.show(DebugConsoleView.ID), connection);

        type(page, "break target.c:25");
        type(page, "break main");
        type(page, "continue");
        type(page, "info registers");
        type(page, "print counter");
        type(page, "x/4 &counter");
        type(page, "frobnicate");
        // The wait ends only when the unknown command's error comes last, so every earlier command
        // has been echoed and answered by then.
        String text = awaitOutput(page,
                t -> t.endsWith("frobnicate\nUnknown command \"frobnicate\"; type help for the commands"))
                // a location names the file with the compilation directory the image gives (where target.elf was built)
                .replaceAll("\\(/[^()]*/", "(");
        assertTrue(text.contains("break target.c:25\nBreakpoint 1 at target.c:25 0x00008060 (target.c:25)\n"
                + "break main\nBreakpoint 2 at main 0x0000804A (target.c:21)\ncontinue\ninfo registers\n"
                + "R0    0x00000000\n"), text);
        assertTrue(text.contains("PC    0x00008060\nXPSR  0x01000000\nprint counter\ncounter = 5\nx/4 &counter\n"
                + "0x00009090: 0x00000005 0x00000000 0x00000000 0x00000000\n"), text);
    }

    @Test
    void completionListsTheCommandsThatFitWhatIsTyped() throws Exception
    {
        ConnectionController connection = Ui.connect("V2 completion");
        DebugConsolePage page = page(Ui.show(DebugConsoleView.ID), connection);
        Text input = Ui.sync(() -> Ui.find(page.getControl(), DebugCommandLine.class, null).getTextWidget());

        // Ctrl+Space after "s" lists set, step and stepi, with their help; Return takes the one chosen.
        String[] items = new String[1];
        assertTrue(LiveConnection.await(() -> {
            items[0] = Ui.sync(() -> {
                // setSelection(1) puts the caret after the s, as after typing it; the popup is
                // found as any visible shell holding a List, and the attempt repeats until one
                // appears.
                input.setText("s");
                input.setSelection(1);
                Event key = new Event();
                key.keyCode = ' ';
                key.character = ' ';
                key.stateMask = SWT.CTRL;
                input.notifyListeners(SWT.KeyDown, key);
                org.eclipse.swt.widgets.List list = null;
                for (org.eclipse.swt.widgets.Shell shell : input.getDisplay().getShells())
                    if (shell.isVisible() && Ui.find(shell, org.eclipse.swt.widgets.List.class, null) != null)
                        list = Ui.find(shell, org.eclipse.swt.widgets.List.class, null);
                return list == null ? null : String.join(" ", list.getItems());
            });
            return items[0] != null;
        }));
        // Four names fit s, and they are joined in the list's own order.
        assertEquals("set step stepi stop", items[0]);
        Ui.sync(() -> {
            Event down = new Event();
            down.detail = SWT.TRAVERSE_ARROW_NEXT;
            down.keyCode = SWT.ARROW_DOWN;
            // One arrow-down traversal moves from the first item, set, to step, and Return then
            // writes it into the line, which is checked after trimming.
            input.notifyListeners(SWT.Traverse, down);
            Event enter = new Event();
            enter.detail = SWT.TRAVERSE_RETURN;
            input.notifyListeners(SWT.Traverse, enter);
            return null;
        });
        assertEquals("step", Ui.sync(() -> input.getText().trim()));
    }

    @Test
    void outputIsClearedSavedAndKeptInPlaceByScrollLock() throws Exception
    {
        ConnectionController connection = Ui.connect("V2 output");
        DebugConsoleView view = Ui.show(DebugConsoleView.ID);
        DebugConsolePage page = page(view, connection);
        LineBufferControl output = output(page);
        type(page, "info registers");
        type(page, "info registers");
        // Splitting on the command gives one more piece than it has occurrences, so a length of 3
        // means both commands are shown, and the output must end with the last register line.
        awaitOutput(page, t -> t.split("info registers").length == 3 && t.endsWith("XPSR  0x01000000"));
        // A slider selection above 0 means the output has scrolled down to follow its end.
        assertTrue(LiveConnection.await(() -> Ui.sync(() -> output.getVerticalSlider().getSelection() > 0)));

        // Scrolled to the top and locked, it stays there as output comes.
        Ui.sync(() -> {
            output.getVerticalSlider().setSelection(0);
            // setSelection alone sends no event, so Selection is sent by hand, as a user's drag to
            // the top would send it.
            output.getVerticalSlider().notifyListeners(SWT.Selection, new Event());
            return null;
        });
        Ui.press(view, ScrollLockAction.class);
        type(page, "info registers");
        awaitOutput(page, t -> t.split("info registers").length == 4);
        // A fixed pause after the output arrives leaves time for any scrolling before the position
        // is checked.
        Thread.sleep(500);
        assertEquals(0, (int) Ui.sync(() -> output.getVerticalSlider().getSelection()));
        // Pressing it again releases the lock, so the new output must move the slider down again.
        Ui.press(view, ScrollLockAction.class);
        type(page, "print counter");
        awaitOutput(page, t -> t.endsWith("counter = 5"));
        assertTrue(LiveConnection.await(() -> Ui.sync(() -> output.getVerticalSlider().getSelection() > 0)));

        // nanoTime gives each run a new file name in the temp directory.
        File saved = new File(System.getProperty("java.io.tmpdir"), "commands-" + System.nanoTime() + ".txt");
        Ui.press(view, SaveConsoleAction.class);
        Ui.chooseFile(saved.getPath());
        // The saved file must end with the last command and its result; read returns the exception
        // text until the file is there.
        assertTrue(LiveConnection.await(() -> read(saved).endsWith("print counter\ncounter = 5\n")), read(saved));

        Ui.press(view, ClearConsoleAction.class);
        // The clear must leave the output completely empty.
        awaitOutput(page, String::isEmpty);
    }
}
