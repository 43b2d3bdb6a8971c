package com.belbelio.debugger.tests.consoles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.belbelio.debug.core.interfaces.datamodel.IDataModel;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelField;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelRecord;
import com.belbelio.debug.core.interfaces.datamodel.IDataModelTable;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.tests.LiveConnection;
import com.belbelio.debugger.views.common.FreezeAction;
import com.belbelio.debugger.views.common.RefreshAction;
import com.belbelio.debugger.views.data.DataController;
import com.belbelio.debugger.views.data.DataHeader;
import com.belbelio.debugger.views.data.DataPage;
import com.belbelio.debugger.views.data.DataView;
import com.belbelio.debugger.views.data.Database;
import com.belbelio.debugger.views.data.TablePanel;
import com.belbelio.eclipse.toolkit.widget.outline.Column;
import com.belbelio.eclipse.toolkit.widget.outline.Outline;

/** The OS tables of the stand-in RTOS in the Data view, worked as a user works them. */
class DataViewTest
{
    private static final Display DISPLAY = Display.getDefault();

    private static <T> T ui(Callable<T> call)
    {
        // syncExec takes a Runnable, so the result leaves through this array, and a checked
        // exception is rethrown as IllegalStateException so that it fails the calling test.
        Object[] result = new Object[1];
        DISPLAY.syncExec(() -> {
            try
            {
                result[0] = call.call();
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        // The cast is unchecked: the caller's T decides the type, and a mismatch only surfaces
        // where the result is used.
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    private ConnectionController mConnection;

    /** A connection with the OS awareness of the stand-in RTOS, chosen on the OS tab. */
    private ConnectionController connect(String name) throws Exception
    {
        mConnection = LiveConnection.connect(LiveConnection.configure(name, "Simulated Cortex-M4", "Bare Metal Debug",
                "Debug Cortex-M4", "os_extension_id", "standin.rtos",
                LiveConnection.files("ICE_DEBUG", "APP_ON_HOST_TO_DOWNLOAD", LiveConnection.IMAGE)));
        return mConnection;
    }

    private static Outline outline(DataView view)
    {
        return Widgets.find(((DataPage) view.getCurrentPage()).getControl(), TablePanel.class).getOutline();
    }

    private static Column column(Outline outline, String title)
    {
        // Names are matched exactly, trailing markers such as the star in ID* included, and
        // findFirst().get() throws NoSuchElementException when no column has that title.
        return outline.getModel().getColumns().stream().filter(c -> c.getName().equals(title)).findFirst().get();
    }

    /** The text of the cell in the first row and the column titled title, once it reads expected ("" for any). */
    private static String cell(DataView view, String title, String expected) throws InterruptedException
    {
        // Stays null until the outline has a row; an expected of "" is contained in every string,
        // so that call waits only for a first row.
        String[] text = { null };
        LiveConnection.await(() -> ui(() -> {
            Outline outline = outline(view);
            // The row count is checked first because the table can still be empty while its
            // records are being fetched.
            if (outline != null && outline.getModel().getRowCount() > 0)
                text[0] = outline.getModel().getRows().get(0).getDataAsText(column(outline, title));
            return text[0] != null && text[0].contains(expected);
        }));
        return text[0];
    }

    /** Chooses text in the menu of the header over the column titled title. */
    private static void headerMenu(DataView view, String title, String text)
    {
        ui(() -> {
            Outline outline = outline(view);
            DataHeader header = Widgets.find(outline.getParent(), DataHeader.class);
            Rectangle cell = outline.getAdjustedCellBounds(outline.getModel().getRows().get(0), column(outline, title));
            // Puts the cursor 2 pixels inside the column's left edge in header coordinates, minus
            // the horizontal scroll. For example, a cell at x 120 with the bar at 40 gives header
            // point (82, 2), so the menu is chosen over that column.
            DISPLAY.setCursorLocation(header.toDisplay(cell.x + 2 - outline.getHorizontalBar().getSelection(), 2));
            Widgets.choose(header, text);
            return null;
        });
    }

    @Test
    void showsTheOsTablesWithTheirFormatsColumnsAndLinks() throws Exception
    {
        ConnectionController connection = connect("V18");
        IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
        DataView view = ui(() -> (DataView) page.showView(DataView.ID));

        // The user picks the Images table, then the Threads table.
        for (String table : new String[] { "Images", "Threads" })
        {
            assertTrue(LiveConnection.await(() -> ui(() -> {
                Combo combo = Widgets.find(((DataPage) view.getCurrentPage()).getControl(), Combo.class);
                // select alone sends no event, so the Selection notification is sent by hand; the
                // condition repeats until the view reports the chosen table as current.
                combo.select(combo.indexOf(table));
                combo.notifyListeners(SWT.Selection, null);
                return view.getCurrentTable() != null && view.getCurrentTable().getTitle().equals(table);
            })));
        }
        assertEquals("main", cell(view, "Name", "main"));
        assertEquals("target.elf", cell(view, "Image", "target.elf"));

        // Formats and columns, from the header's menu.
        headerMenu(view, "ID*", "Hexadecimal");
        // The wait accepts any text containing 0x, and the assertion then requires exactly 0x1 in
        // the first row's ID* cell.
        assertEquals("0x1", cell(view, "ID*", "0x"));
        headerMenu(view, "Core", "Core");
        // Choosing Core in that column's header menu must leave the Core column hidden.
        assertTrue(ui(() -> !column(outline(view), "Core").isVisible()));

        // The thread's image, in a second Data view.
        ui(() -> {
            Outline outline = outline(view);
            outline.getModel().select(outline.getModel().getRows().get(0), false);
            // Acts on the first row, selected just before; the result is looked for below as the
            // Data view that is not view.
            Widgets.choose(outline, "Show Images for This Image");
            return null;
        });
        assertTrue(LiveConnection.await(() -> ui(() -> {
            // The second view is any Data view reference other than view, and it must list exactly
            // one image, target.elf, in its Name* column.
            for (IViewReference ref : page.getViewReferences())
                if (ref.getId().equals(DataView.ID) && ref.getView(false) != view)
                {
                    Outline images = outline((DataView) ref.getView(false));
                    return images != null && images.getModel().getRowCount() == 1 && "target.elf"
                            .equals(images.getModel().getRows().get(0).getDataAsText(column(images, "Name*")));
                }
            return false;
        })));

        // Frozen, the view keeps what it shows while the target moves on; a refresh brings it up to date.
        String pc = connection.commands().getExecutionAddressAndWait().toString();
        assertEquals(pc, cell(view, "PC", pc));
        run(view, FreezeAction.class);
        connection.commands().stepInstructionAndWait();
        String next = connection.commands().getExecutionAddressAndWait().toString();
        assertNotEquals(pc, next);
        // After the freeze, a fixed pause gives the view time in which it could have updated; cell
        // with "" then returns whatever the first row holds, which must still be the old PC.
        Thread.sleep(1000);
        assertEquals(pc, cell(view, "PC", ""));
        run(view, RefreshAction.class);
        // Refresh updates the frozen view, so the PC cell catches up with the address after the
        // step.
        assertEquals(next, cell(view, "PC", next));
    }

    @Test
    void linksLeadFromARecordToTheRecordsItsKeysName() throws Exception
    {
        ConnectionController connection = connect("V18 links");
        // A second image, where the thread does not run.
        File other = new File(Files.createTempDirectory("v18").toFile(), "other.elf");
        Files.copy(Path.of(LiveConnection.IMAGE), other.toPath());
        connection.commands().addSymbolFileAndWait(other, "0x100000", true);
        DataView view = ui(() -> (DataView) PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage()
                .showView(DataView.ID));
        DataController controller = ui(() -> ((DataPage) view.getCurrentPage()).getController());
        IDataModel model = controller.getDataModel();
        IDataModelTable threads = model.getTable("threads");
        IDataModelTable images = model.getTable("images");
        List<IDataModelRecord> thread = controller.fetchRecords(threads);
        List<IDataModelRecord> image = controller.fetchRecords(images);
        Database database = Database.getInstance(controller);
        // Field 5 of threads is taken by position as the thread's image key, so a change in the
        // field order moves this index.
        IDataModelField imageOfThread = threads.getFields().get(5);

        // Linked records follow the thread's key to the image it names. Related records go the
        // other way, from an image to the threads whose key names it, and the second image, the
        // copy, has none.
        assertEquals(List.of(image.get(0)), List.copyOf(database.getLinkedRecords(imageOfThread, threads, thread)));
        assertEquals(List.of(thread.get(0)),
                List.copyOf(database.getRelatedRecords("threads", images, image.subList(0, 1))));
        assertEquals(List.of(), List.copyOf(database.getRelatedRecords("threads", images, image.subList(1, 2))));
        // Linked views: selecting the thread marks its image, selecting an image marks its threads.
        assertEquals(List.of(image.get(0)), List.copyOf(database.getLinkedAndRelatedRecords(images, threads, thread)));
        assertEquals(List.of(thread.get(0)), List.copyOf(database.getLinkedAndRelatedRecords(threads, images, image)));
    }

    /** Runs the action of type from the view's menu. */
    private static void run(DataView view, Class<?> type)
    {
        ui(() -> {
            for (IContributionItem item : ((DataPage) view.getCurrentPage()).getSite().getActionBars()
                    .getMenuManager().getItems())
                if (item instanceof ActionContributionItem action && type.isInstance(action.getAction()))
                    action.getAction().run();
            return null;
        });
    }
}
