/*
 * Opens the Console and Debugger preference pages in the Preferences dialog, sets a value on each
 * and applies it. It then checks both the stored preference and its effect. The console buffer
 * limit must cut the Debug Console output, and an Always perspective choice must bring up the
 * debug perspective on the next connect. open starts the dialog asynchronously and then waits for
 * its shell, while after finds the input control laid out after a label. Both tests reset what
 * they changed in finally, so other tests start from the defaults.
 */
package com.belbelio.debugger.tests.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.preferences.PreferenceConstants;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.debugConsole.DebugConsolePage;
import com.belbelio.debugger.views.debugConsole.DebugConsoleView;

/** W2: the Debugger and Console preference pages: what is set there is saved, and used. */
class PreferencePagesTest
{
    /** Opens the preferences at the page of id, as Window > Preferences does, and returns the dialog. */
    private static Shell open(String id) throws InterruptedException
    {
        // The dialog is opened through asyncExec because its open() runs a modal loop. Run
        // directly, the call would not return until the dialog closed.
        Display.getDefault().asyncExec(() -> PreferencesUtil.createPreferenceDialogOn(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), id, null, null).open());
        return Ui.dialog("Preferences");
    }

    /** The control of type that follows the label of text among its siblings. */
    private static <T extends Control> T after(Shell dialog, String label, Class<T> type)
    {
        Label found = Ui.find(dialog, Label.class, label);
        List<Control> siblings = List.of(found.getParent().getChildren());
        // The search starts at the sibling after the label. The first later sibling for which
        // Ui.find returns a control of type is used, so a composite holding the control counts as
        // well.
        for (Control control : siblings.subList(siblings.indexOf(found) + 1, siblings.size()))
            if (Ui.find(control, type, null) != null)
                return Ui.find(control, type, null);
        // A label with nothing of type after it fails the test instead of returning null.
        throw new AssertionError("nothing after " + label);
    }

    @Test
    void theConsoleLineLimitIsSavedAndKeepsTheCommandsViewThatShort() throws Exception
    {
        IPreferenceStore store = DebuggerPlugin.getPreferences();
        ConnectionController connection = Ui.connect("W2 console");
        DebugConsolePage page = CommandsViewTest.page(Ui.show(DebugConsoleView.ID), connection);
        try
        {
            Shell dialog = open("com.belbelio.debugger.ux.preferences.ConsolePreferencePage");
            Text limit = Ui.sync(() -> after(dialog, "Commands console buffer size (lines):", Text.class));
            // Below its range the page cannot be applied.
            Ui.sync(() -> {
                // As typed: the page checks the value as each key comes up.
                limit.setText("50");
                limit.notifyListeners(SWT.KeyUp, new Event());
                return null;
            });
            // The button state is read right after the key event on the UI thread, with no wait in
            // between.
            assertFalse(Ui.sync(() -> Ui.find(dialog, Button.class, "Apply and Close").isEnabled()));
            Ui.sync(() -> {
                // As typed: the page checks the value as each key comes up.
                limit.setText("100");
                limit.notifyListeners(SWT.KeyUp, new Event());
                return null;
            });
            // Apply and Close then stores 100, and the test waits for that value in the store.
            Ui.answer("Preferences", "Apply and Close");
            assertTrue(LiveConnection.await(() -> store.getInt(PreferenceConstants.DEBUG_LIMIT) == 100));

            // 2 lines, 7 times 18 and 2 more: the first 30 go, the last 100 stay.
            for (int i = 0; i < 7; i++)
                CommandsViewTest.type(page, "info registers");
            CommandsViewTest.type(page, "print counter");
            String text = CommandsViewTest.awaitOutput(page, t -> t.endsWith("counter = 5"));
            // 130 lines are written, so the 30 that go are the 2 of the first command, all 18 of
            // the first listing and 10 of the second (2 + 18 + 10 = 30). The first kept line
            // therefore falls inside the second register listing, and startsWith pins which line
            // it is.
            assertEquals(100, text.split("\n").length);
            assertTrue(text.startsWith("R9    0x00000000\n"), text);
        }
        finally
        {
            // On the UI thread, as the preference page sets it: the consoles' listeners redraw.
            Ui.sync(() -> {
                store.setToDefault(PreferenceConstants.DEBUG_LIMIT);
                return null;
            });
        }
    }

    @Test
    void theDebuggerPagesPerspectiveChoiceIsSavedAndUsedOnTheNextLaunch() throws Exception
    {
        IPreferenceStore store = DebuggerPlugin.getPreferences();
        try
        {
            Shell dialog = open("com.belbelio.debugger.ux.preferences.DebuggerPreferencePage");
            Ui.sync(() -> {
                // The Always radio is found under the parent of the control after the label. Every
                // button beside it is set to match, because selecting a radio in code does not
                // clear the others.
                Button always = Ui.find(after(dialog, "Open the debug perspective when connecting", Control.class)
                        .getParent(), Button.class, "Always");
                for (Button choice : LiveConnection.all(always.getParent(), Button.class))
                    choice.setSelection(choice == always);
                // Only Always is notified, so the page picks up that one choice.
                always.notifyListeners(SWT.Selection, new Event());
                return null;
            });
            Ui.answer("Preferences", "Apply and Close");
            assertTrue(LiveConnection.await(() -> "always".equals(store.getString(
                    PreferenceConstants.SHOULD_SWITCH_PREFERENCE_LAUNCH_KEY))));

            Ui.sync(() -> {
                try
                {
                    // The resource perspective is shown before connecting, so any switch seen
                    // afterwards comes from the saved choice.
                    return PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective",
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            });
            Ui.connect("W2 debugger");
            assertTrue(LiveConnection.await(() -> Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage().getPerspective().getId()).equals("com.belbelio.debugger.ux.debugPerspective")));
        }
        finally
        {
            // Both perspective preferences are reset and the debug perspective is shown again,
            // even when an assertion failed.
            store.setToDefault(PreferenceConstants.SHOULD_SWITCH_PREFERENCE_LAUNCH_KEY);
            store.setToDefault(PreferenceConstants.SHOULD_SWITCH_PREFERENCE_BREAK_KEY);
            Ui.sync(() -> {
                try
                {
                    return PlatformUI.getWorkbench().showPerspective("com.belbelio.debugger.ux.debugPerspective",
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow());
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
