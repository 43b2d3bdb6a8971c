/*
 * Exercises Debug As > Debugger from two context menus: the Project Explorer's for a selected file
 * and a text editor's for an open file. It creates project L16 with two copies of the test image
 * and launches the first from the explorer, expecting a connection named after the file that has
 * stopped at main. A later launch from the editor must reuse that launch configuration, while a
 * launch of another.elf must get a different one. debugAs walks an SWT menu by firing Show events,
 * and connected polls the connection manager by name.
 */
package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.tests.LiveConnection;

class DebugAsLaunchTest
{
    /** Shows menu and chooses Debug As > Debugger in it, as a right-click there does. */
    private static void debugAs(Callable<Menu> menu)
    {
        // This holder makes the item found on the UI thread visible to the assertion afterwards.
        MenuItem[] debugger = new MenuItem[1];
        Display.getDefault().syncExec(() -> {
            try
            {
                Menu shown = menu.call();
                // Firing Show lets the menu's listeners fill it before its items are read; the
                // Debug As submenu gets the same treatment.
                shown.notifyListeners(SWT.Show, new Event());
                for (MenuItem item : shown.getItems())
                    if (item.getText().replace("&", "").equals("Debug As"))
                    {
                        item.getMenu().notifyListeners(SWT.Show, new Event());
                        for (MenuItem launcher : item.getMenu().getItems())
                            if (launcher.getText().replace("&", "").equals("1 Debugger"))
                                debugger[0] = launcher;
                    }
                // The menu is hidden before the item is selected, as when a click closes it.
                shown.notifyListeners(SWT.Hide, new Event());
                if (debugger[0] != null)
                    debugger[0].notifyListeners(SWT.Selection, new Event());
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        // A null item means the menu had no Debug As entry, or no 1 Debugger entry inside it.
        assertNotNull(debugger[0], "Debug As > Debugger");
    }

    private static IWorkbenchPage page()
    {
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    }

    /** Selects file in the Project Explorer and chooses Debug As > Debugger in its context menu. */
    private static void debugAsInProjectExplorer(IFile file)
    {
        debugAs(() -> {
            // The explorer's selection provider is cast to a Viewer so that the selection can be
            // set and its control reached; true reveals the file.
            Viewer explorer = (Viewer) page().showView(IPageLayout.ID_PROJECT_EXPLORER).getSite().getSelectionProvider();
            explorer.setSelection(new StructuredSelection(file), true);
            return explorer.getControl().getMenu();
        });
    }

    /** The connection named name once it is connected. */
    private static ConnectionController connected(String name) throws InterruptedException
    {
        ConnectionController[] connection = new ConnectionController[1];
        assertTrue(LiveConnection.await(() -> {
            // Every connection is scanned on each poll, and when several match, the last one in
            // the list is returned.
            for (ConnectionController controller : ConnectionManager.getInstance().getAllConnections())
                if (controller.getName().equals(name) && controller.isConnected())
                    connection[0] = controller;
            return connection[0] != null;
        }));
        return connection[0];
    }

    @Test
    void debugAsOnAnElfFileConnectsToItThenReusesItsConfigurationFromTheEditorNotForAnotherFile() throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("L16");
        project.delete(true, null); // left by a first run when the runner runs a failed class once more
        project.create(null);
        project.open(null);
        IFile elf = project.getFile("l16.elf");
        // Both files hold the same image bytes, so only the file differs between the launches.
        elf.create(new FileInputStream(LiveConnection.IMAGE), true, null);
        IFile another = project.getFile("another.elf");
        another.create(new FileInputStream(LiveConnection.IMAGE), true, null);

        debugAsInProjectExplorer(elf);
        ConnectionController first = connected("l16.elf");
        Commands commands = first.commands();
        assertEquals("main", commands.findFunctionAndWait(commands.getExecutionAddressAndWait()).getName());

        // The connection is closed first, so connected() can only return a controller that the
        // editor launch has connected.
        first.closeConnection(true);
        assertTrue(LiveConnection.await(() -> first.getState().isClosed()));
        // The file is opened in the default text editor, and the editor's control, reached through
        // getAdapter, supplies the context menu.
        debugAs(() -> ((Control) IDE.openEditor(page(), elf, "org.eclipse.ui.DefaultTextEditor").getAdapter(Control.class))
                .getMenu());
        // An equal configuration shows that the file's earlier launch configuration was reused.
        assertEquals(first.getLaunchConfiguration(), connected("l16.elf").getLaunchConfiguration());
        debugAsInProjectExplorer(another);
        // another.elf must get its own configuration, not the one made for l16.elf.
        assertNotEquals(first.getLaunchConfiguration(), connected("another.elf").getLaunchConfiguration());
    }
}
