/*
 * Drives the Events view of a live debugger connection through its SWT widgets and checks the rows
 * its event model holds for ITM and STM trace files. Widget work runs on the UI thread through
 * syncExec. page() opens the view and returns its current page once that page belongs to the
 * connection. chooseSource() drives the Configuration dialog with a self-rearming timer, and
 * rows() flattens the model into strings the assertions compare. The main test sets the trace file
 * options before it fetches the page and picks a source, and it resumes only after adding a
 * breakpoint. Two short tests cover the dialog's setConfiguration before it opens and how the
 * controller logs a capture message.
 */
package com.belbelio.debugger.tests.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.belbelio.debug.core.interfaces.target.abstraction.arm.ARMInstructionSets;
import com.belbelio.debug.dtsl.ITraceCapture;
import com.belbelio.debug.dtsl.ITraceListener.MessageLevel;
import com.belbelio.debug.service.breakpoints.Breakpoint;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.events.Configuration;
import com.belbelio.debugger.views.events.ConfigurationAction;
import com.belbelio.debugger.views.events.ConfigurationDialog;
import com.belbelio.debugger.views.events.EventViewerController;
import com.belbelio.debugger.views.events.EventsPage;
import com.belbelio.debugger.views.events.EventsView;
import com.belbelio.debugger.views.events.IEventModel;
import com.belbelio.debugger.views.events.IEventRow;
import com.belbelio.debugger.views.events.itm.ITMEventModel;
import com.belbelio.debugger.views.events.stm.STMEventModel;

/** V19: the Events view shows the ITM and STM software events of a run (tests/data/events.py made the bytes). */
class EventsViewTest
{
    /** An exported configuration: port 0 text, port 5 encoded, the other ports binary. */
    private static final String ENCODINGS = "<ExportedConfiguration><EventConfiguration traceSource=\"ITM\" "
            + "protocol=\"ITM\"><Master id=\"-1\" Encoding=\"TEXT\"><![CDATA[0]]></Master><Master id=\"-1\" "
            + "Encoding=\"BINARY\"><![CDATA[1-4, 6-255]]></Master><Master id=\"-1\" Encoding=\"TAE\"><![CDATA[5]]>"
            + "</Master></EventConfiguration></ExportedConfiguration>";

    /** The rows the page's model holds, as master/channel timestamp data. */
    private static List<String> rows(EventsPage page)
    {
        // A null model or one with no rows gives an empty list, which the clear step at the end
        // relies on.
        List<String> rows = new ArrayList<String>();
        IEventModel model = page.getTableModel();
        for (int i = 0; model != null && i < model.getRows(); i++)
        {
            // Any model that is not an ITMEventModel is cast to STMEventModel.
            IEventRow row = model instanceof ITMEventModel ? ((ITMEventModel) model).getRow(i)
                    : ((STMEventModel) model).getRow(i);
            // A missing master or channel prints as "null". For example, channel 1 at time 1200
            // with no master gives "null/1 1200 0x78563412 0xefbeadde".
            rows.add(row.getMaster() + "/" + row.getChannel() + " " + row.getTimestamp() + " " + row.getData());
        }
        return rows;
    }

