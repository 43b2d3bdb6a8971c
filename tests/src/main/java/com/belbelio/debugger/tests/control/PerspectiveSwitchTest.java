/*
 * Checks when the workbench switches to the debug perspective under the launch and breakpoint
 * preferences. The cases run in turn: a prompt on launch answered Yes, a prompt on a breakpoint
 * answered No with the decision remembered, no switch on the next breakpoint, and an Always launch
 * with no question. show opens a perspective in the active window, perspective reads the active
 * one's id, and asked tells whether the confirmation dialog is visible. Each case first shows the
 * resource perspective so that a switch can be seen. The finally block resets both preferences and
 * returns to the debug perspective for the tests that follow.
 */
package com.belbelio.debugger.tests.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.plugin.DebuggerPlugin;
import com.belbelio.debugger.preferences.PreferenceConstants;
import com.belbelio.debugger.tests.LiveConnection;

/** W1: the debug perspective comes to the front on a launch and on a breakpoint: always, never or if the user says. */
class PerspectiveSwitchTest
{
    private static final String DEBUG = "com.belbelio.debugger.ux.debugPerspective";
    private static final String TITLE = "Confirm Perspective Switch";

    private static void show(String perspective)
    {
        Ui.sync(() -> {
            try
            {
                // showPerspective throws a checked exception, which is wrapped so the lambda can
                // return its result.
                return PlatformUI.getWorkbench().showPerspective(perspective,
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow());
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String perspective()
    {
        return Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective()
                .getId());
    }

    /** Whether a dialog of title is open now. */
    private static boolean asked()
    {
        return Ui.sync(() -> {
            // Only visible shells whose title is the confirmation title count as a question being
            // asked.
            for (Shell shell : Display.getDefault().getShells())
                if (shell.isVisible() && TITLE.equals(shell.getText()))
                    return true;
            return false;
        });
    }

    @Test
    void theDebugPerspectiveComesOnALaunchOrABreakpointAsTheUserChooses() throws Exception
    {
        IPreferenceStore store = DebuggerPlugin.getPreferences();
        try
        {
            // Prompt on launch: yes.
            show("org.eclipse.ui.resourcePerspective");
            // This first launch relies on the launch preference prompting. Answering Yes must
            // bring up the debug perspective.
            ConnectionController connection = Ui.connect("W1");
            // Asked once (its first stop, at a breakpoint, does not ask again on top).
            Ui.answer(TITLE, "Yes");
            assertTrue(LiveConnection.await(() -> DEBUG.equals(perspective())));
            assertTrue(!asked());

            // Prompt on a breakpoint: no, and remember it.
            show("org.eclipse.ui.resourcePerspective");
            // Two breakpoints are set. The first resume stops at one and raises the prompt, and
            // the second resume reaches the other, where the remembered No must hold.
            connection.commands().consoleCommand("break target.c:25").get();
            connection.commands().consoleCommand("break target.c:26").get();
            connection.commands().resume();
            Shell dialog = Ui.dialog(TITLE);
            Ui.sync(() -> {
                Button remember = Ui.find(dialog, Button.class, "Remember my decision");
                // Setting the toggle in code sends no event, so its Selection listeners are
                // notified by hand before No is pressed.
                remember.setSelection(true);
                remember.notifyListeners(SWT.Selection, new Event());
                return null;
            });
            Ui.answer(TITLE, "No");
            assertTrue(LiveConnection.await(() -> MessageDialogWithToggle.NEVER.equals(
                    store.getString(PreferenceConstants.SHOULD_SWITCH_PREFERENCE_BREAK_KEY))));

            // Never on a breakpoint: the next one leaves the perspective as it is.
            connection.commands().resume();
            // Nothing is meant to happen here, so there is no event to wait on. A fixed pause
            // gives the stop time to be reported before the checks.
            Thread.sleep(2000);
            assertTrue(!asked());
            assertEquals("org.eclipse.ui.resourcePerspective", perspective());

            // Always on launch: no question.
            store.setValue(PreferenceConstants.SHOULD_SWITCH_PREFERENCE_LAUNCH_KEY, MessageDialogWithToggle.ALWAYS);
            Ui.connect("W1 always");
            assertTrue(LiveConnection.await(() -> DEBUG.equals(perspective())));
            assertTrue(!asked());
        }
        finally
        {
            store.setToDefault(PreferenceConstants.SHOULD_SWITCH_PREFERENCE_LAUNCH_KEY);
            store.setToDefault(PreferenceConstants.SHOULD_SWITCH_PREFERENCE_BREAK_KEY);
            show(DEBUG);
        }
    }
}
