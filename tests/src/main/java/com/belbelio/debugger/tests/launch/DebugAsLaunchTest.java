package com.belbelio.debugger.tests.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.FileInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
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

        ConnectionController connection = null;
        for (int i = 0; i < 600 && (connection == null || !connection.isConnected()); i++)
        {
            Thread.sleep(100);
            for (ILaunchConfiguration config : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations())
                if (config.getName().equals("l16.elf"))
                    connection = ConnectionManager.getInstance().findControllerByName(config);
        }
        Commands commands = connection.commands();
        assertEquals("main", commands.findFunctionAndWait(commands.getExecutionAddressAndWait()).getName());
    }
}
