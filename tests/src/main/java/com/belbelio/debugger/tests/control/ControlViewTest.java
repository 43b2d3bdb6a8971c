/*
 * Drives the Debug Control view through its actions, context menu and view menu on live
 * connections, and checks the tree's text after each step. Each test opens its own connection
 * under a distinct name and shows the view. After every action it waits for the tree text to match
 * what is expected, since the view changes only once the target has stopped. The rows read one
 * item per line, indented two spaces per level: the connection with its state, then the
 * architecture, then the core with its stop reason, then its frames with the innermost first. The
 * last test starts its own gdbserver process and destroys it when done.
 */
package com.belbelio.debugger.tests.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import com.belbelio.debug.service.IFunction;
import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.UXContextManager;
import com.belbelio.debugger.control.UXThread;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.control.ControlView;
import com.belbelio.debugger.views.control.actions.ContinueAction;
import com.belbelio.debugger.views.control.actions.DisconnectAction;
import com.belbelio.debugger.views.control.actions.PauseAction;
import com.belbelio.debugger.views.control.actions.RemoveConnectionAction;
import com.belbelio.debugger.views.control.actions.ResetDropDownAction;
import com.belbelio.debugger.views.control.actions.StepAction;
import com.belbelio.debugger.views.control.actions.StepModeAction;
import com.belbelio.debugger.views.control.actions.StepOverAction;
import com.belbelio.debugger.views.control.actions.StepReturnAction;

/** V1: the Debug Control view as a user works it, on the stand-in target with target.elf loaded. */
class ControlViewTest
{
    @Test
    void stepsIntoCallsAndOutOfThemShowingTheFrames() throws Exception
    {
        ConnectionController connection = Ui.connect("V1 steps");
        ControlView view = Ui.show(ControlView.ID);
        Tree tree = view.getViewer().getTree();
        // The whole tree is matched exactly once, with the core stopped at main+0x6 by a
        // breakpoint; later checks match only the tail with endsWith.
        Ui.awaitRows(tree, "V1 steps",
                t -> t.equals("V1 steps Connected \n  ARMv7-M\n    Cortex-M4 #0 Breakpoint\n      main+0x6\n"));
        // Kept so the assertion below can compare this object with the thread the model holds
        // after the step.
        UXThread core = connection.getThreadModel().getCurrentThread();

        // Line 22 to 24, then into bump: its frame above main's. A source step is not an instruction step.
        Ui.press(view, StepAction.class);
        // The stop reason changes from Breakpoint to Step, and main's frame moves 6 bytes, from
        // main+0x6 to main+0xc.
        Ui.awaitRows(tree, "V1 steps", t -> t.endsWith(" Step\n      main+0xc\n"));
        // The stop updates the core the model already holds rather than replacing it.
        assertSame(core, connection.getThreadModel().getCurrentThread());
        Ui.press(view, StepAction.class);
        // The second step enters the call, so bump's frame is listed above main's, which now shows
        // main+0x10.
        Ui.awaitRows(tree, "V1 steps", t -> t.endsWith("\n      bump+0x4\n      main+0x10\n"));
        // Main's frame is selected before the context menu is used, so Step Out to This Frame has
        // a frame to run to.
        Ui.select(Ui.item(tree, "main+"));
        Ui.contextMenu(tree, "Step Out to This Frame");
        // Only main's frame remains, still at main+0x10, and the stop reason is again Step.
        Ui.awaitRows(tree, "V1 steps", t -> t.endsWith(" Step\n      main+0x10\n"));

        // Over the rest of line 21 to line 25, which calls add.
        Ui.press(view, StepOverAction.class);
        // Stepping over leaves the core in main at main+0x1c, and no frame for add is shown.
        Ui.awaitRows(tree, "V1 steps", t -> t.endsWith("\n      main+0x1c\n"));
        Ui.press(view, StepAction.class);
        // A plain step from here enters add, whose frame lies above main's at main+0x28.
        Ui.awaitRows(tree, "V1 steps", t -> t.endsWith("\n      add+0xa\n      main+0x28\n"));
        Ui.press(view, StepReturnAction.class);
        // Stepping out of add stops in main at main+0x28, the offset main showed while add was on
        // the stack.
        Ui.awaitRows(tree, "V1 steps", t -> t.endsWith(" Step\n      main+0x28\n"));
    }

