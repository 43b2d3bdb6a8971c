/*
 * Checks, on a live connection, which run-control actions of the Debug Control view are enabled in
 * each execution state. It also checks that the step-mode toggle switches the step actions between
 * source-line and instruction stepping. awaitEnabled builds a one-line summary of every action in
 * RUN_CONTROL and compares it with the flags it is given, while text reads the label of a toolbar
 * action. Both find actions by class among the view's contribution items. Each test connects first
 * and then presses buttons, so every state it checks follows from the order of those presses.
 */
package com.belbelio.debugger.tests.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.control.ControlView;
import com.belbelio.debugger.views.control.actions.ContinueAction;
import com.belbelio.debugger.views.control.actions.LoadMenuAction;
import com.belbelio.debugger.views.control.actions.PauseAction;
import com.belbelio.debugger.views.control.actions.StepAction;
import com.belbelio.debugger.views.control.actions.StepModeAction;
import com.belbelio.debugger.views.control.actions.StepOverAction;
import com.belbelio.debugger.views.control.actions.StepReturnAction;

/** The rules the Debug Control view's run control rests on: what is enabled in which state, and the step mode. */
class ControlRulesTest
{
    /**
     * This order fixes the order of the summary string in awaitEnabled and so the order of the
     * flags callers pass. LoadMenuAction is last and is read from the view menu, while the others
     * go through Ui.enabled.
     */
    private static final List<Class<?>> RUN_CONTROL = List.of(ContinueAction.class, PauseAction.class,
            StepAction.class, StepOverAction.class, StepReturnAction.class, LoadMenuAction.class);

    /** Waits for the buttons (and Load... of the view menu) to be enabled as given, in the order of RUN_CONTROL. */
    private static void awaitEnabled(ControlView view, Boolean... enabled) throws InterruptedException
    {
        // A one-element array lets the lambda write the summary, so the failure message can show
        // the last summary built.
        String[] shown = new String[1];
        assertTrue(LiveConnection.await(() -> {
            shown[0] = "";
            for (Class<?> type : RUN_CONTROL)
                shown[0] += type.getSimpleName() + "=" + (type == LoadMenuAction.class ? Ui.sync(() -> {
                    for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems())
                        if (item instanceof ActionContributionItem
                                && ((ActionContributionItem) item).getAction() instanceof LoadMenuAction)
                            return ((ActionContributionItem) item).getAction().isEnabled();
                    return null;
                }) : Ui.enabled(view, type)) + " ";
            // The flags are formatted in RUN_CONTROL order, and a Boolean prints as true or false
            // just as the summary does. For example, the stopped state true, false, true, true,
            // true, true gives ContinueAction=true PauseAction=false StepAction=true and so on.
            // The trailing space matches the one appended after each action.
            return shown[0].equals(String.format("ContinueAction=%s PauseAction=%s StepAction=%s StepOverAction=%s "
                    + "StepReturnAction=%s LoadMenuAction=%s ", (Object[]) enabled));
        }), shown[0]);
    }

    @Test
    void runControlIsEnabledByTheExecutionState() throws Exception
    {
        Ui.connect("V1 enablement");
        ControlView view = Ui.show(ControlView.ID);
        // Stopped at main.
        awaitEnabled(view, true, false, true, true, true, true);
        // Continue leaves the application waiting for input, so it stays running and only Pause is
        // expected to be enabled.
        Ui.press(view, ContinueAction.class);
        // Running: the application waits for input.
        awaitEnabled(view, false, true, false, false, false, false);
        Ui.press(view, PauseAction.class);
        awaitEnabled(view, true, false, true, true, true, true);
        // Out of main: the application has exited.
        Ui.press(view, StepReturnAction.class);
        // The wait for the Exited row comes before the enablement check, so the all-false state is
        // checked on the exited core and not on the one still stepping.
        Ui.awaitRows(view.getViewer().getTree(), "V1 enablement", t -> t.contains("Cortex-M4 #0 Exited"));
        awaitEnabled(view, false, false, false, false, false, false);
    }

    @Test
    void stepModeStepsBySourceLineOrByInstruction() throws Exception
    {
        Ui.connect("V1 step mode");
        ControlView view = Ui.show(ControlView.ID);
        Tree tree = view.getViewer().getTree();
        // One source step from the stop in main lands at main+0xc, where the instruction steps
        // below start.
        Ui.press(view, StepAction.class);
        Ui.awaitRows(tree, "V1 step mode", t -> t.endsWith("\n      main+0xc\n"));

        Ui.press(view, StepModeAction.class);
        // By instruction: into the call, then over the push.
        assertTrue(LiveConnection.await(() -> "Step Instruction".equals(text(view, StepAction.class))));
        assertEquals("Step Over Instruction", text(view, StepOverAction.class));
        Ui.press(view, StepAction.class);
        Ui.awaitRows(tree, "V1 step mode", t -> t.contains("\n      bump\n"));
        Ui.press(view, StepOverAction.class);
        Ui.awaitRows(tree, "V1 step mode", t -> t.contains("\n      bump+0x2\n"));

        // Back in source-line mode, one step from bump+0x2 is expected to land at bump+0x4.
        Ui.press(view, StepModeAction.class);
        assertTrue(LiveConnection.await(() -> "Step Source Line".equals(text(view, StepAction.class))));
        Ui.press(view, StepAction.class);
        Ui.awaitRows(tree, "V1 step mode", t -> t.contains("\n      bump+0x4\n"));
    }

    /**
     * Returns the label of the first toolbar action that is an instance of type, or null when
     * there is none.
     */
    private static String text(ControlView view, Class<?> type)
    {
        return Ui.sync(() -> {
            for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
                if (item instanceof ActionContributionItem
                        && type.isInstance(((ActionContributionItem) item).getAction()))
                    return ((ActionContributionItem) item).getAction().getText();
            return null;
        });
    }
}