    /** The Events view's page of the connection (once the view shows it). */
    private static EventsPage page(ConnectionController connection) throws InterruptedException
    {
        // The one-element array lets the inner lambdas hand back the page, since captured locals
        // must be effectively final.
        Object[] page = new Object[1];
        LiveConnection.await(() -> {
            // showView must run on the UI thread, and syncExec waits until it has returned.
            Display.getDefault().syncExec(() -> {
                try
                {
                    page[0] = ((EventsView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
                            .showView(EventsView.ID)).getCurrentPage();
                }
                catch (PartInitException e)
                {
                    // The Runnable cannot throw the checked PartInitException, so it is wrapped.
                    throw new IllegalStateException(e);
                }
            });
            // The view can still show another connection's page, so the controller is compared by
            // identity.
            return page[0] instanceof EventsPage && ((EventsPage) page[0]).getController() == connection;
        });
        return (EventsPage) page[0];
    }

    /** The widgets of a kind that control holds. */
    private static <T> List<T> find(Control control, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        // Searches depth first, the control itself before its children in getChildren order, so
        // the first Combo found comes first in the list.
        if (type.isInstance(control))
            found.add(type.cast(control));
        if (control instanceof Composite)
            for (Control child : ((Composite) control).getChildren())
                found.addAll(find(child, type));
        return found;
    }

    /**
     * In the page's Configuration dialog, the user picks the trace source, presses Reset, then OK. Gives the texts
     * the dialog showed once the source was picked.
     */
    private static List<String> chooseSource(EventsPage page, String source)
    {
        List<String> texts = new ArrayList<String>();
        Display display = Display.getDefault();
        display.syncExec(() -> {
            // The timer is armed in the same syncExec before the action runs. It fires after 500
            // ms on the UI thread and re-arms itself every 500 ms until a visible shell whose data
            // is a ConfigurationDialog exists.
            display.timerExec(500, new Runnable()
            {
                @Override
                public void run()
                {
                    for (Shell shell : display.getShells())
                        if (shell.getData() instanceof ConfigurationDialog && shell.isVisible())
                        {
                            Combo sources = find(shell, Combo.class).get(0);
                            // If no item matches, indexOf gives -1, and SWT's Combo ignores an
                            // out-of-range select.
                            sources.select(List.of(sources.getItems()).indexOf("FileCapture: " + source));
                            // A programmatic select fires no Selection event in SWT, so the
                            // dialog's listeners are notified by hand.
                            sources.notifyListeners(SWT.Selection, new Event());
                            // The texts are read after the source is picked and before Reset
                            // changes anything.
                            for (Text text : find(shell, Text.class))
                                texts.add(text.getText());
                            for (Button button : find(shell, Button.class))
                                if (button.getText().equals("Reset"))
                                    button.notifyListeners(SWT.Selection, new Event());
                            // Pressing the default button closes the dialog with OK, and the
                            // return stops the polling.
                            shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                            return;
                        }
                    display.timerExec(500, this);
                }
            });
            new ConfigurationAction(page).run();
        });
        return texts;
    }

    @Test
    void aRunShowsTheItmPortsAndTheStmMastersOfItsTrace() throws Exception
    {
        // new File(null) throws NullPointerException, so the debugger.test.data system property
        // must be set.
        File data = new File(System.getProperty("debugger.test.data"));
        ConnectionController connection = LiveConnection.connect(LiveConnection.configure("V19",
                "Simulated Cortex-M4", "Bare Metal Debug", "Debug Cortex-M4",
                LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE)));
        // The trace files named in the DTSL options, as DTSL Options... sets them on the connection.
        connection.getTraceConnection().getConfiguration().setOptionValues(
                Map.of("options.sources.itm.file", new File(data, "itm.bin").getPath(),
                        "options.sources.stm.file", new File(data, "stm.bin").getPath()));
        // The page is fetched only after the trace file options point at itm.bin and stm.bin.
        EventsPage page = page(connection);
        // The channels group tells how to enter the ITM ports.
        List<String> texts = chooseSource(page, "ITM");
        assertTrue(texts.contains("Enter the ITM stimulus ports to show, as numbers or ranges such as 0-3, 7."),
                texts.toString());
        Breakpoint breakpoint = connection.commands().addBreakpointAndWait(ARMInstructionSets.THUMB, "target.c:25", true);
        connection.commands().resumeAndWait();

        // Every port (Reset), in binary.
        assertTrue(LiveConnection.await(() -> rows(page).contains("null/1 1200 0x78563412 0xefbeadde")),
                rows(page).toString());

        // The configuration of the dialog (imported): text and encoded ports.
        Display.getDefault().syncExec(() -> {
            try
            {
                // ENCODINGS is parsed by a default DOM builder, and its root element is read into
                // the state of a new Configuration on the connection's event controller.
                page.setConfiguration(new Configuration(connection.getEventController(),
                        Configuration.readState(connection.getEventController(), DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder().parse(new ByteArrayInputStream(ENCODINGS.getBytes()))
                                .getDocumentElement())));
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        // The wait ends on the row count, and only the first nine of the 31 rows are compared. The
        // "null/null 1600 Overflow" row has neither master nor channel.
        assertTrue(LiveConnection.await(() -> rows(page).size() == 31), rows(page).toString());
        assertEquals(List.of("null/0 100 boot", "null/0 1000 Hello from ITM", "null/1 1200 0x78563412 0xefbeadde",
                "null/5 1500 Encoded text", "null/null 1600 Overflow", "null/5 1700 0x01020304",
                "null/33 1800 0x21000000", "null/0 2000 tick 0", "null/1 2000 0x00000000"),
                rows(page).subList(0, 9));
        // A timestamp search selects the rows of that time.
        page.findTimestampRecord(1500, null);
        // Same one-element-array pattern as in page(), here for the selected indices read on the
        // UI thread.
        int[][] selected = new int[1][];
        assertTrue(LiveConnection.await(() -> {
            // The table must be read on the UI thread.
            Display.getDefault().syncExec(() -> selected[0] = page.getTable().getSelectedIndeces());
            return selected[0].length > 0;
        }));
        // Index 3 is "null/5 1500 Encoded text", the only row at timestamp 1500 among the rows
        // compared above.
        assertEquals(List.of(3), Arrays.stream(selected[0]).boxed().toList());

        // The dialog texts are not checked for STM; the STM rows carry masters 1 and 2.
        chooseSource(page, "STM");
        assertTrue(LiveConnection.await(() -> rows(page).size() == 5), rows(page).toString());
        assertEquals(List.of("1/0 256 0x48 0x69 0x20 0x53 0x54 0x4D 0x0A", "1/5 384 0xDEADBEEF 0x12345678",
                "2/256 512 0xBEEF 0xCAFE", "null/null 768 0x2A", "1/0 896 0x4F 0x4B"), rows(page));

        // Clear: the view reads a new, empty capture (events again after the next run/stop).
        Display.getDefault().syncExec(page::clearTrace);
        // The first capture in the collection's iteration order is the one checked.
        ITraceCapture capture = connection.getAllTraceCaptures().iterator().next();
        // Both conditions must hold together: the capture has stopped and the model is empty.
        assertTrue(LiveConnection.await(() -> !capture.isActive() && rows(page).isEmpty()), rows(page).toString());
        assertEquals(0, capture.getCaptureSize());
        // The breakpoint would stop the runs of other connections.
        connection.commands().removeBreakpointAndWait(breakpoint);
    }

    @Test
    void theConfigurationDialogTakesANewConfigurationBeforeItOpens()
    {
        // A controller of its own, not tied to any connection, is enough here.
        Configuration configuration = new Configuration(new EventViewerController());
        // Before the dialog opens it has no panels to update: this must not throw (on this thread, where a
        // failure reaches the test; the dialog touches no widget before it opens).
        new ConfigurationDialog(null, configuration.getController(), configuration).setConfiguration(configuration);
    }

    @Test
    void aMessageOfTheTraceCaptureIsLoggedWithItsText()
    {
        StringBuilder log = new StringBuilder();
        // Only each status message is kept, joined with no separator, so a second log entry would
        // break the equality below.
        ILogListener listener = (status, plugin) -> log.append(status.getMessage());
        Platform.addLogListener(listener);
        new EventViewerController().message(null, MessageLevel.WARNING, "ITM: itm.bin is missing");
        // The listener is removed before the assertion, so later platform log entries do not reach
        // the builder.
        Platform.removeLogListener(listener);

        // The controller adds the "Trace Message: " prefix, and neither the WARNING level nor the
        // null first argument appears in the text.
        assertEquals("Trace Message: ITM: itm.bin is missing", log.toString());
    }
}