    @Test
    void continuesToTheNextBreakpointPausesResetsAndDisconnects() throws Exception
    {
        ConnectionController connection = Ui.connect("V1 runs");
        ControlView view = Ui.show(ControlView.ID);
        Tree tree = view.getViewer().getTree();
        // get() waits for the console command to finish, so the breakpoint exists before Continue
        // is pressed.
        connection.commands().consoleCommand("break target.c:25").get();
        // The buttons act on the connection chosen in the view (the user's click on its row).
        Ui.awaitRows(tree, "V1 runs", t -> t.endsWith("\n      main+0x6\n"));
        Ui.select(Ui.item(tree, "V1 runs"));

        Ui.press(view, ContinueAction.class);
        Ui.awaitRows(tree, "V1 runs", t -> t.endsWith("Breakpoint #1\n      main+0x1c\n"));
        // Pause follows Continue with no wait between them; the core is then expected as Stopped,
        // and main+0x1c is again the last row.
        Ui.press(view, ContinueAction.class);
        Ui.press(view, PauseAction.class);
        Ui.awaitRows(tree, "V1 runs", t -> t.endsWith("Stopped\n      main+0x1c\n"));
        // The reset is confirmed with System Reset, after which main shows with no offset.
        Ui.press(view, ResetDropDownAction.class);
        Ui.answer("System Reset", "System Reset");
        Ui.awaitRows(tree, "V1 runs", t -> t.endsWith("Stopped\n      main\n"));
        Ui.press(view, DisconnectAction.class);
        // Once disconnected, only the connection's own row is left, marked Disconnected, with
        // nothing beneath it.
        Ui.awaitRows(tree, "V1 runs", t -> t.equals("V1 runs Disconnected \n"));

        // Given a color (as by Edit Context..., whose dialog is GTK's own) and removed, the connection's context keeps
        // the color while another connects, and has it when the same configuration connects again.
        UXContextManager contexts = UXContextManager.getInstance();
        RGB color = new RGB(128, 0, 64);
        contexts.setContextColor(contexts.findControllerContext(connection), color);
        Ui.press(view, RemoveConnectionAction.class);
        Ui.connect("V1 runs other");
        assertEquals(color, contexts.findControllerContext(Ui.connect("V1 runs")).getRGB());
    }

    /** Loads file through Load... in the way of type (the dialog's list), at offset. */
    private static void load(ControlView view, int type, String file, String offset) throws InterruptedException
    {
        Ui.menu(view, "Load...");
        Shell dialog = Ui.dialog("Load Files");
        Ui.sync(() -> {
            // The first combo picks the load type by index, and the second takes the file path.
            // SWT's select sends no Selection event, so the listeners are notified by hand so that
            // the dialog reacts to the new type.
            List<Combo> combos = LiveConnection.all(dialog, Combo.class);
            combos.get(0).select(type);
            combos.get(0).notifyListeners(SWT.Selection, new Event());
            combos.get(1).setText(file);
            Ui.find(dialog, Text.class, null).setText(offset);
            return null;
        });
        Ui.answer("Load Files", "OK");
    }

