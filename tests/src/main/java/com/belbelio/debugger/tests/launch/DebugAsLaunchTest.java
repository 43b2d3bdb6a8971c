package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import com.belbelio.debugger.api.Commands;
import com.belbelio.debugger.control.ConnectionController;
import com.belbelio.debugger.control.ConnectionManager;
import com.belbelio.debugger.launcher.Launcher2Shortcut;
import com.belbelio.debugger.tests.LiveConnection;

class DebugAsLaunchTest
{
    @Test
    void debugAsOnAnElfFileConnectsToIt() throws Exception
    {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("L16");
        project.create(null);
        project.open(null);
        IFile elf = project.getFile("l16.elf");
        elf.create(new FileInputStream(LiveConnection.IMAGE), true, null);

        Display.getDefault().syncExec(() -> new Launcher2Shortcut().launch(new StructuredSelection(elf),
                ILaunchManager.DEBUG_MODE));

        ConnectionController[] connection = new ConnectionController[1];
        assertTrue(LiveConnection.await(() -> {
            for (ConnectionController controller : ConnectionManager.getInstance().getAllConnections())
                if (controller.getName().equals("l16.elf"))
                    connection[0] = controller;
            return connection[0] != null && connection[0].isConnected();
        }));
        Commands commands = connection[0].commands();
        assertEquals("main", commands.findFunctionAndWait(commands.getExecutionAddressAndWait()).getName());
    }
}
