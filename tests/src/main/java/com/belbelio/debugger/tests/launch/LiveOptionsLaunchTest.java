/*
 * Connects live to a simulated Cortex-M4 target. It then opens the configuration editor on that
 * running connection, edits one option through the UI as a user would, and checks that the new
 * value reaches the trace connection's configuration. The edit is queued with timerExec before the
 * ConfigEditorAdapter is built on the UI thread, so it runs only once that thread dispatches
 * events, as it does while a dialog waits for input. find walks the widget tree so the text field
 * can be reached by its tooltip.
 */
package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.control.ConfigEditorAdapter;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.launcher2.configurationeditor.ConfigEditor;
import com.belbelio.debugger.tests.LiveConnection;

class LiveOptionsLaunchTest
{
    /**
     * Depth-first search that checks the control itself before its children, in order, and returns
     * the first Text whose tooltip equals tip. It returns null when nothing matches, so a caller
     * that uses the result at once fails with NullPointerException if the tooltip is absent.
     */
    private static Text find(Control control, String tip)
    {
        if (control instanceof Text && tip.equals(control.getToolTipText()))
            return (Text) control;
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                if (find(child, tip) != null)
                    return find(child, tip);
        return null;
    }

    @Test
    void dtslOptionsEditedOnTheLiveConnectionReachItsConfiguration() throws Exception
    {
        ConnectionController connection = LiveConnection.connect(LiveConnection.configure("L3 live",
                "Simulated Cortex-M4", "Bare Metal Debug", "Debug Cortex-M4",
                LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE)));

        Display display = Display.getDefault();
        display.syncExec(() -> {
            // In the editor, the user names the ITM trace file (an option that can change while connected), then OK.
            display.timerExec(500, new Runnable()
            {
                @Override
                public void run()
                {
                    // Every shell is scanned on each tick instead of keeping a reference, because
                    // the editor shell does not exist yet when the timer is set; the editor is
                    // recognised by a ConfigEditor in its data and by being visible.
                    for (Shell shell : display.getShells())
                        if (shell.getData() instanceof ConfigEditor && shell.isVisible())
                        {
                            find(shell, "The file that holds the ITM trace bytes").setText("/tmp/itm.bin");
                            // Firing Selection on the default button acts as the user's click on
                            // OK.
                            shell.getDefaultButton().notifyListeners(SWT.Selection, null);
                            return;
                        }
                    // Until a visible editor appears, the same Runnable queues itself again every
                    // 500 ms, with no limit on the number of retries.
                    display.timerExec(500, this);
                }
            });
            try
            {
                new ConfigEditorAdapter(connection, PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
            }
            catch (Exception e)
            {
                // The lambda given to syncExec cannot throw checked exceptions, so any failure
                // from the constructor is wrapped unchecked.
                throw new IllegalStateException(e);
            }
        });

        // This runs only after syncExec has returned, that is, once the adapter's constructor has
        // finished on the UI thread; the key must match the option the editor field writes.
        assertEquals("/tmp/itm.bin",
                connection.getTraceConnection().getConfiguration().getOptionValues().get("options.sources.itm.file"));
    }
}