    @Test
    void loadsTheImageAndItsSymbolsInEachWay() throws Exception
    {
        ConnectionController connection = Ui.connect("V1 loads");
        ControlView view = Ui.show(ControlView.ID);
        Commands commands = connection.commands();
        // Returns the name of the function that the current symbols put at an address, or null
        // where none does; the test uses it to tell which images' symbols are loaded.
        Function<Long, String> function = address -> {
            try
            {
                // -1: null when the PC is at the entry point, the start of main.
                if (address == -1)
                    return commands.getExecutionAddressAndWait().getAddress() == 0x8044 ? null : "";
                IFunction f = commands
                        .findFunctionAndWait(commands.createAddressAndWait("0x" + Long.toHexString(address)));
                return f == null ? null : f.getName();
            }
            catch (Exception e)
            {
                // Checked exceptions from the waiting calls are wrapped unchecked so the lambda
                // fits Function.
                throw new IllegalStateException(e);
            }
        };

        // Symbols of a second image (a copy) beside those of target.elf.
        Path copy = Files.createTempFile("other", ".elf");
        // The copy has another file name, so the same symbols can be loaded a second time at
        // another offset.
        Files.copy(Path.of(LiveConnection.IMAGE), copy, StandardCopyOption.REPLACE_EXISTING);
        load(view, 0, copy.toString(), "0x10000");
        // With type 0 and offset 0x10000, add, at 0x8000 in target.elf, is also found at 0x8000 +
        // 0x10000 = 0x18000. It is still found at 0x8000, so the symbols held before stay.
        assertTrue(LiveConnection.await(() -> "add".equals(function.apply(0x18000L))));
        assertEquals("add", function.apply(0x8000L));
        load(view, 1, LiveConnection.IMAGE, "0x20000");
        assertTrue(LiveConnection.await(() -> "add".equals(function.apply(0x28000L))));
        // Type 1 at offset 0x20000 puts add at 0x28000 and leaves nothing at 0x8000, so this type
        // drops the symbols held before.
        assertEquals(null, function.apply(0x8000L));
        // The PC is moved to 0x8050, away from main's start at 0x8044, so a null for -1 afterwards
        // shows that the load set the PC back to the entry point.
        commands.consoleCommand("set var $pc = 0x8050").get();
        load(view, 2, LiveConnection.IMAGE, "");
        assertTrue(LiveConnection.await(() -> function.apply(-1L) == null));
        // Type 2 resets the PC but adds no symbols at 0x8000.
        assertEquals(null, function.apply(0x8000L));
        commands.consoleCommand("set var $pc = 0x8050").get();
        load(view, 3, LiveConnection.IMAGE, "");
        // Type 3 both resets the PC and loads the symbols with no offset, so add is back at
        // 0x8000.
        assertTrue(LiveConnection.await(() -> function.apply(-1L) == null
                && "add".equals(function.apply(0x8000L))));
        // The symbols that type 1 placed at 0x28000 are gone after this load.
        assertEquals(null, function.apply(0x28000L));
    }

    @Test
    void showsAllThreadsFlatOrWithTheirStackAndChildThreads() throws Exception
    {
        int port = LiveConnection.freePort();
        // The server listens on a free port; the finally block destroys it even when a check
        // fails.
        Process gdbserver = LiveConnection.gdbserver(port);
        try
        {
            LiveConnection.connect(LiveConnection.configure("V1 threads", "gdbserver Target", "Linux Application Debug",
                    "Connect to already running gdbserver", "gdb_port", Integer.toString(port),
                    LiveConnection.files("CONNECT_TO_GDB_SERVER", "SYMBOLS_FILE", LiveConnection.IMAGE)));
            ControlView view = Ui.show(ControlView.ID);
            Tree tree = view.getViewer().getTree();
            Ui.awaitRows(tree, "V1 threads", t -> t.contains("  All Threads\n"));
            // All Threads is expanded first and then its first thread, because the rows under each
            // are checked only after expanding it.
            Ui.expand(Ui.item(tree, "All Threads"));
            Ui.awaitRows(tree, "V1 threads", t -> t.contains("  All Threads\n    main #1"));
            Ui.expand(Ui.sync(() -> Ui.item(tree, "All Threads").getItem(0)));
            // Flat: the thread's frames under it; hierarchical: its Stack group (and child threads).
            String thread = "  All Threads\n    main #1 Breakpoint (PID 1)\n      ";
            // Before any mode is chosen, the thread's frame main+0x6 is the last row, directly
            // under it.
            Ui.awaitRows(tree, "V1 threads", t -> t.endsWith(thread + "main+0x6\n"));

            Ui.menu(view, "Hierarchical");
            // In hierarchical mode a Stack group row takes the place of the frames under the
            // thread.
            Ui.awaitRows(tree, "V1 threads", t -> t.contains(thread + "Stack\n"));
            Ui.menu(view, "Flat");
            // Choosing Flat again brings back the frame row at the end.
            Ui.awaitRows(tree, "V1 threads", t -> t.endsWith(thread + "main+0x6\n"));
        }
        finally
        {
            gdbserver.destroy();
        }
    }
}
